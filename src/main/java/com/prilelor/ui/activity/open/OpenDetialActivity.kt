/*
 * Shows one project's detail page in one of two modes. When the intent carries showType 1, it is a
 * local preview built from intent extras. Otherwise the project is loaded by id through the
 * presenter, which calls back setOpenDetail, setImages, setCommandList, onActionResult and
 * onRequestResult. bindDetail fills the header fields and then calls updateStatusView. For status
 * 4 that method inflates the expert and comment section, and for other statuses it inflates a
 * result message. The banner's auto-turning is started in onStart and onResume and stopped in
 * onPause.
 */
package com.prilelor.ui.activity.open

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewStub
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.listener.OnItemClickListener
import com.jaeger.library.StatusBarUtil
import com.prilelor.AppApplication
import com.prilelor.R
import com.prilelor.constants.Constants
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.model.dto.ExpertsBean
import com.prilelor.model.dto.OpenBean
import com.prilelor.model.dto.OpenCammond
import com.prilelor.model.dto.OpenImages
import com.prilelor.ui.activity.BaseMvpActivity1
import com.prilelor.ui.activity.LoginActivity
import com.prilelor.ui.activity.PhotoWallsActivity
import com.prilelor.ui.adapter.ExpertsAdapter
import com.prilelor.ui.adapter.OpenCammondAdapter
import com.prilelor.ui.contract.OpenDetailCantract
import com.prilelor.ui.presenter.OpenDetailPresenter
import com.prilelor.ui.widget.NoScrollLoadListView
import com.prilelor.ui.widget.ReplyBottom
import com.prilelor.utils.PhoneUtil
import com.prilelor.utils.app.getScreenWH
import com.prilelor.utils.formatDateTime
import com.prilelor.utils.getDimensionPixelSizeById
import com.prilelor.utils.getDrawableById
import com.prilelor.utils.getStringById
import com.prilelor.utils.showToast
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.base.http.HttpResult
import org.tormevel.track.annotation.TrackClick
import org.tormevel.ui.widget.menu.BottomPopupMenu
import rx.Observable

@Layout(R.layout.activity_open_detial)
class OpenDetialActivity : BaseMvpActivity1<OpenDetailCantract.View, OpenDetailPresenter>(), OpenDetailCantract.View{




    @ViewIn(R.id.more)
    var moreView: View? = null

    @ViewIn(R.id.bannner)
    var bannner: ConvenientBanner<String>? = null

    @ViewIn(R.id.layout_bottom)
    var bottomLayout: View?=null

    /**
     * Stays null until updateStatusView inflates the layoutPing stub for status 4, so the expert
     * and comment lookups that go through it find nothing before then.
     */
    var pingLayout: View? = null

    /**
     * The project shown on this page, either returned by the presenter or built from intent extras
     * in preview mode.
     */
    var bean: OpenBean? = null

    /**
     * Assigned only in setCommandView, so setCommandList and the reload in onRequestResult have no
     * effect until the experts have loaded.
     */
    var commendList: NoScrollLoadListView? = null

    /**
     * Holds the menu last shown by more, so each menu entry's listener can dismiss it.
     */
    var popupMenu: BottomPopupMenu? = null


