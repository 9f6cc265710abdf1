/*
 * Collects a feedback text, a type code from six radio buttons, optional contact text and up to
 * four photos, and submits them through MineViewModel. Photos return from a picker or preview
 * screen through onActivityResult and go to loadAdpater, which compresses, saves and uploads each
 * one, appending every returned URL to uploadedPics. The submit tap sends whatever uploadedPics
 * holds at that moment. The grid adapter, the preview intent and the picker intent are all handed
 * the imagePaths list. Selection changes therefore reach them by editing that list in place.
 */
package com.galdefen.writing.feedback

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.ToastUtils
import com.galdefen.writing.feedback.photo.ImageCaptureManager
import com.galdefen.writing.feedback.photo.SelectModel
import com.galdefen.writing.feedback.photo.intent.PhotoPickerIntent
import com.galdefen.writing.feedback.photo.intent.PhotoPreviewIntent
import fj.edittextcount.lib.FJEditTextCount
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/**
 * Listens for clicks on the radio buttons, the add-photo button, the submit text and the back
 * view, and handles all of them in onClick.
 */
class FeedBackActivity : AppCompatActivity(), View.OnClickListener {
    private var columnWidth = 0
    var `object`: JSONObject? = null
    /**
     * Set in initView. The back tap and succeed use it to hide the keyboard before finishing.
     */
    private var imm // 输入管理器
            : InputMethodManager? = null

