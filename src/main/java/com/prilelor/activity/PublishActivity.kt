/*
 * Lets the user write a text post and attach up to nine images, then sends both as one multipart
 * request. Tapping the grid's add cell checks storage and camera permissions, and either opens the
 * image selector directly or asks for them and opens it from onRequestPermissionsResult. The
 * selector's result arrives in onActivityResult, which refills the shared path list with files
 * that still exist and rebuilds the grid adapter. pulish reads the adapter's data rather than
 * path, so whatever the grid currently holds is what gets uploaded.
 */
package com.prilelor.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.util.ArrayMap
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import com.prilelor.R
import com.prilelor.adapter.Image2Adapter
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.utils.getColorRes
import com.prilelor.utils.showToast
import com.prilelor.utils.data.Preferences
import com.prilelor.widget.GlideLoader
import com.yancy.imageselector.ImageConfig
import com.yancy.imageselector.ImageSelector
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.tormevel.base.annotation.Layout
import org.tormevel.base.http.HttpResult
import org.tormevel.track.annotation.TrackClick
import rx.Observable
import java.io.File

@Layout(R.layout.activity_publish)
class PublishActivity : AppActivity() {
    /**
     * Backing list handed to each Image2Adapter; onActivityResult clears and refills this same
     * instance before a new adapter is built on it.
     */
    private var path = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCustomTitle("吐个槽")
        setShowSubmit("发布")
        mSummit?.setTextColor(Color.WHITE)
        findViewById<GridView>(R.id.imageList)?.adapter = Image2Adapter(applicationContext, path)
        findViewById<GridView>(R.id.imageList)?.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // View type 1 is treated as the add-image cell; taps on any other cell do nothing
                // here.
                if ((parent.adapter as Image2Adapter).getItemViewType(position) == 1) {
                    if (ContextCompat.checkSelfPermission(this@PublishActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(this@PublishActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        openImages(true, true)
                    } else {
                        // 1111 is matched in onRequestPermissionsResult, where storage is at index
                        // 0 and camera at index 1 of grantResults, following this array's order.
                        ActivityCompat.requestPermissions(this@PublishActivity, arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), 1111)
                    }
                }
            }

        }
        findViewById<EditText>(R.id.content)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The counter shows what is left of 300 characters: for example, 120 typed
                // characters gives 180.
                val len: Int = s.toString().length
                findViewById<TextView>(R.id.text_count)?.text = "还可以输入${300 - len}字"
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })

    }

    /**
     * file decides whether the selector opens at all, while carma only adds the camera entry;
     * request code 1 ties the selector's result back to onActivityResult.
     */
    private fun openImages(file: Boolean, carma: Boolean) {
        val config = ImageConfig.Builder(GlideLoader())
                .steepToolBarColor(getColorRes(R.color.colorPrimaryDark))
                .titleBgColor(getColorRes(R.color.colorPrimaryDark))
                .titleSubmitTextColor(getColorRes(R.color.white))
                .titleTextColor(getColorRes(R.color.white))
                .mutiSelect()
                .mutiSelectMaxSize(9)
                .pathList(ArrayList((findViewById<GridView>(R.id.imageList)?.adapter as Image2Adapter).data))
                .filePath("/ImageSelector/Pictures")
                .requestCode(1)
        if (carma) {
            config.showCamera()
        }
        if (file) {
            ImageSelector.open(this, config.build())
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1111) {
            // The selector opens only when storage was granted, and offers the camera only when
            // that was granted too.
            openImages(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED,
                    grantResults.isNotEmpty() && grantResults[1] == PackageManager.PERMISSION_GRANTED
            )
            // Each denied permission gets its own toast, so both can appear together.
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToast("获取文件读写权限失败")
            }
            if (!(grantResults.isNotEmpty() && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                showToast("无法获取摄像头数据，请检查是否开启相机权限")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            //获取选择器返回的数据
            val images = data.getStringArrayListExtra("select_result")
            // Replaces the previous selection instead of appending; paths whose file no longer
            // exists are dropped.
            path.clear()
            images.forEach {
                Log.i("ImagePathList", it)
                if (File(it).exists())
                    path.add(it)
            }
            // A fresh adapter is set so the grid redraws from the refilled list.
            findViewById<GridView>(R.id.imageList)?.adapter = Image2Adapter(applicationContext, path)

        }

    }

    /**
     * Bound through the TrackClick annotation to the footer title view, which acts as the submit
     * control.
     */
    @TrackClick(R.id.tv_footer_title)
    fun pulish(v: View) {
        val text = findViewById<EditText>(R.id.content)!!.text.toString()
        // An empty post stops here before any request is made.
        if (TextUtils.isEmpty(text)) {
            showToast("吐槽内容不能为空")
            return
        }
        val map = ArrayMap<String, RequestBody>()
        map["content"] = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), text)
        // Text and sender id go as separate named parts; the image files follow as a list of
        // "file" parts.
        map["sendId"] = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), Preferences.getInstance().userId)
        val image = findViewById<GridView>(R.id.imageList)?.adapter as Image2Adapter
        // The adapter's data, not path, supplies the upload list; requestHttp is given the
        // HttpApiService method name, its parameter types and the arguments, and its result is
        // cast to an Observable.
        val images = image.data
        (requestHttp(HttpApiService::class.java, "commentEditComment"
                , arrayOf(ArrayMap::class.java, List::class.java)
                , arrayOf(map, createFileBody2(images))) as Observable<HttpResult<*>>)
                .subscribe(object : HttpResultCall<HttpResult<*>>(this@PublishActivity, mProgressDialog) {
                    override fun onCompleted(t: HttpResult<*>?) {
                        // Code "1000" counts as success: the activity returns RESULT_OK and
                        // closes, and the server's message is shown as a toast in every case.
                        if ("1000" == t?.code) {
                            this@PublishActivity.setResult(RESULT_OK, intent)
                            finish()
                        }
                        showToast(t?.message)
                    }
                })

    }

    /**
     * Wraps each path in a part named "file" carrying the file's own name, so two paths give two
     * parts; null or empty input yields an empty list, and the post then goes out without images.
     */
    private fun createFileBody2(list: List<String>?): List<MultipartBody.Part> {
        var requestArray = ArrayList<MultipartBody.Part>()
        if (list != null && list.isNotEmpty()) {
            val count = list.size
            var file: File
            var requestFile: RequestBody
            var requestBody: MultipartBody.Part
            for (index in 0 until count) {
                file = File(list[index])
                requestFile = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), file)
                requestBody = MultipartBody.Part.createFormData("file", file.name, requestFile)
                requestArray.add(requestBody)
            }
        }
        return requestArray
    }
}