    /**
     * Sets up the comment list for project projectId. Each load-more page index is passed to the
     * presenter as a string.
     */
    private fun setCommandView(projectId: String) {

        commendList = pingLayout?.findViewById<NoScrollLoadListView>(R.id.CommendList)
        commendList?.setLoadMoreEnabled(true)
        commendList?.setVerticalSpacing(getDimensionPixelSizeById(R.dimen.px_2))
        commendList?.setLoadMoreListener(object : NoScrollLoadListView.LoadMoreListener {
            override fun onLoadMore(i: Int) {
                presenter.loadComments(projectId, i.toString())
            }
        })
        commendList?.loadFirstPage()
    }
    /**
     * Sets up the expert list for project projectId. The comment list is only set up once the
     * experts have loaded, so comments never load before experts.
     */
    private fun setExpertsView(projectId: String) {
        val noScrollLoadListView = pingLayout?.findViewById<NoScrollLoadListView>(R.id.ExpertList)
        // Tapping the content text opens the same login check and reply panel as the send button.
        pingLayout?.findViewById<TextView>(R.id.content)?.setOnClickListener {
            send(it)
        }
        // Load-more is off for experts, unlike the comment list.
        noScrollLoadListView?.setLoadMoreEnabled(false)
        noScrollLoadListView?.setVerticalSpacing(getDimensionPixelSizeById(R.dimen.px_2))
        noScrollLoadListView?.setLoadMoreListener(object : NoScrollLoadListView.LoadMoreListener {
            override fun onLoadMore(i: Int) {

                // The request asks for page i with a fixed page size of 30.
                val map = HashMap<String, String>()
                map.put("page", i.toString())
                map.put("size", "30")

                (invokeHttpApi(HttpApiService::class.java, "experts", arrayOf<Class<*>>(String::class.java, java.util.HashMap::class.java
                ), arrayOf<Any>(projectId, map)) as Observable<HttpResult<List<ExpertsBean>>>)
                        .subscribe(object : HttpResultCall<HttpResult<List<ExpertsBean>>>(loadingDialog) {

                            override fun onResult(t: HttpResult<List<ExpertsBean>>?) {
                                val list= t?.data
                                // The list may be null when the response carries no data.
                                noScrollLoadListView.bindData(ExpertsAdapter::class.java,list)
                                // The experts header stays hidden when data is null or empty, for
                                // example when size resolves to 0.
                                val size=t?.data?.size?:0
                                if (size>0){
                                    pingLayout?.findViewById<TextView>(R.id.zhuangjia)?.visibility=View.VISIBLE
                                }
                                // Runs even when no experts came back, so the comment list is
                                // still set up.
                                setCommandView(projectId)
                            }

                        })

            }
        })
        noScrollLoadListView?.loadFirstPage()
    }

    /**
     * Binds the page of comments and hands the adapter the project id as a string; when bean is
     * null, Kotlin's toString on null gives "null".
     */
    override fun setCommandList(page: Int, data: List<OpenCammond>) {
        val adapter = commendList?.bindData(OpenCammondAdapter::class.java, data)
        if (adapter != null && adapter is OpenCammondAdapter) {
            adapter.projectId = bean?.id.toString()
        }
    }

    /**
     * Handles the like request: code "1000" adds one to the count shown in the view and sets the
     * pressed icon, code "204" shows the server message, subtracts one and sets the normal icon,
     * and any other code only shows the message. For example, text "12" becomes "13" on "1000".
     * The view's text must parse as an integer, or toInt throws.
     */
    override fun onActionResult(httpResult: HttpResult<*>, view: View) {

        if (httpResult.code.equals("1000")) {

            showToast(R.string.goods_sucess)

            if (view is TextView) {
                var good = view.text.toString().toInt()
                good++

                view.text = good.toString()

                updateGoodIcon(view, 1)

            }

        } else if (httpResult.code.equals("204")) {

            httpResult.message?.let { Toast.makeText(AppApplication.INSTANCE, it, Toast.LENGTH_SHORT).show() }

            if (view is TextView) {
                var good = view.text.toString().toInt()
                good--

                view.text = good.toString()
                updateGoodIcon(view, 0)
            }
        }else{
            httpResult.message?.let { Toast.makeText(AppApplication.INSTANCE, it, Toast.LENGTH_SHORT).show() }
        }


    }



    @TrackClick(eventName = "返回", location = "详情", value = R.id.back)
    fun back(view: View) {
        finish()
    }

