package com.galdefen.writing.feedback

import android.graphics.Bitmap
import com.blankj.utilcode.util.Utils
import java.io.File
import java.io.FileOutputStream

object BitmapUtil {

    /**
     * Writes the bitmap as a JPEG into the app's cache and returns the file.
     */
    @JvmStatic
    fun saveBitmap(bitmap: Bitmap): File {
        val dir = File(Utils.getApp().cacheDir, "feedback")
        dir.mkdirs()
        val file = File(dir, "${System.nanoTime()}.jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        return file
    }
}
