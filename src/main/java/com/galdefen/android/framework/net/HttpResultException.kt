package com.galdefen.android.framework.net

/**
 * A server answer that is not a success, thrown into an Rx chain.
 */
class HttpResultException(val result: HttpResult<*>) : Exception(result.msg)
