/*
 * Deletes a project once the user confirms. confirmDelete asks first, deleteProject forwards to
 * sendDeleteRequest, and a successful result either removes the row from an OpensAdapter2 or
 * finishes the activity. Any response other than code 1000 shows a failure toast.
 */
@file:JvmName("OpenKt")

package com.prilelor.ui.activity.open

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.prilelor.R
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.model.dto.OpenBean
import com.prilelor.ui.adapter.OpensAdapter2
import com.prilelor.utils.data.Preferences
import com.prilelor.utils.showShortToast
import org.tormevel.base.http.HttpResult
import rx.Observable
import com.prilelor.http.HttpManage

/**
 * Thin entry point; all the work happens in sendDeleteRequest.
 */
fun Activity.deleteProject(item: OpenBean, target: Any?) {
    sendDeleteRequest(item,target)
}

fun Activity.sendDeleteRequest(item: OpenBean, target: Any?) {
    // The project id is sent twice: as the first argument to projectDelete and as projectId in
    // this map, alongside the stored userId.
    val params: MutableMap<String, Any> = HashMap()
    params["userId"] = Preferences.getInstance().userId
    params["projectId"] = item.id.toString()
    (HttpManage.request( HttpApiService::class.java,"projectDelete", arrayOf(  String::class.java, HashMap::class.java),  arrayOf(item.id.toString(),params) )
            as Observable<HttpResult<*>>).subscribe(object :HttpResultCall<HttpResult<*>>(){
        override fun onResult(  it: HttpResult<*>?) {
            // The code is compared as a string; a null response falls through to the failure
            // toast.
            when(it?.code){
                "1000"->{
                    R.string.delete_sucess.showShortToast()
                    val indexOf:Int?=if(target is OpensAdapter2)target.data?.indexOf(item) else null
                    when{
                        // An adapter target loses just that row; any other target, null included,
                        // closes the calling activity.
                        target is OpensAdapter2-> target.removeItem(indexOf!!)
                        else -> finish()
                    }
                }
                else -> R.string.delete_faulite.showShortToast()
            }
        }
    })

}

/**
 * target is passed on to deleteProject as the delete target. Confirming dismisses the dialog
 * before the request is sent.
 */
fun confirmDelete(activity: Activity, item: OpenBean, target: Any?) {
    AlertDialog.Builder(activity).setCancelable(false).run {
        setMessage("确定删除")
        setPositiveButton(R.string.sure, object:DialogInterface.OnClickListener{
            override fun onClick(p0: DialogInterface?, p1: Int) {
                p0!!.dismiss()
                activity.deleteProject(item, target)
            }
        })
        // Cancel only dismisses the dialog, and no request is sent.
        setNegativeButton(R.string.cancel, DismissListener)
        create().show()
    }

}
