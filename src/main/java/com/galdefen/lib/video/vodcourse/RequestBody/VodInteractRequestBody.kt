/*
 * Holds a user id and a lesson id as one request payload.
 */
package com.galdefen.lib.video.vodcourse.RequestBody

data class VodInteractRequestBody(
    val userId: Int,
    val lessonId: String,
)