    /**
     * Builds the bottom menu for the project's owner.
     */
    @TrackClick(eventName = "更多",location = "详情" , value = R.id._more)
    fun more(view: View) {
        val editTag = BottomPopupMenu.TagAndEvent(getStringById(R.string.text_edit),View.OnClickListener {
            popupMenu?.dismiss()

            // Without a logged-in user this opens login instead of the editor; in both cases the
            // current bean is attached as the "bean" extra.
            startActivity(Intent(applicationContext, if (Constants.CURRENT_USER == null) LoginActivity::class.java else OpenPublishActivity::class.java)
                    .putExtra("bean",bean))
        })
        val deleteTag = BottomPopupMenu.TagAndEvent(getStringById(R.string.delete),View.OnClickListener {
            popupMenu?.dismiss()

            // Delete does nothing until a project is present.
            if (bean!=null) {
                confirmDelete(this@OpenDetialActivity,bean!!,null)
            }

        })

        // Cancel is added first and each later entry is inserted at index 0, so Cancel always ends
        // up last.
        val tags = arrayListOf(BottomPopupMenu.TagAndEvent(getStringById(R.string.cancel),View.OnClickListener {
            popupMenu?.dismiss()
        }))


        // Status 2 or 4 gives Delete then Cancel. Any other status gives Edit, Delete, Cancel,
        // because Edit is inserted in front of Delete.
        if (bean?.status == 2||bean?.status == 4) {
            tags.add(0, deleteTag)
        }else
        {
            tags.add(0, deleteTag)
            tags.add(0, editTag)
        }


        popupMenu = BottomPopupMenu.showMenu(this@OpenDetialActivity,rootView,tags)?.apply {
            // Adjust-resize makes the popup window resize when the soft keyboard opens.
            softInputMode=WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        }

        popupMenu?.showAtLocation(rootView, Gravity.BOTTOM, 0,0)

    }

    @TrackClick(R.id.projectGood)
    private fun projectGood(v: View) {
    // The project id comes from the intent's "id" extra, and the tapped view is passed along with
    // it.
    presenter.loadGoods(intent.getStringExtra("id"),v)
    }

