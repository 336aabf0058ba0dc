/*
 * Lets the user fill in a project's name, real name, school, team size, description and images,
 * then save it as a draft or publish it. onCreate fills in the school from the current user and
 * sets up a horizontal image list whose add cell opens an image selector. fillFromIntent then
 * either loads an existing OpenBean with its images or asks the server for the user's school. Save
 * and publish both run through uploadImagesAndSubmit, which checks the fields and prepares the
 * images off the main thread. submitProject then posts a multipart form and closes with RESULT_OK
 * on code "1000". imagePaths, the adapter's data, schoolId and teamNumber are the state that
 * preview and submit read.
 */
package com.prilelor.ui.activity.open

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.collection.ArrayMap
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.prilelor.AppApplication
import com.prilelor.R
import com.prilelor.constants.Constants
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.model.dto.OpenBean
import com.prilelor.model.dto.OpenImages
import com.prilelor.model.dto.SchoolUser
import com.prilelor.ui.activity.BaseMvpActivity1
import com.prilelor.ui.adapter.ImageAdapters
import com.prilelor.ui.contract.ActivityCantract
import com.prilelor.ui.manager.MyLinearLayoutManager
import com.prilelor.ui.presenter.ActivityPresenter
import com.prilelor.ui.widget.PullCallbackImpl
import com.prilelor.utils.ImageLoader
import com.prilelor.utils.ImageUtils
import com.prilelor.utils.Logcat
import com.prilelor.utils.data.Preferences
import com.prilelor.utils.showToast

import java.io.File

import kotlinx.android.synthetic.main.activity_open_publish.*

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.tormevel.base.annotation.Layout
import org.tormevel.base.http.HttpResult
import org.tormevel.track.annotation.TrackClick
import org.tormevel.ui.widget.adapter.HolderAdapter

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import top.zibin.luban.Luban

