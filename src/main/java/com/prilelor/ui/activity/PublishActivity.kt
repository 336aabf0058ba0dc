/*
 * Lets the user write a post of up to 300 characters, attach images and send it to the server.
 * Tapping the grid's add cell first makes sure storage and camera permissions are granted, then
 * opens an image selector. The selector's result, handled under request code 1, refills imagePaths
 * and rebuilds the grid adapter. Submitting checks that the text is not empty, then uploadImages
 * turns each image into a multipart part on an IO thread and passes the parts to submitComment on
 * the main thread. submitComment sends the post, and a "1000" reply closes the screen with
 * RESULT_OK.
 */
package com.prilelor.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import android.widget.Toast

import androidx.collection.ArrayMap
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.prilelor.AppApplication
import com.prilelor.R
import com.prilelor.constants.Constants
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.ui.adapter.Image2Adapter
import com.prilelor.ui.contract.ActivityCantract
import com.prilelor.ui.presenter.ActivityPresenter
import com.prilelor.utils.ImageLoader
import com.prilelor.utils.ImageUtils
import com.prilelor.utils.Logcat
import com.prilelor.utils.data.Preferences

import java.io.File

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.tormevel.base.annotation.Layout
import org.tormevel.base.http.HttpResult
import org.tormevel.track.annotation.TrackClick

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import top.zibin.luban.Luban

@Layout(R.layout.activity_publish)
class PublishActivity : BaseMvpActivity1<ActivityCantract.View, ActivityPresenter>(), ActivityCantract.View {
    /**
     * Holds the selected paths that exist on disk. This same list is given to each new
     * Image2Adapter and to the selector as the current selection, and it is cleared and refilled
     * on every selector result.
     */
    private val imagePaths = ArrayList<String>()
    private fun uploadImages(list: List<String>) {
        showLoadingWithText()
        // observeOn(Schedulers.io()) is placed before map, so the blocking download and Luban
        // compression run off the main thread.
        Observable.just(list).observeOn(Schedulers.io()).map {
            val resultList = ArrayList<MultipartBody.Part>()
            it?.forEach {
                var tempFile = File(it)
                //网络图片 下载成本地图片
                if (!tempFile.exists()) {
                    try {
                        // If the download throws, this image is skipped and the rest are still
                        // uploaded.
                        tempFile = ImageLoader.with(this).downloadFile(it)!!
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return@forEach
                    }
                    // A downloaded file is renamed with a ".jpg" suffix so the part's filename
                    // carries an extension. If the rename fails, the file keeps its original name
                    // and is still uploaded.
                    val target = File(tempFile.absolutePath.plus(".jpg"))
                    val result = tempFile.renameTo(target)
                    if (result) {
                        tempFile = target
                    }

                } else {
                    //进行压缩
                    tempFile = Luban.with(this).get(tempFile.absolutePath)
                }
                // Every image goes under the same form field "file" with a url-encoded media type,
                // whatever the real image format is.
                val requestFile = tempFile.asRequestBody("application/x-www-form-urlencoded".toMediaType())
                val body = MultipartBody.Part.createFormData("file", tempFile.name, requestFile)
                resultList.add(body)
            }
            return@map resultList
        }.observeOn(AndroidSchedulers.mainThread()).subscribe({
            submitComment(it)
        }, {
            // If anything inside map throws, for example the compression, no image is sent at all.
            // The post still goes out as text only with an empty part list.
            submitComment(ArrayList())
        }, {
        })
    }


