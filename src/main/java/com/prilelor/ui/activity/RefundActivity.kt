/*
 * Screen for filing a refund request on an order. It takes the order id and whether a photo is
 * required from the launching Intent, and lets the user pick up to five images through a grid. It
 * then checks the typed reason and uploads everything as one multipart call. Images flow from the
 * grid click, through the permission check and openImages, into ImageSelector, and back via
 * onActivityResult into path and a new grid adapter. RefundSumit reads the adapter's data, and
 * createFileBody2 turns those paths into file parts.
 */
package com.prilelor.ui.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Toast
import androidx.collection.ArrayMap
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.EditText

import com.prilelor.R
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.utils.color
import com.prilelor.ui.adapter.Image2Adapter
import com.prilelor.ui.contract.ActivityCantract
import com.prilelor.ui.presenter.ActivityPresenter
import com.prilelor.ui.widget.GlideLoader
import com.prilelor.utils.data.Preferences
import com.prilelor.utils.toast
import com.yancy.imageselector.ImageConfig
import com.yancy.imageselector.ImageSelector

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.tormevel.base.annotation.Layout
import org.tormevel.base.http.HttpResult
import org.tormevel.track.annotation.TrackClick
import org.tormevel.ui.widget.NoScrollGridView

import rx.Observable

@Layout(R.layout.activity_refund)
class RefundActivity : BaseMvpActivity1<ActivityCantract.View, ActivityPresenter>(), ActivityCantract.View {

    companion object {
        /**
         * Header text passed to setCustomTitle in onCreate.
         */
        private const val TITLE = "申请退款"
    }
    /**
     * Filled from the "mOrderId" extra; RefundSumit dereferences it with !!, so the launching
     * Intent must supply it or submission throws.
     */
    private var mOrderId: String? = null
    /**
     * Paths of the currently chosen images; only paths that existed on disk when the picker
     * returned are kept.
     */
    private val path = ArrayList<String>()
    /**
     * When true, RefundSumit refuses to submit until at least one image is in the grid.
     */
    private var isHasImage: Boolean = false


