/*
 * Mutable data class for one promotion record; jumpPath is the only field that cannot be null.
 */
package com.galdefen.writing.home

data class AdvertisementEntity (

    var marketingCode: String?,
    var marketingPicbk: String? ,
    var marketingSynopsis: String? ,
    var marketingType: String? ,
    var showType: String? ,
    var spareAlpha: String? ,
    var jumpPath: String ,
    var marketingMark: String?)
