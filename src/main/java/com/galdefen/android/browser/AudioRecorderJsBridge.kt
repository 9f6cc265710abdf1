/*
 * Gives the web page microphone recording through two bridge handlers. "recorder.start" goes to an
 * AudioStartHandler built with this bridge and the WebView; the public startRecord takes a bridge
 * call's view, data and callback, and answers with state "start" and the new file's path.
 * "recorder.stop" ends the recording and answers with state "stop" and that path. recorder and
 * file are the state both paths share, and unRegister ends a recording left running.
 */
package com.galdefen.android.browser

import android.media.MediaRecorder
import androidx.appcompat.app.AppCompatActivity
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.CallBackFunction
import org.json.JSONObject
import timber.log.Timber
import java.io.File

/**
 * The page's recorder: "recorder.start" records the microphone (after asking for it, see
 * [AudioStartHandler]) into an AAC file, "recorder.stop" ends it. Both answer with the file.
 */
class AudioRecorderJsBridge(val activity: AppCompatActivity) : JsBridge {

    companion object {
        private const val LOG_TAG = "录音JsBridge"
    }

    /**
     * Set only while a recording runs; stopRecord clears it first, so a second stop finds nothing.
     */
    private var recorder: MediaRecorder? = null
    private var file: File? = null

    override fun register(webView: TodoBridgeWebView) {
        webView.registerHandler("recorder.start", AudioStartHandler(this, webView))
        // Stop always answers: with nothing recording, recorded is null and the page gets
        // {"state":"stop","file":""}.
        webView.registerHandler("recorder.stop", BridgeHandler { _, function ->
            val recorded = stopRecord()
            function?.onCallBack(JSONObject().put("state", "stop").put("file", recorded?.path ?: "").toString())
        })
    }

    fun startRecord(view: TodoBridgeWebView, data: String?, function: CallBackFunction) {
        // Ends any earlier recording first, so only one recorder is ever held.
        stopRecord()
        // Named by the current time in milliseconds, so later recordings do not overwrite earlier
        // ones in the cache directory.
        val output = File(activity.cacheDir, "record_${System.currentTimeMillis()}.aac")
        try {
            // MediaRecorder needs this order: source, format, encoder, output, prepare, then
            // start. Any other order makes it throw IllegalStateException, which lands in the
            // catch below.
            recorder = MediaRecorder().apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setOutputFile(output.path)
                prepare()
                start()
            }
            // Recorded only after start succeeded.
            file = output
            function.onCallBack(JSONObject().put("state", "start").put("file", output.path).toString())
        } catch (e: Exception) {
            Timber.tag(LOG_TAG).e(e, "start record fail")
            recorder?.release()
            // Leaves no recorder behind after a failure, so a later stop answers with an empty
            // path.
            recorder = null
            function.onCallBack(JSONObject().put("state", "error").put("msg", e.message ?: "").toString())
        }
    }

    private fun stopRecord(): File? {
        val current = recorder ?: return null
        recorder = null
        try {
            // stop throws a RuntimeException when no valid audio was captured, for example right
            // after start. It is logged, and release still runs.
            current.stop()
        } catch (e: RuntimeException) {
            Timber.tag(LOG_TAG).w(e, "stop record fail")
        }
        current.release()
        return file
    }

    override fun unRegister() {
        // Frees the microphone when the browser unregisters its bridges.
        stopRecord()
    }
}