    @TrackClick(R.id.send)
    private fun send(v: View) {

        // Commenting requires a logged-in user; otherwise the login screen opens and no panel is
        // shown.
        if (Constants.CURRENT_USER == null) {
            startActivity(Intent(applicationContext, LoginActivity::class.java))
            return
        }

        val replyBottom = ReplyBottom()
        replyBottom?.apply {
            try {
                setHint(getStringById(R.string.hint_ping))
                rootView?.apply {
                    // A failure while showing the panel is only logged, and the outer block still
                    // goes on to set the reply callback.
                    try {
                        show2(this@OpenDetialActivity, this)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                setCall(object : ReplyBottom.ReplyCall {
                    override fun onReply(content: String) {

                        // The typed text is sent as a new comment on the project named by the
                        // intent's "id" extra.
                        presenter.sendComment(intent.getStringExtra("id"), content)

                    }

                })
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }

    /**
     * isGood 1 selects the pressed icon, and any other value selects the normal one.
     */
    fun updateGoodIcon(mLike: TextView, isGood: Int) {
        val drawable = getDrawableById(if (isGood == 1) R.drawable.zan_pressed else R.drawable.icon_like_normal)
        // setCompoundDrawables draws using the drawable's existing bounds, so they are set to its
        // minimum size here; with zero bounds the icon would not appear.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        mLike.setCompoundDrawables(drawable, null, null, null)
    }



    /**
     * Same flow as send, but the reply is tied to the given comment.
     */
    fun replyToComment(comment: OpenCammond?) {

        if (Constants.CURRENT_USER == null) {
            startActivity(Intent(applicationContext, LoginActivity::class.java))
            return
        }

        val replyBottom = ReplyBottom()
        replyBottom?.apply {
            try {
                setHint(getStringById(R.string.hint_ping))
                rootView?.apply {
                    try {
                        show2(this@OpenDetialActivity, this)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                setCall(object : com.prilelor.ui.widget.ReplyBottom.ReplyCall {
                    override fun onReply(content: String) {

                        // The comment passed in may be null and is forwarded to the presenter as
                        // is.
                        presenter.replyComment(intent.getStringExtra("id"),comment, content)
                    }

                })
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }

    /**
     * Status 4 shows the expert and comment section, the bottom bar and the like icon. Statuses 1
     * to 3 show a result message, and only status 3 adds the failure reason. Any other status
     * leaves the inflated result texts as the layout defines them.
     */
    fun updateStatusView() {

        if (bean?.status == 4) {
            // ViewStub.inflate removes the stub from the hierarchy, so this inflation only works
            // the first time this method runs on a screen.
            pingLayout = findViewById<ViewStub>(R.id.layoutPing).inflate()

            setExpertsView(bean?.id.toString())

            bottomLayout?.visibility=View.VISIBLE

            // Here isGood must be non-null, or the !! throws.
            updateGoodIcon(findViewById<TextView>(R.id.projectGood), bean?.isGood!!)

        } else {

            val statusLayout = findViewById<ViewStub>(R.id.layout_result).inflate()
            val tvResult = statusLayout.findViewById<TextView>(R.id.tvResult)
            val tvResultDesp = statusLayout.findViewById<TextView>(R.id.tvResultDesp)

            when {
                bean?.status == 1 -> {
                    tvResult?.text = getStringById(R.string.public_nu)
                    tvResultDesp?.text = ""
                }
                bean?.status == 2 -> {
                    tvResult?.text = getStringById(R.string.check_wait)
                    tvResultDesp?.text = ""
                }
                bean?.status == 3 -> {
                    tvResult?.text = getStringById(R.string.nopass)
                    tvResultDesp?.text = bean?.failedReason
                }
            }

        }

    }


    /**
     * Copies the bean's fields into the header views and finishes with updateStatusView, so the
     * status section is built from a fully bound bean.
     */
    fun bindDetail() {

        findViewById<TextView>(R.id.projectName)?.text = bean?.name
        findViewById<TextView>(R.id.openName)?.text = bean?.realName
        findViewById<TextView>(R.id.schoolName)?.text = bean?.schoolName
        findViewById<TextView>(R.id.projectContent)?.text = bean?.content
        findViewById<TextView>(R.id.sendCommnet)?.text = bean?.commentCount.toString()
        // The like count is written as plain digits because onActionResult parses this text back
        // to an integer.
        findViewById<TextView>(R.id.projectGood)?.text = bean?.goodCount.toString()
        findViewById<TextView>(R.id.time)?.apply {
            // The raw timestamp is replaced right away by the formatted date; createTime must be
            // non-null for the !! below.
            text = bean?.createTime.toString()

            var time=bean?.createTime
            text=formatDateTime(time!!)
        }
        findViewById<TextView>(R.id.views)?.apply {

            text = "${bean?.views.toString()}浏览"
        }


        val teamGroup = bean?.teamNumber
        val teamView = findViewById<TextView>(R.id.teamGrop)
        // Team sizes 1 to 4 map to the group string array at index teamGroup - 1, so 3 picks index
        // 2. Null, 0 (the preview default) or anything above 4 falls back to the literal text.
        if (teamGroup != null && teamGroup >=1 && teamGroup <= 4) {
            teamView?.text = resources.getStringArray(R.array.group)[teamGroup - 1]
        }
        else
            teamView?.text="未知"

        // The badge shows only when invest equals 1.
        findViewById<ImageView>(R.id.isTou)?.visibility = if (bean?.invest == 1) View.VISIBLE else View.GONE

        // only the publisher sees the "more" menu
        moreView?.visibility = if (bean?.userId?.toString() == Constants.CURRENT_USER?.id) View.VISIBLE else View.INVISIBLE


        updateStatusView()

    }

    /**
     * A null bean is stored, but nothing is rebound in that case.
     */
    override fun setOpenDetail(bean: OpenBean?) {
        this.bean = bean

        if (bean != null) {

            bindDetail()
        }

    }

    /**
     * Collects each image's url in order; null data yields an empty banner.
     */
    override fun setImages(data: List<OpenImages>?) {
        var imageUrls = ArrayList<String>()
        data?.forEach {

            imageUrls.add(it.url)

        }

        bannner?.setPages(LocalImageHolderFactory,imageUrls)
        ?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(position: Int) {

                // The viewer gets the whole url list plus the tapped position, so it opens on the
                // same picture.
                startActivity(Intent(applicationContext, PhotoWallsActivity::class.java).putExtra("list", imageUrls).putExtra("index", position))
            }
        })
        ?.setPageIndicator(intArrayOf(R.drawable.shape_crile_normal, R.drawable.shape_crile_fous))?.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
    }


    /**
     * On code "1000" (the success path), the comment list reloads from its first page so the new
     * comment appears. Any other code only shows the server message.
     */
    override fun onRequestResult(result: HttpResult<Any>) {
        if (result.code.equals("1000")){
        showToast(R.string.public_sucess)
            commendList?.loadFirstPage()
        }
        else
            result.message?.let { Toast.makeText(AppApplication.INSTANCE, it, Toast.LENGTH_SHORT).show() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Because hasExtra is checked first, the default of 1 never decides the mode; only an
        // explicit showType of 1 selects the local preview.
        if (intent.hasExtra("showType") && intent.getIntExtra("showType", 1) == 1) {
            moreView?.visibility = View.INVISIBLE

            // The preview bean has status 1, so updateStatusView shows the result message instead
            // of experts and comments, and all counters start at 0.
            bean= OpenBean().apply {

                status = 1
                expert = 0
                invest = 0
                goodCount = 0
                views = 0
                commentCount = 0

            }

            bean?.apply {

                createTime = System.currentTimeMillis()
                name = intent?.getStringExtra("projectName")
                realName = intent?.getStringExtra("realName")
                schoolName = intent?.getStringExtra("schoolName")
                teamNumber = intent.getIntExtra("groupCount", 0)
                content = intent.getStringExtra("projectContent")
            }


            // The caller must supply "images" as a string ArrayList; the non-null cast throws if
            // the extra is absent.
            val images = intent.getSerializableExtra("images") as ArrayList<String>


            //设置banner
            val layoutParams = RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            // The banner spans the screen width at half that height; for example, a
            // 1080-pixel-wide screen gives 540 pixels.
            layoutParams.width = getScreenWH()[0]
            layoutParams.height = layoutParams.width / 2
            bannner?.layoutParams = layoutParams

            bannner?.setPages(LocalImageHolderCreator,images)
                    ?.setOnItemClickListener(object : OnItemClickListener {
                        override fun onItemClick(position: Int) {
                            startActivity(Intent(applicationContext, PhotoWallsActivity::class.java).putExtra("list", images).putExtra("index", position))
                        }
                    })?.setPageIndicator(intArrayOf(R.drawable.shape_crile_normal, R.drawable.shape_crile_fous))?.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)


            // Preview mode binds straight from the local bean and makes no presenter request.
            bindDetail()

        } else {
            // bindDetail later overrides this, leaving the button visible only when the signed-in
            // user's id matches the project's userId.
            moreView?.visibility = View.VISIBLE
            presenter.loadProject(intent.getStringExtra("id"))
        }

        // The title bar is pushed down by the status bar height, because the next call makes the
        // status bar transparent over the content.
        var params = RelativeLayout.LayoutParams(findViewById<RelativeLayout>(R.id.layoutTitle).layoutParams)
        params.topMargin = PhoneUtil.getStatusHeight()
        findViewById<RelativeLayout>(R.id.layoutTitle).layoutParams = params

        StatusBarUtil.setTransparentForImageView(this, null)
    }

    override fun onPause() {
        super.onPause()
        // Auto-turning stops while the page is paused and restarts with an 8000 ms interval in
        // onStart and onResume.
        bannner?.stopTurning()
    }

    override fun onResume() {
        super.onResume()
        bannner?.startTurning(8000)
    }

    override fun onStart() {
        super.onStart()
        bannner?.startTurning(8000)
    }

}
