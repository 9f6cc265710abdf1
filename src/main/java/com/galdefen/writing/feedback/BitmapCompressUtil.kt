/*
 * Decodes a picture file in two passes: first only its bounds, then the pixels, with a
 * power-of-two sample size chosen so neither side exceeds MAX_SIDE.
 */
package com.galdefen.writing.feedback

import android.graphics.Bitmap
import android.graphics.BitmapFactory

/**
 * Reads a picture file scaled down so that neither side exceeds [MAX_SIDE] pixels.
 */
object BitmapCompressUtil {
    private const val MAX_SIDE = 1280

    @JvmStatic
    fun getBitmap(path: String): Bitmap {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        var sampleSize = 1
        // For example, 4000x3000 tries 4000, then 2000, then 1000, so sampleSize is 4 and gives
        // 1000x750. An undecodable file reports -1 sides, so the loop does not run and the second
        // decode returns null.
        while (options.outWidth / sampleSize > MAX_SIDE || options.outHeight / sampleSize > MAX_SIDE) {
            sampleSize *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sampleSize
        return BitmapFactory.decodeFile(path, options)
            ?: throw IllegalArgumentException("not a picture: $path")
    }
}
