/*
 * Writes a Bitmap into the shared Pictures/galdefen album and reports where it was saved.
 * saveToAlbum picks a file suffix and name, then savePhoneImage branches on API level. From
 * Android 10 (Q), saveImageQ inserts a MediaStore row and streams the compressed bytes into it. On
 * older versions the code first requests storage permission, then writes a real file with
 * FileOutputStream and asks the media scanner to index it. Both paths call the callback only when
 * Bitmap.compress reports success; failures are logged under a Timber tag and are not passed back
 * to the caller.
 */
package com.galdefen.android.share

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import com.edu.todo.ielts.framework.views.CheckPermissionUtil

import java.io.File
import java.io.FileOutputStream

import com.blankj.utilcode.util.ToastUtils
import com.galdefen.android.framework.util.AppExecutors

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import timber.log.Timber

object DowloadUtil {
     fun saveToAlbum(
        bitmap: Bitmap,
        context: Activity,
        format: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG,
        quality: Int = 100,
        filename: String = "",
        callback: ((String, Uri) -> Unit)? = null
    ) {
        // GlobalScope.launch without a dispatcher runs on Dispatchers.Default, so the encoding and
        // the callback stay off the main thread and are not tied to the Activity's lifecycle.
        GlobalScope.launch {
            // The suffix follows the compress format; any format other than JPEG or WEBP,
            // including the default PNG, gets ".png".
            val suffix =
                when (format) {
                    Bitmap.CompressFormat.JPEG -> ".jpg"
                    Bitmap.CompressFormat.WEBP -> ".webp"
                    else -> ".png"
                }
            // An empty filename is replaced by the current millisecond timestamp; a given name is
            // kept as is, so two saves of "poster" as JPEG both ask for "poster.jpg".
            val file = File((if (filename.isEmpty()) "${System.currentTimeMillis()}" else filename) + suffix)
            savePhoneImage(context, file.path, file.name, bitmap, quality, format) { path, uri->
                callback?.invoke(path, uri)
            }
        }
    }
    /**
     * On Q, fileName becomes the MediaStore DISPLAY_NAME; before Q, it becomes the file name
     * inside Pictures/galdefen, with null turned into an empty name.
     */
    fun savePhoneImage(
        context: Activity,
        filePath: String,
        fileName: String?,
        bitmap: Bitmap,
        quality: Int,
        type: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG,
        onClick: (String, Uri) -> Unit
    ) {
        // This catch covers the synchronous Q path; the pre-Q write happens later in its own
        // coroutine and catches its own errors.
        try {
            val contentValues = ContentValues()
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            // From Android 10 the image goes in through a MediaStore insert instead of a direct
            // path into the public Pictures directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saveImageQ(contentValues, context, bitmap, type, quality, onClick )
            } else {
                saveImage(bitmap, context, type, quality, fileName?:"", { path, uri -> onClick(path, uri) })
            }
        } catch (e: Exception) {
            Timber.tag("下载").w(e)
        }
    }
    /**
     * 保存到相册高版本
     */
    private fun saveImageQ(
        contentValues:ContentValues,
        context: Context,
        bitmap: Bitmap,
        type: Bitmap.CompressFormat,
        quality: Int,
        onClick: (String, Uri) -> Unit
    ) {
        // RELATIVE_PATH puts the entry under Pictures/galdefen, the same folder the pre-Q branch
        // creates by hand.
        contentValues.put(
            MediaStore.MediaColumns.RELATIVE_PATH,
            Environment.DIRECTORY_PICTURES + "/galdefen"
        )
        // The MIME type is chosen from the compress format with the same mapping as the suffix in
        // saveToAlbum, so the stored type matches the encoded bytes.
        contentValues.put(
            MediaStore.MediaColumns.MIME_TYPE,
            when (type) {
                Bitmap.CompressFormat.JPEG -> "image/jpeg"
                Bitmap.CompressFormat.WEBP -> "image/webp"
                else -> "image/png"
            }
        )
        // insert can return null; in that case nothing is written and the callback is skipped.
        val uri = context.contentResolver
            .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        if (uri != null) {
            val out = context.contentResolver.openOutputStream(uri)
            if (out != null) {
                // For lossy formats quality ranges 0 to 100; PNG ignores it.
                val result = bitmap.compress(type, quality, out)
                out.flush()
                out.close()
                if (result) {
                    // The reported path is the content URI's path segment, not a filesystem path,
                    // and falls back to "" when absent.
                    onClick.invoke(uri.path ?: "", uri)
                }
            }
        }
    }


    /**
     * 保存到相册
     * @param format
     *     PNG   无损
     *     JPEG  有损
     *     WEBP  有损
     * @param quality 0-100 压缩到不压缩
     * @param callback 结果返回
     */
    private fun saveImage(
        bitmap: Bitmap,
        context: Activity,
        format: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG,
        quality: Int = 100,
        filename: String = "",
        callback: ((String, Uri) -> Unit)? = null
    ) {
        // Before Q, writing to the public Pictures directory needs storage permissions, so the
        // write only runs from this permission callback.
        CheckPermissionUtil.requestPermission(
            context,
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ),
            "存储权限",
            "开启存储权限保存图片到手机"
        ) {
            // If the permission is granted, the write goes ahead; if refused, only a short toast
            // is shown and nothing is saved or reported.
            if (it) {
                // 切换到主线程
                AppExecutors.mainThread().execute {
                    // 调用方法
                    AppExecutors.diskIO().execute {
                        // The task passes from the main-thread executor to the disk-IO executor;
                        // this argument order selects the saveImage overload that writes the file.
                        saveImage(format, filename, bitmap, quality, context,callback)
                    }
                }
            } else {
                ToastUtils.showShort("请开启存储权限")
            }
        }
    }

    /**
     * 保存到相册
     * @param format
     *     PNG   无损
     *     JPEG  有损
     *     WEBP  有损
     * @param quality 0-100 压缩到不压缩
     * @param callback 结果返回
     */
    private fun saveImage(
        format: Bitmap.CompressFormat,
        filename: String,
        bitmap: Bitmap,
        quality: Int,
        context: Context,
        callback: ((String, Uri) -> Unit)?
    ) {
        GlobalScope.launch {
            try {
                // Creates Pictures/galdefen on first use; an exception from creating or writing
                // the file lands in the catch below and is only logged.
                val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "galdefen")
                if (!dir.exists()) {
                    dir.mkdirs()
                }
                val file = File(dir, filename)
                // use closes the stream even if compress throws, and result is compress's success
                // flag.
                val result = FileOutputStream(file).use { bitmap.compress(format, quality, it) }
                if (result) {
                    // 通知媒体库扫描新文件
                    MediaScannerConnection.scanFile(context, arrayOf(file.path), null, null)
                    callback?.invoke(file.path, Uri.fromFile(file))
                }
            } catch (e: Exception) {
                Timber.tag("下载").w(e)
            }
        }
    }
}