@Layout(R.layout.activity_open_publish)
class OpenPublishActivity : BaseMvpActivity1<ActivityCantract.View, ActivityPresenter>(), ActivityCantract.View {
    /**
     * Paths of the chosen images, shared with the adapter and the selector; onActivityResult
     * merges selector results into it so a reselected path is kept once.
     */
    val imagePaths: ArrayList<String> = ArrayList<String>()
    /**
     * Starts from the current user and is overwritten by the edited bean or by the school lookup;
     * an empty value blocks submission.
     */
    var schoolId: String? = null
    private var imageAdapter: ImageAdapters? = null
    /**
     * One-based team size: the label shown is entry teamNumber - 1 of R.array.group, so 3 shows
     * the third entry. It is sent as a form field and to the preview.
     */
    private var teamNumber: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title bar's submit button, labelled preview, is wired to onSubmint.
        setShowSubmit(getString(R.string.preview))
        setCustomTitle("发布项目")
        mSchoolName.text = (Constants.CURRENT_USER?.school)
        schoolId = Constants.CURRENT_USER?.schoolId?.toString()
        val layoutManager = MyLinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.HORIZONTAL
        // The list only shows local state, so every load request finishes at once without paging.
        pullToLoadView?.setPullCallback(object : PullCallbackImpl(pullToLoadView, layoutManager) {
            override fun requestData(page: Int, loadMore: Boolean) {
                loadComplete()
            }
        })
        imageAdapter = ImageAdapters(this, imagePaths)
        imageAdapter?.maxCount = 12
        imageAdapter?.setOnItemClickListener(object : HolderAdapter.OnItemClickListener<String?> {
            override fun onItemClick(v: View, item: String?, position: Int) {
                // Only view type 1, the add cell, reacts to a click; image cells do nothing here.
                if (imageAdapter != null && imageAdapter!!.getItemViewType(position) == 1) {
                    if (ContextCompat.checkSelfPermission(this@OpenPublishActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this@OpenPublishActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        // The number of images still allowed is maxCount minus the current count,
                        // e.g. 12 - 5 = 7.
                        ImageUtils.openImageSelector(
                                this@OpenPublishActivity, true, true, imageAdapter?.maxCount!! - imageAdapter?.data?.size!!, imagePaths)
                    } else {
                        // Code 1111 is matched in onRequestPermissionsResult, which then opens the
                        // selector with the outcome of each permission.
                        ActivityCompat.requestPermissions(
                                this@OpenPublishActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), 1111)
                    }
                }
            }
        })
        pullToLoadView.recyclerView.adapter = imageAdapter
        pullToLoadView.recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Two dp on each side, converted by density: at density 3 that is 6px left and 6px
                // right, a 12px gap between neighbours.
                outRect.left = (2 * view.resources.displayMetrics.density).toInt()
                outRect.right = (2 * view.resources.displayMetrics.density).toInt()
            }
        })
        pullToLoadView.isLoadMoreEnabled(false)
        pullToLoadView.initLoad()
        projectContent.setOnTouchListener(View.OnTouchListener { v, _ ->
            // 让内容输入框自己处理滑动
            v.parent.requestDisallowInterceptTouchEvent(true)
            // Returning false leaves the touch to the text field itself, so typing and cursor
            // placement still work.
            false
        })
        // The default label is the first entry, matching the initial teamNumber of 1.
        groupCount?.text = resources.getStringArray(R.array.group)[0]
        // Runs after the adapter is set up, because loadProjectImages writes into it.
        fillFromIntent()
    }

    /**
     * A "bean" extra means editing: fields, team size and schoolId come from it and its images are
     * fetched by id; otherwise the user's school is fetched from the server.
     */
    fun fillFromIntent() {
        if (intent.hasExtra("bean")) {
            val bean = intent.getParcelableExtra<OpenBean>("bean")
            projectName.setText(bean!!.name)
            mSchoolName.text = bean.schoolName
            projectContent.setText(bean.content)
            realName.setText(bean.realName)
            teamNumber = bean.teamNumber
            // Values 1 to 4 pick entry teamNumber - 1; anything else shows the unknown label while
            // teamNumber keeps the raw value.
            if (1 > teamNumber || 4 < teamNumber) groupCount?.text = getString(R.string.nukown) else groupCount?.text = resources
                    .getStringArray(R.array.group)[teamNumber - 1]
            schoolId = bean.schoolId.toString()
            loadProjectImages(bean.id.toString())
        } else {
            getUserSchool()
        }
    }

    /**
     * 获取当前用户所属院校
     */
    private fun getUserSchool() {
        // The named API "product$school" gets the stored user id; the escaped dollar sign keeps it
        // literal in the Kotlin string.
        val service = requestHttpApi(HttpApiService::class.java, "product\$school" //接口名称
                , arrayOf<Class<*>>(String::class.java), arrayOf(Preferences.instance.userId)) as Observable<HttpResult<SchoolUser>>
        service.subscribe(object : HttpResultCall<HttpResult<SchoolUser>>() {
            override fun onResult(result: HttpResult<SchoolUser>?) {
                // Only code "1000" counts as success; any other result leaves the school taken
                // from CURRENT_USER.
                if ("1000" == result?.code) {
                    val data = result!!.data
                    schoolId = data?.schoolId!!
                    mSchoolName?.text = data?.schoolName
                }
            }
        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == 1111) {
            // The selector opens whatever the outcome; entry 0 is the storage result and entry 1
            // the camera result, in the order they were requested.
            ImageUtils.openImageSelector(this, grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED, grantResults.size > 0 && grantResults[1] == PackageManager.PERMISSION_GRANTED,
                    imageAdapter?.maxCount!! - imageAdapter?.data?.size!!
                    , imageAdapter?.data!!)
            // Each denied permission gets its own toast after the selector has been opened.
            if (grantResults.size <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(AppApplication.INSTANCE, "获取文件读写权限失败", Toast.LENGTH_SHORT).show()
            }
            if (grantResults.size <= 0 || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                showToast(R.string.camera_di)
            }
        }
    }

    /**
     * 开始发布
     *
     * @param view
     */
    @TrackClick(location = "发布项目", eventName = "发布项目", value = R.id.publish)
    fun onPublish(view: View) {
        // "2" marks publish; the adapter's list may hold server URLs when a project is being
        // edited.
        uploadImagesAndSubmit("2", imageAdapter?.data!!)
    }

    /**
     * 保存
     *
     * @param view
     */
    @TrackClick(location = "发布项目", eventName = "保存项目", value = R.id.save)
    fun onSave(view: View) {
        // "1" marks a save, checked and uploaded the same way as a publish.
        uploadImagesAndSubmit("1", imageAdapter?.data!!)
    }

    /**
     * 预览
     *
     * @param view
     */
    @TrackClick(location = "发布项目", eventName = "预览项目", value = R.id.tv_submint)
    fun onSubmint(view: View) {
        val context = this.applicationContext
        val intent = Intent(context, OpenDetialActivity::class.java)
        intent.putExtra("showType", 1)
        // Copied into an ArrayList so putExtra takes it as a serializable list.
        intent.putExtra("images",
                ArrayList(imageAdapter!!.data!!))
        intent.putExtra("projectName", projectName?.text.toString())
        intent.putExtra("realName", realName?.text.toString())
        intent.putExtra("schoolName", mSchoolName?.text.toString())
        // The preview gets the numeric team size, not the label shown.
        intent.putExtra("groupCount", teamNumber)
        intent.putExtra("projectContent", projectContent.text.toString())
        startActivity(intent)
    }

    /**
     * 上传图片，提交信息
     *
     * @param saveType
     * 1为保存，2为发布
     */
    fun uploadImagesAndSubmit(saveType: String, images: List<String>?) {
        val name = projectName?.text.toString()
        val content = projectContent?.text.toString()
        val realName = realName?.text.toString()
        // Images are checked first, so with none only the images toast appears; then name, real
        // name, school and content are checked in that order, and the first empty one stops with
        // its toast.
        if (images != null && images.size > 0) {
            if (TextUtils.isEmpty(name)) {
                showToast(R.string.project_name_not)
                return
            }
            if (TextUtils.isEmpty(realName)) {
                showToast(R.string.project_realname_not)
                return
            }

            if (TextUtils.isEmpty(schoolId)) {
                showToast(R.string.project_school_not)
                return
            }
            if (TextUtils.isEmpty(content)) {
                showToast(R.string.project_des_not)
                return
            }
            // This loading is ended by complete() if preparation fails, or through the
            // loadingDialog handed to HttpResultCall in submitProject.
            showLoadingWithText()
            // Compression runs on the IO thread and the result comes back to the main thread for
            // the upload. Any exception inside map, including a failed download, goes to the error
            // handler, which ends the loading and submits nothing, so the project keeps its images.
            Observable.just(images)//将值发射出去
                    .observeOn(Schedulers.io())//指定map的工作线程，也就是压缩图片的线程
                    .map { paths ->
                        val compressedImages = ArrayList<MultipartBody.Part>()
                        if (paths != null) {
                            for (i in paths.indices) {
                                val s = paths[i]
                                var file = File(s)
                                // A path with no local file is treated as remote, such as a URL
                                // from loadProjectImages: it is downloaded and given a .jpg
                                // suffix, keeping the downloaded name if the rename fails. Local
                                // files are compressed with Luban instead.
                                if (!file.exists()) {
                                    file = ImageLoader.with(this@OpenPublishActivity).downloadFile(s)!!
                                    val f = File(file.absolutePath + ".jpg")
                                    if (file.renameTo(f))
                                        file = f
                                } else {
                                    file = Luban.with(this@OpenPublishActivity).get(file.absolutePath)
                                }
                                // Every part uses the field name "file", so the server gets
                                // repeated fields in list order.
                                val requestBody = file.asRequestBody("application/x-www-form-urlencoded".toMediaType())//表单类型
                                compressedImages.add(MultipartBody.Part
                                        .createFormData("file", file.name, requestBody))
                            }
                        }
                        // Parts keep the order of the input paths.
                        compressedImages
                    }
                    .observeOn(AndroidSchedulers.mainThread())//回到主线程去处理请求参数并且上传
                    .subscribe({ compressedImages ->
                        submitProject(saveType, compressedImages)//压缩成功后调用上传接口
                    }, {
                        //当压缩过程出现问题时调用
                        complete()
                        showToast(R.string.oop_faulte_ag)
                    }, { })
        } else {
            showToast(R.string.project_images_not)
        }
    }

    /**
     * 提交项目
     *
     * @param result
     */
    fun submitProject(saveType: String, result: List<MultipartBody.Part>) {
        val name = projectName?.text.toString()
        val content = projectContent?.text.toString()
        val realName = realName?.text.toString()
        // Each field becomes a form text body; schoolId maps to null when unset.
        val objectArrayMap = ArrayMap<String, RequestBody?>()
        objectArrayMap["content"] = content.toRequestBody("application/x-www-form-urlencoded".toMediaType())
        objectArrayMap["userId"] = Preferences.instance.userId
                .toRequestBody("application/x-www-form-urlencoded".toMediaType())
        objectArrayMap["realName"] = realName.toRequestBody("application/x-www-form-urlencoded".toMediaType())
        objectArrayMap["name"] = name.toRequestBody("application/x-www-form-urlencoded".toMediaType())
        objectArrayMap["teamNumber"] = teamNumber.toString().toRequestBody("application/x-www-form-urlencoded".toMediaType())
        objectArrayMap["schoolId"] = if (schoolId == null) null else schoolId!!.toRequestBody("application/x-www-form-urlencoded".toMediaType())
        objectArrayMap["saveType"] = saveType.toRequestBody("application/x-www-form-urlencoded".toMediaType())
        // Only when editing a bean is the project's id added to the form.
        if (intent.hasExtra("bean")) {
            val bean = intent.getParcelableExtra<OpenBean>("bean")
            objectArrayMap["id"] = bean!!.id.toString()
                    .toRequestBody("application/x-www-form-urlencoded".toMediaType())
        }
        // The parameter type array matches the argument array one to one: the field map, then the
        // image parts.
        val service = callHttpApi(HttpApiService::class.java, "project" //接口名称
                , arrayOf<Class<*>>(ArrayMap<String, RequestBody>()::class.java, List::class.java), arrayOf(objectArrayMap, result)) as Observable<HttpResult<*>>
        service.subscribe(object : HttpResultCall<HttpResult<*>>(loadingDialog) {
            override fun onResult(result: HttpResult<*>?) {
                // On success the screen hands its own intent back with RESULT_OK and finishes; the
                // server's message is shown either way when present.
                if ("1000" == result?.code) {
                    val intent = this@OpenPublishActivity.intent
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }

                if (result?.message != null) Toast.makeText(AppApplication.INSTANCE, result.message, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * 加载项目全部图片
     *
     * @param id
     */
    fun loadProjectImages(id: String?) {
        val service = callHttpApi(HttpApiService::class.java, "projectImages" //接口名称
                , arrayOf<Class<*>>(String::class.java), arrayOf(id)) as Observable<HttpResult<List<OpenImages>>>
        service.subscribe(object : HttpResultCall<HttpResult<List<OpenImages>>>(loadingDialog) {
            override fun onResult(result: HttpResult<List<OpenImages>>?) {

                // A null result or null data gives an empty list, which clears the adapter.
                val list = ArrayList<String>()
                if (result != null && result.data != null) {
                    for (img in result.data!!) {
                        list.add(img.url)
                    }
                }
                if (imageAdapter != null){
                    // The adapter gets this list while imagePaths gets the same URLs, so later
                    // selector results merge with them.
                    imageAdapter!!.data=list
                }
                imagePaths.addAll(list)
            }
        })
    }

    /**
     * 选择团队人数
     *
     * @param view
     */
    @TrackClick(location = "发布项目", eventName = "选择团队人数", value = R.id.groupCount)
    fun onclickGroup(view: View) {
        val builder = AlertDialog.Builder(this).setCancelable(false)
        val items = resources.getStringArray(R.array.group)
        // Preselects the entry matching the current label; the unknown label is not found, so -1
        // is raised to 0.
        val checked = items.indexOf(groupCount.text.toString()).coerceAtLeast(0)
        // Holds the pending choice until the positive button; cancel discards it and leaves
        // teamNumber unchanged.
        var selected: CharSequence = items[checked]
        builder.setTitle(R.string.group_title).setSingleChoiceItems(items, checked, DialogInterface.OnClickListener { _, which ->
            selected = items[which]
        })
        builder.setPositiveButton(R.string.sure, DialogInterface.OnClickListener { dialog, which ->
            teamNumber = items.indexOf(selected) + 1
            groupCount?.text = selected
            dialog?.dismiss()
        }).setNegativeButton(R.string.cancel, DialogInterface.OnClickListener { dialog, _ ->
            dialog?.dismiss()
        })
        builder.create().show()
    }

    /**
     * 所属院校点击，暂不处理
     *
     * @param view
     */
    @TrackClick(location = "发布项目", eventName = "所属院校", value = R.id.mSchoolName)
    fun onclickSchool(view: View) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only selector results under request code 1 with RESULT_OK and data are read.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            val list = data.getStringArrayListExtra("select_result")
            for (path in list!!) {
                Logcat.log("ImagePathList = $path")
                // Remove then add keeps one copy of each path and moves reselected ones to the
                // end: [a, b] merged with [b, c] gives [a, b, c].
                imagePaths.remove(path)
                imagePaths.add(path)
            }
            // The adapter is given imagePaths itself, so both share one list afterwards.
            imageAdapter?.data = imagePaths
        }
    }

    companion object
}
