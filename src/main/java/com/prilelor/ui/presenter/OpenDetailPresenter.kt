/*
 * Drives a project detail screen: it loads the project, its images and paged comments, posts
 * comments and replies, and sends a goods action. Each call builds its arguments and calls
 * HttpManage.invokeApi by method name with matching arrays of types and arguments. It casts the
 * result to an Observable and registers the subscription through addSubscription. Every call
 * except loadComments calls showLoading first, and every result handler calls complete.
 * loadProject chains into loadImages when its result arrives.
 */
package com.prilelor.ui.presenter

import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.http.HttpResultCall
import com.prilelor.model.base.BasePresenterImpl
import com.prilelor.model.dto.OpenBean
import com.prilelor.model.dto.OpenCammond
import com.prilelor.model.dto.OpenImages
import com.prilelor.ui.contract.OpenDetailCantract
import com.prilelor.utils.data.Preferences
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.tormevel.base.http.HttpResult
import org.json.JSONObject
import rx.Observable

class OpenDetailPresenter : BasePresenterImpl<OpenDetailCantract.View>(), OpenDetailCantract.Presenter {

    override fun loadComments(id: String?,page: String) {
       var param = HashMap<String, Any>()
        param.put("page",page)
        // The first page asks for 10 comments and later pages ask for 5. For example, page "1"
        // gives size "10" and page "3" gives size "5". page must parse as an integer or toInt
        // throws NumberFormatException, and id must be non-null or the !! below throws.
        param.put("size",if(page.toInt()>1) "5" else "10")
        var observer = HttpManage.invokeApi(HttpApiService::class.java,"comments"
                , arrayOf(String::class.java, HashMap::class.java), arrayOf(id!!,param)) as Observable<HttpResult<List<OpenCammond>>>
        addSubscription(observer.subscribe(object : HttpResultCall<HttpResult<List<OpenCammond>>>() {
            override fun onResult(t: HttpResult<List<OpenCammond>>?) {
               // The view is updated only when data is non-null, with page converted back to Int.
               // complete runs either way.
               t?.data?.run {
                   view.setCommandList(page.toInt(),this)
               }
                view.complete()
            }
        }))
    }

    override fun loadProject(projectId: String?) {
        view?.showLoading()
        var param = HashMap<String, Any>()
        param.put("userId", Preferences.getInstance().userId)
        // A null projectId becomes the string "null" through Kotlin's nullable toString, both here
        // and in the call argument.
        param.put("projectId", projectId.toString())
        var observer = HttpManage.invokeApi(HttpApiService::class.java,"projectDetail"
                , arrayOf(String::class.java, HashMap::class.java), arrayOf(projectId.toString(),param)) as Observable<HttpResult<OpenBean>>
        addSubscription(observer.subscribe(object : HttpResultCall<HttpResult<OpenBean>>() {
            override fun onResult(t: HttpResult<OpenBean>?) {
                // complete runs before loadImages. loadImages then calls showLoading again, and
                // its own handler calls complete.
                view.complete()
                // the images are requested once the project detail has arrived
                loadImages(projectId)
                view.setOpenDetail(t?.data)

            }
        }))
    }

    override fun loadImages(id: String?) {
        view?.showLoading()
        var observer = HttpManage.invokeApi(HttpApiService::class.java,"projectImages"
                , arrayOf(String::class.java), arrayOf(id!!)) as Observable<HttpResult<List<OpenImages>>>
        addSubscription(observer.subscribe(object : HttpResultCall<HttpResult<List<OpenImages>>>() {
            override fun onResult(t: HttpResult<List<OpenImages>>?) {
                // The images may be null, and the view is given them unchanged.
                view.setImages(t?.data)
                view.complete()
            }
        }))
    }

    /**
     * targetView takes no part in the request. It is only handed back to the view with a
     * successful result. id must be non-null for the !! below.
     */
    override fun loadGoods(id: String?, targetView: android.view.View) {
        val params = HashMap<String,Any>()
        params.put("projectId",id!!)
        params.put("userId",Preferences.getInstance().userId)
        view?.showLoading()
        var observer = HttpManage.invokeApi(HttpApiService::class.java,"projectGoods"
                , arrayOf(String::class.java, HashMap::class.java), arrayOf(id, params)) as Observable<HttpResult<*>>
        addSubscription(observer.subscribe(object : HttpResultCall<HttpResult<*>>() {
            override fun onResult(httpResult: HttpResult<*>?) {
                if(httpResult!=null){
                    // Only code "1000" reaches onActionResult. Any other code or a null result
                    // skips it, but complete still runs.
                    if(httpResult.code=="1000"){
                        view.onActionResult(httpResult,targetView)
                    }
                }
                view?.complete()

            }
        }))
    }

    override fun sendComment(id: String?,content: String) {
        var jsonParams = JSONObject()
        jsonParams.put("sendId",Preferences.getInstance().userId )
        jsonParams.put("projectId",id )
        jsonParams.put("content",content )
        // The comment is posted as a JSON body with a UTF-8 content type, and the project id is
        // also sent as the first call argument. id must be non-null for the !! below.
        val body = jsonParams.toString().toRequestBody(
                "application/json; charset=utf-8".toMediaType())
        view?.showLoading()
        var observer = HttpManage.invokeApi(HttpApiService::class.java,"commentSend"
                , arrayOf(String::class.java, RequestBody::class.java), arrayOf(id!!, body)) as Observable<HttpResult<Any>>
        addSubscription(observer.subscribe(object : HttpResultCall<HttpResult<Any>>() {
            override fun onResult(t: HttpResult<Any>?) {
                // onRequestResult receives the result whatever its code; only a null result is
                // skipped.
                t?.let { view.onRequestResult(it) }
                view?.complete()
            }
        }))
    }

    override fun replyComment(id: String?,cammond: OpenCammond?,content: String) {
        var jsonParams = JSONObject()
        // cammond?.id.toString() turns a null comment or a null id into the string "null".
        // receiveId is the sender of the comment being answered.
        jsonParams.put("parentId",cammond?.id.toString() )
        jsonParams.put("receiveId",cammond?.sendId  )
        jsonParams.put("sendId",Preferences.getInstance().userId )
        jsonParams.put("projectId",id )
        jsonParams.put("content",content )
        val body = jsonParams.toString().toRequestBody(
                "application/json; charset=utf-8".toMediaType())
        view?.showLoading()
        var observer = HttpManage.invokeApi(HttpApiService::class.java,"replyComment"
                , arrayOf(String::class.java, RequestBody::class.java), arrayOf(id!!, body)) as Observable<HttpResult<Any>>
        addSubscription(observer.subscribe(object : HttpResultCall<HttpResult<Any>>() {
            override fun onResult(t: HttpResult<Any>?) {
                t?.let { view.onRequestResult(it) }
                view?.complete()
            }
        }))
    }
}
