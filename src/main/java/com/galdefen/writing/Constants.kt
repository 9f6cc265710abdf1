/*
 * URLs of the privacy, child privacy and service protocol documents.
 */
package com.galdefen.writing

/**
 * Declared var, unlike the const values below, so it can be reassigned at runtime.
 */
var CHILD_PRIVACY_PROTOCOL_URL = "https://www.writing-app.example/ompScript/api_omp/app_document/get_doc?appname=galdefen_writing&docname=child_privacy"

const val PRIVACY_PROTOCOL_URL = "https://www.writing-app.example/ompScript/api_omp/app_document/get_doc?appname=galdefen_writing&docname=privacy"

const val SERVICE_PROTOCOL_URL = "https://static-image.writing-app.example/image/jslib_base/html/service.html"