    private fun submitComment(imageList: ArrayList<MultipartBody.Part>) {
        val map = ArrayMap<String, RequestBody>()
        val contentText = findViewById<EditText>(R.id.content)?.text.toString()
        val requestContent = contentText.toRequestBody("application/x-www-form-urlencoded".toMediaType())
        val requestBody = Preferences.getInstance().userId.toRequestBody("application/x-www-form-urlencoded".toMediaType())
        // When CURRENT_USER is null, the safe call gives null and toString() turns it into the
        // text "null", which is what gets sent.
        val schoolId = Constants.CURRENT_USER?.schoolId.toString().toRequestBody("application/x-www-form-urlencoded".toMediaType())
        map["content"] = requestContent
        map["sendId"] = requestBody
        map["schoolId"] = schoolId
        // The arguments line up with the type array by position: map goes with ArrayMap and
        // imageList with List.
        val observable = callHttpApi(HttpApiService::class.java, "commentEditComment", arrayOf(ArrayMap::class.java, List::class.java), arrayOf(map, imageList)) as Observable<HttpResult<*>>
        // loadingDialog is handed to the callback; it is the same dialog that showLoadingWithText
        // opened in uploadImages.
        observable.subscribe(object : HttpResultCall<HttpResult<*>>(loadingDialog) {
            override fun onResult(t: HttpResult<*>?) {
                // Only the code "1000" counts as success. The server message is shown whenever one
                // is present, on success or failure.
                if ("1000" == t?.code) {
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                t?.message?.let {
                    Toast.makeText(AppApplication.INSTANCE, it, Toast.LENGTH_SHORT).show()
                }
            }

        })
    }

    /**
     * Request code 1 carries the selector's result in the "select_result" extra.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The !! makes this throw if a RESULT_OK reply lacks the extra.
                    val imagePathList = data.getStringArrayListExtra("select_result")!!
                    imagePaths.clear()
                    imagePathList.forEach {
                        Logcat.log("ImagePathList = $it")
                        val file = File(it)
                        if (file.exists()) {
                            imagePaths.add(it)
                        }
                    }
                    // A new adapter is set on the same imagePaths list so that the grid redraws
                    // with the new selection.
                    findViewById<GridView>(R.id.imageList)?.let {
                        it.adapter = Image2Adapter(applicationContext, imagePaths)
                    }

                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCustomTitle("吐个槽")
        setShowSubmit("发布")
        submitView?.setTextColor(Color.WHITE)
        // At creation imagePaths is still empty, so the grid starts with only what the adapter
        // shows for an empty list.
        findViewById<GridView>(R.id.imageList)?.let {
            it.adapter = Image2Adapter(applicationContext, imagePaths)
        }
        findViewById<GridView>(R.id.imageList)?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val adapter = parent.adapter as Image2Adapter
                val type = adapter.getItemViewType(position)
                // Only cells of view type 1 react to taps; taps on other cells do nothing.
                if (type == 1) {//addButton
                    // If either permission is missing, both are requested under code 1111. The
                    // selector is then opened from onRequestPermissionsResult instead of here.
                    if (ContextCompat.checkSelfPermission(this@PublishActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this@PublishActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this@PublishActivity, arrayOf(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA
                        ), 1111)
                    } else {
                        val adapter = findViewById<GridView>(R.id.imageList)?.adapter as Image2Adapter
                        // The two true flags report both permissions as granted. adapter.maxCount
                        // caps how many images can be picked.
                        ImageUtils.openImageSelector(
                                this@PublishActivity,
                                true,
                                true,
                                adapter.maxCount,
                                imagePaths
                        )
                    }
                }
            }
        })
        findViewById<EditText>(R.id.content)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val length = s.toString().length
                findViewById<TextView>(R.id.text_count)?.let {
                    // The text shows 300 minus the current length, so 12 typed characters display
                    // 288. Nothing here limits the length, so the number can go negative.
                    it.text = "还可以输入${300 - length}字"
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // The selector opens whatever the outcome, with one flag per permission. Index 0 is
            // storage and index 1 is the camera, matching the order of the request in onItemClick.
            1111 -> {
                val adapter = findViewById<GridView>(R.id.imageList)?.adapter as Image2Adapter
                ImageUtils.openImageSelector(
                        this@PublishActivity,
                        grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED,
                        grantResults.isNotEmpty() && grantResults[1] == PackageManager.PERMISSION_GRANTED,
                        adapter.maxCount,
                        imagePaths
                )
                // Each denied permission gets its own toast, so denying both shows two.
                if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(AppApplication.INSTANCE, "获取文件读写权限失败", Toast.LENGTH_SHORT).show()
                }
                if (grantResults.isEmpty() || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(AppApplication.INSTANCE, R.string.camera_di, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    @TrackClick(R.id.submit)
    public fun pulish(view: View) {
        val contentText = findViewById<EditText>(R.id.content)?.text.toString()
        if (TextUtils.isEmpty(contentText)) {
            Toast.makeText(AppApplication.INSTANCE, "吐槽内容不能为空", Toast.LENGTH_SHORT).show()
            return
        }
        // The images to upload come from the adapter's data, not from imagePaths directly.
        val data = (findViewById<GridView>(R.id.imageList)?.adapter as Image2Adapter).data
        uploadImages(data)

    }


}