    /**
     * 要执行操作必须实现改方法。
     * @param savedInstanceState
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCustomTitle(TITLE)
        mOrderId = intent.getStringExtra("mOrderId")

        // A missing extra defaults to false, which makes images optional.
        isHasImage = intent.getBooleanExtra("isHasImage", false);
        // The initial adapter is capped at 5 items, the same limit given to the picker through
        // mutiSelectMaxSize(5).
        findViewById<NoScrollGridView>(R.id.imageList)?.adapter =
                Image2Adapter(applicationContext, path).setMaxCount(5)
        findViewById<NoScrollGridView>(R.id.imageList)?.onItemClickListener =
                object : android.widget.AdapterView.OnItemClickListener {
                    override fun onItemClick(
                            parent: AdapterView<*>?,
                            v: View?,
                            position: Int,
                            id: Long
                    ) {
                        // Only cells whose view type is 1 react to clicks; every other cell is
                        // ignored.
                        val adapter = parent?.adapter as Image2Adapter
                        /*添加逻辑*/
                        if (adapter.getItemViewType(position) == 1) {
                            // 权限判断

                            if (ContextCompat.checkSelfPermission(
                                            this@RefundActivity,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    ) !=
                                    PackageManager.PERMISSION_GRANTED
                                    ||
                                    ContextCompat.checkSelfPermission(
                                            this@RefundActivity,
                                            Manifest.permission.CAMERA
                                    ) !=
                                    PackageManager.PERMISSION_GRANTED
                            ) {
                                // 申请权限。
                                ActivityCompat.requestPermissions(
                                        this@RefundActivity, arrayOf(
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.CAMERA
                                ), 1111
                                )
                            } else {
                                openImages(true, true)
                            }


                        }

                    }

                }
    }

    /**
     * Builds the picker config with the adapter's current data preselected, so reopening keeps the
     * earlier choice. Request code 1 is the value onActivityResult checks for; with launch false
     * the config is built but nothing opens.
     */
    private fun openImages(launch: Boolean, showCamera: Boolean) {
        val adapter = findViewById<NoScrollGridView>(R.id.imageList)?.adapter as Image2Adapter
        val builder = ImageConfig.Builder(GlideLoader())
                .steepToolBarColor(color(R.color.colorPrimaryDark))
                .titleBgColor(color(R.color.colorPrimaryDark))
                .titleSubmitTextColor(color(R.color.white))
                .titleTextColor(color(R.color.white)).mutiSelect().mutiSelectMaxSize(5)
                .pathList(ArrayList(adapter.data)).filePath("/ImageSelector/Pictures")
                .requestCode(1)
        // The camera entry is added only when the caller passes true, which
        // onRequestPermissionsResult ties to the camera grant.
        if (showCamera) {
            builder.showCamera();
        }
        if (launch) {
            ImageSelector.open(this, builder.build())
        }
    }

    /**
     * 这里是 授权的回调方法
     */
    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 1111 is the request code used when the grid asks for permissions.
        when (requestCode) {
            1111 -> { // 检查结果
                // Index 0 is storage and index 1 is camera, in the order they were requested. For
                // example, storage granted and camera denied opens the picker without a camera
                // entry and also shows the camera toast. An empty array, as on a cancelled
                // request, opens nothing and shows both toasts.
                openImages(
                        grantResults.size != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED, grantResults.size != 0 && grantResults[1] == PackageManager.PERMISSION_GRANTED)

                // Reports a storage denial, which is the case that keeps the picker closed.
                if (grantResults.size == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // 失败逻辑
                    Toast.makeText(this, "获取文件读写权限失败", Toast.LENGTH_SHORT).show()
                }
                if (grantResults.size == 0 || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    // 失败逻辑
                    Toast.makeText(this, "无法获取摄像头数据，请检查是否开启相机权限", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * 调用图片加载的 回调方法。
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or foreign result leaves path and the grid unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            val selectedPaths = data.getStringArrayListExtra("select_result")
            // Clearing before refilling makes the returned list replace the previous selection, so
            // images deselected in the picker disappear.
            path.clear()
            for (item in selectedPaths!!) {
                Log.i("ImagePathList", item)
                val file = File(item)
                // Paths that no longer point to an existing file are skipped without notice.
                if (file.exists())
                    path.add(item)
            }
            // image list.
            findViewById<NoScrollGridView>(R.id.imageList)?.adapter = Image2Adapter(
                    applicationContext,
                    path
            )
        }
    }


    /**
     * Checks the reason text, then the image requirement, then uploads.
     */
    @TrackClick(value = R.id.mRefundSumit, location = "申请退款", eventName = "提交退款原因")
    private fun RefundSumit(view: View) {
        // 先校验参数。

        val editText: CharSequence = findViewById<EditText>(R.id.mContent).text.toString()
        // The loop trims by hand: first it moves startIndex past leading characters <= ' ', then
        // isCode flips and endIndex moves back past trailing ones. With "  ab  ", startIndex stops
        // at 2 and endIndex stops at 3, giving "ab". With all-blank text startIndex passes
        // endIndex and the result is empty.
        var startIndex = 0
        var endIndex = editText.length - 1
        var isCode = false
        // 去掉首尾空白字符
        while (startIndex <= endIndex) {
            val rightChar = if (isCode == false) editText[startIndex] else editText[endIndex]
            if (rightChar <= ' ') {
                if (isCode == false) {
                    startIndex++
                } else {
                    endIndex--
                }
            } else {
                if (isCode == false) {
                    isCode = true
                } else {
                    break
                }
            }
        }
        val origin = editText.subSequence(startIndex, endIndex + 1).toString()
        // The trimmed reason needs at least 5 characters; an empty result already fails the length
        // test.
        if (origin.length < 5 || TextUtils.isEmpty(origin)) {
            R.string.hint_return_money.toast()
        } else {

            // 先判断是否选择了图片，如果没有提示
            val adapter = findViewById<NoScrollGridView>(R.id.imageList)?.adapter as Image2Adapter

            // The image check applies only when the Intent asked for images.
            if (isHasImage && adapter.data.size < 1) {
                // 选择图片吧。
                R.string.hint_return_img.toast()
            } else {
                // 下一步提交吧。
                val params = ArrayMap<String, RequestBody>()
                // Each text field is sent as its own part with a form-urlencoded media type.
                params["orderId"] = mOrderId!!.toRequestBody(
                        "application/x-www-form-urlencoded".toMediaTypeOrNull()
                )
                params["userId"] = Preferences.getInstance().getUserId().toRequestBody(
                        "application/x-www-form-urlencoded".toMediaTypeOrNull()
                )
                // memo sends the raw field text, not the trimmed origin checked above.
                params["memo"] = findViewById<EditText>(R.id.mContent).text.toString().toRequestBody(
                        "application/x-www-form-urlencoded".toMediaTypeOrNull()
                )


                // The upload is called by method name "refundImages" with parameter types ArrayMap
                // and List, and the result is cast to an Observable. HttpResultCall receives
                // loadingDialog for the duration of the request.
                val imageList = adapter.data

                (callHttpApi(
                        HttpApiService::class.java,
                        "refundImages",
                        arrayOf(ArrayMap::class.java, List::class.java),
                        arrayOf(params,
                        createFileBody2(imageList))
                ) as Observable<HttpResult<*>>).subscribe(object :
                        HttpResultCall<HttpResult<*>>(loadingDialog) {
                    override fun onResult(t: HttpResult<*>?) {
                        // Code "1000" shows a dialog that cannot be cancelled; its confirm button
                        // closes the dialog and finishes this screen.
                        if ("1000" == t?.code) {
                            val builder = AlertDialog.Builder(this@RefundActivity)
                                    .setCancelable(false)
                            builder.setMessage(R.string.return_money_tip)
                            builder.setPositiveButton(R.string.sure,
                                    object : DialogInterface.OnClickListener {
                                        override fun onClick(dialog: DialogInterface?, which: Int) {
                                            dialog?.cancel()
                                            this@RefundActivity.finish()
                                        }

                                    })
                            builder.create().show()
                        }else
                            if("204" == t?.code) {
                                // Code "204" shows the server's own message; any other code, or a
                                // null result, falls through to the generic error toast.
                                Toast.makeText(this@RefundActivity, t?.message, Toast.LENGTH_SHORT).show()
                            }else{
                                R.string.oop_faulte_ag.toast()
                            }
                    }
                })
            }
        }
    }


    /**
     * A null list gives an empty part list, and so does an empty one, since 0..-1 is an empty
     * range.
     */
    private fun createFileBody2(list: List<String?>?): List<MultipartBody.Part> {
        val result = ArrayList<MultipartBody.Part>();
        if (list != null)
            for (x in 0..list.size - 1) {
                val file: File = File(list.get(x))
                val requestFile = file.asRequestBody(
                        "application/x-www-form-urlencoded".toMediaTypeOrNull()
                )
                // Every part shares the form name "file" and carries the file's own name;
                // existence is not rechecked here.
                val body = MultipartBody.Part.createFormData(
                        "file", file.name,
                        requestFile
                )
                result.add(body)
            }
        return result
    }
}
