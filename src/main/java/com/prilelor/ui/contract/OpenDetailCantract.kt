/*
 * Declares a detail screen for one OpenBean: the presenter loads the project, its images, its
 * comments by page and goods, and sends or replies to comments. Each load answers through its own
 * view setter; the comment calls answer through onRequestResult, and loadGoods through
 * onActionResult. Ids are nullable throughout, so the presenter must handle a missing id.
 */
package com.prilelor.ui.contract

import com.prilelor.model.base.BaseContract
import com.prilelor.model.dto.OpenBean
import com.prilelor.model.dto.OpenCammond
import com.prilelor.model.dto.OpenImages

import org.tormevel.base.http.HttpResult

interface OpenDetailCantract {
    interface View : BaseContract.BaseView {
        fun setImages(data: List<OpenImages>?)
        fun setOpenDetail(bean: OpenBean?)
        /**
         * Unlike the other list setters, data here is non-null.
         */
        fun setCommandList(page: Int, data: List<OpenCammond>)
        /**
         * The result itself is non-null.
         */
        fun onRequestResult(result: HttpResult<Any>)
        /**
         * Carries an android.view.View back with the result, matching the targetView that
         * loadGoods takes.
         */
        fun onActionResult(result: HttpResult<*>, actionView: android.view.View)
    }

    interface Presenter : BaseContract.BasePresenter<OpenDetailCantract.View> {
        /**
         * page is a String here, while setCommandList returns it as an Int.
         */
        fun loadComments(id: String?, page: String)
        fun loadProject(projectId: String?)
        fun loadImages(id: String?)
        fun loadGoods(id: String?, targetView: android.view.View)
        fun sendComment(id: String?, content: String)
        /**
         * cammond names the comment being replied to and may be null.
         */
        fun replyComment(id: String?, cammond: OpenCammond?, content: String)
    }
}
