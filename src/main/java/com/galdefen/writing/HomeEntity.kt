/*
 * Home screen payload: learn items plus optional course and banner lists.
 */
package com.galdefen.writing

import java.io.Serializable

data class HomeEntity(
    var learn: List<HomeLearnEntity>,
    val course: List<Course>?,
    val banner: List<BannerEntity>?,
): Serializable