    private var captureManager: ImageCaptureManager? = null
    private var gridAdapter: PhotoGridAdapter? = null
    /**
     * Null until the first loadAdpater call, so a picker opened before any selection gets null as
     * its selected paths.
     */
    private var imagePaths: ArrayList<String>? = null
    /**
     * Assigned in onCreate before any listener can fire, so onClick and loadAdpater can use it
     * without a check.
     */
    private lateinit var viewModel: MineViewModel
    /**
     * Type code sent as the feedback's type. The default "7" matches the other button, which
     * onClick also maps to "7".
     */
    var feedbackType = "7"
    /**
     * Comma-separated upload URLs with a trailing comma. It is reset to empty whenever the
     * selection is replaced.
     */
    var uploadedPics = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed_back)
        // ViewModelProvider scopes the view model to this activity, so it outlives configuration
        // changes.
        viewModel = ViewModelProvider(this).get(MineViewModel::class.java)
        initData()
        initView()
    }

    private fun initData() {
        findViewById<RadioButton>(R.id.shiti).setOnClickListener(this)
        findViewById<RadioButton>(R.id.zhibo).setOnClickListener(this)
        findViewById<RadioButton>(R.id.danci).setOnClickListener(this)
        findViewById<RadioButton>(R.id.wenzhang).setOnClickListener(this)
        findViewById<ImageView>(R.id.btnMuilt).setOnClickListener(this)
        findViewById<RadioButton>(R.id.other).setOnClickListener(this)
        findViewById<TextView>(R.id.bianji).setOnClickListener(this)
        findViewById<RadioButton>(R.id.replay).setOnClickListener(this)
        findViewById<View>(R.id.back).setOnClickListener(this)
    }

    private fun initView() {
        imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        findViewById<FJEditTextCount>(R.id.fjEdit) // 设置 EditTextCount 控件
            .setEtHint("您的反馈帮助我们更快的成长！")
            .setEtMinHeight(200)
            .setLength(300)
            .setType("Percentage")
            .setLineColor("#00000000")
            .show()
        val grid = findViewById<GridView>(R.id.gridView)
        // Tapping a cell opens the preview at that index with the current paths. The preview's
        // result comes back under REQUEST_PREVIEW_CODE and replaces the selection, for example
        // after a photo is removed there.
        grid.onItemClickListener = AdapterView.OnItemClickListener { _, _, i, _ ->
            val intent = PhotoPreviewIntent(this)
            intent.setCurrentItem(i)
            intent.setPhotoPaths(imagePaths)
            this@FeedBackActivity.startActivityForResult(intent, REQUEST_PREVIEW_CODE)
        }
    }

    /**
     * Only RESULT_OK results are handled. A cancelled picker or preview leaves the selection and
     * uploadedPics as they were.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                REQUEST_CAMERA_CODE -> {
                    val list = ArrayList<String>()
                    // A missing extra becomes an empty list, which clears the selection and the
                    // upload URLs.
                    val stringArrayListExtra = data!!.getStringArrayListExtra("select_result")
                    list.addAll(stringArrayListExtra ?: emptyList())
                    loadAdpater(list)
                }
                REQUEST_PREVIEW_CODE -> {
                    val list = ArrayList<String>()
                    val stringArrayListExtra = data!!.getStringArrayListExtra("preview_result")
                    list.addAll(stringArrayListExtra ?: emptyList())
                    loadAdpater(list)
                }
                // Request code 1 replaces the selection with the single photo at currentPhotoPath
                // after galleryAddPic runs.
                1 -> if (captureManager!!.currentPhotoPath != null) {
                    captureManager!!.galleryAddPic()
                    val list = ArrayList<String>()
                    list.add(captureManager!!.currentPhotoPath)
                    loadAdpater(list)
                }
            }
        }
    }

    /**
     * Compressed copies of the current selection, rebuilt on each loadAdpater call and read only
     * there.
     */
    private var files: ArrayList<File>? = null
    /**
     * Replaces the whole selection with paths and uploads every path again, so uploadedPics starts
     * empty. Each successful upload appends "url," to uploadedPics, so two uploads give "a,b," with
     * a trailing comma. The order follows when each upload reports, not the order of paths.
     */
    private fun loadAdpater(paths: ArrayList<String>) {
        files = ArrayList()
        uploadedPics = ""
        if (imagePaths == null) {
            imagePaths = ArrayList()
        }
        // The list is cleared and refilled instead of reassigned, so the list object passed to the
        // adapter below stays the one being edited. A later notifyDataSetChanged then shows the
        // new paths.
        imagePaths!!.clear()
        imagePaths!!.addAll(paths)
        // Any exception while compressing, saving or starting an upload skips the remaining files,
        // empties the selection and tells the user. The grid is still refreshed below.
        try {
            // The JSONArray only counts the paths. At 4, the picker's maximum, the add button is
            // hidden; with 3 it stays visible.
            val jsonArray = JSONArray(imagePaths)
            if (jsonArray.length() == 4) {
                findViewById<ImageView>(R.id.btnMuilt).visibility = View.GONE
            } else {
                findViewById<ImageView>(R.id.btnMuilt).visibility = View.VISIBLE
            }

            var i = 0
            while (i < paths.size) {
                // Every path is compressed and saved before any upload starts. If the third of
                // three paths throws, no upload begins and the catch block runs.
                val bitmap = BitmapCompressUtil.getBitmap(paths[i])
                val file = BitmapUtil.saveBitmap(bitmap)
                files!!.add(file)
                i++
            }
            i = 0
            while (i < files!!.size) {
                // Each upload gives a LiveData observed with this activity as owner. A null value
                // counts as a failure: the adapter gets null data, is refreshed and a toast shows.
                // URLs already appended stay in uploadedPics.
                viewModel.uploadFile(files!![i]).observe(this) {
                    if (it != null) {
                        uploadedPics = uploadedPics + it + ","
                    } else {
                        gridAdapter!!.setData(null)
                        gridAdapter!!.notifyDataSetChanged()
                        ToastUtils.showShort("上传图片失败")
                    }
                }
                i++
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Uploads started before the exception keep running, so their URLs can still be
            // appended after the selection is cleared here.
            imagePaths!!.clear()
            findViewById<ImageView>(R.id.btnMuilt).visibility = View.VISIBLE
            ToastUtils.showShort("上传图片失败")
        }
        // The adapter is built once, around the imagePaths list. Later calls only notify it,
        // because the list was edited in place above.
        if (gridAdapter == null) {
            gridAdapter = PhotoGridAdapter(this@FeedBackActivity, imagePaths)
            findViewById<GridView>(R.id.gridView).adapter = gridAdapter
        } else {
            gridAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Opens the multi-select picker with a camera tile, a limit of 4 and the current paths
     * pre-selected. The result arrives under REQUEST_CAMERA_CODE, and loadAdpater takes the
     * returned list as the whole new selection.
     */
    private fun toPhoto() {
        val photoPickerIntent = PhotoPickerIntent(this)
        photoPickerIntent.setSelectModel(SelectModel.MULTI)
        photoPickerIntent.setShowCarema(true) // 是否显示拍照
        photoPickerIntent.setMaxTotal(4) // 最多选择照片数量
        photoPickerIntent.setSelectedPaths(imagePaths) // 已选中的照片地址， 用于回显选中状态
        startActivityForResult(photoPickerIntent, REQUEST_CAMERA_CODE)
    }

    /**
     * Only grantResults[0] is checked, which is CAMERA because it comes first in the array that
     * onClick asks for.
     * An empty result counts as refused.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.size >= 1) {
            val cameraResult = grantResults[0]
            if (cameraResult != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.showShort("该功能需要相机,请在授权管理中开启")
            } else if (requestCode == 200) {
                toPhoto()
            }
        } else {
            ToastUtils.showShort("该功能需要相机,请在授权管理中开启")
        }
    }

    override fun onClick(v: View) {
        // Each radio branch checks exactly one button and stores its code in feedbackType: shiti 3,
        // zhibo 2, danci 1, wenzhang 6, other 7, replay 5.
        when (v.id) {
            R.id.shiti -> {
                findViewById<RadioButton>(R.id.zhibo).isChecked = false
                findViewById<RadioButton>(R.id.shiti).isChecked = true
                findViewById<RadioButton>(R.id.danci).isChecked = false
                findViewById<RadioButton>(R.id.wenzhang).isChecked = false
                findViewById<RadioButton>(R.id.other).isChecked = false
                findViewById<RadioButton>(R.id.replay).isChecked = false
                feedbackType = "3"
            }
            R.id.zhibo -> {
                findViewById<RadioButton>(R.id.zhibo).isChecked = true
                findViewById<RadioButton>(R.id.shiti).isChecked = false
                findViewById<RadioButton>(R.id.danci).isChecked = false
                findViewById<RadioButton>(R.id.wenzhang).isChecked = false
                findViewById<RadioButton>(R.id.other).isChecked = false
                findViewById<RadioButton>(R.id.replay).isChecked = false
                feedbackType = "2"
            }
            R.id.danci -> {
                findViewById<RadioButton>(R.id.zhibo).isChecked = false
                findViewById<RadioButton>(R.id.shiti).isChecked = false
                findViewById<RadioButton>(R.id.danci).isChecked = true
                findViewById<RadioButton>(R.id.wenzhang).isChecked = false
                findViewById<RadioButton>(R.id.other).isChecked = false
                findViewById<RadioButton>(R.id.replay).isChecked = false
                feedbackType = "1"
            }
            R.id.wenzhang -> {
                findViewById<RadioButton>(R.id.zhibo).isChecked = false
                findViewById<RadioButton>(R.id.shiti).isChecked = false
                findViewById<RadioButton>(R.id.danci).isChecked = false
                findViewById<RadioButton>(R.id.wenzhang).isChecked = true
                findViewById<RadioButton>(R.id.other).isChecked = false
                findViewById<RadioButton>(R.id.replay).isChecked = false
                feedbackType = "6"
            }
            R.id.other -> {
                findViewById<RadioButton>(R.id.zhibo).isChecked = false
                findViewById<RadioButton>(R.id.shiti).isChecked = false
                findViewById<RadioButton>(R.id.danci).isChecked = false
                findViewById<RadioButton>(R.id.wenzhang).isChecked = false
                findViewById<RadioButton>(R.id.other).isChecked = true
                findViewById<RadioButton>(R.id.replay).isChecked = false
                feedbackType = "7"
            }
            R.id.replay -> {
                findViewById<RadioButton>(R.id.zhibo).isChecked = false
                findViewById<RadioButton>(R.id.shiti).isChecked = false
                findViewById<RadioButton>(R.id.danci).isChecked = false
                findViewById<RadioButton>(R.id.wenzhang).isChecked = false
                findViewById<RadioButton>(R.id.other).isChecked = false
                findViewById<RadioButton>(R.id.replay).isChecked = true
                feedbackType = "5"
            }
            R.id.btnMuilt -> {
                // Camera and storage are checked together under code 200. When checkPermission
                // returns false the tap ends here, and onRequestPermissionsResult opens the picker
                // once the camera is granted.
                val p = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                if (!PermissionUtils.checkPermission(this, p, 200)) {
                    return
                }
                toPhoto()
            }
            R.id.bianji -> {
                // Empty feedback text blocks the submit with a toast. The contact field may be
                // empty and is sent as it is.
                val comment: FJEditTextCount = findViewById(R.id.fjEdit)
                val feedback = comment.getText()
                if (TextUtils.isEmpty(feedback)) {
                    ToastUtils.showShort("反馈意见不能为空")
                    return
                }
                val editText = findViewById<EditText>(R.id.other_info)
                val userContact = editText.text.toString()
                // uploadedPics holds only the uploads that have finished by the time of the tap.
                viewModel.feedback(feedbackType, feedback, userContact, uploadedPics).observe(this) { b ->
                    if (b) {
                        // On success the keyboard is hidden and the screen closes. On failure the
                        // screen stays open so the user can try again.
                        succeed("")
                    } else {
                        ToastUtils.showShort("反馈失败")
                    }
                }
            }
            R.id.back -> {
                // The keyboard is hidden before finishing, and only while the input manager
                // reports it active.
                if (imm!!.isActive) {
                    imm!!.hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
                this.finish()
            }
        }
    }

    /**
     * Performs the same close steps as the back tap. The data argument is not read.
     */
    private fun succeed(data: Any?) {
        if (imm!!.isActive) {
            imm!!.hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
        this.finish()
    }

    companion object {
        /**
         * These codes tell picker results (11) from preview results (22) in onActivityResult. The
         * camera capture result uses 1 and the permission request uses 200.
         */
        private const val REQUEST_CAMERA_CODE = 11
        private const val REQUEST_PREVIEW_CODE = 22
    }
}
