/*
 * One learn entry on the home screen, a title and description.
 */
package com.galdefen.writing

import java.io.Serializable

data class HomeLearnEntity(
    val title: String,
    val desc: String
): Serializable
