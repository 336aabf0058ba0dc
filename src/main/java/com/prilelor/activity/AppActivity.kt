/*
 * Base activity that AboutUsActivity and AgreementActivity extend, giving them shared setup and
 * teardown. onCreate takes the content view from InjectManager.inject, colours the status bar,
 * sets up the toolbar's back arrow and registers the activity with BaseApplication. onDestroy
 * removes that registration and closes the loading dialog. The subclasses call super.onCreate,
 * then setCustomTitle and requestHttp or requestHttpNo, and subscribe to the returned Observable
 * with mProgressDialog. Swipe-back calls run only while isSlideLeft returns true, and Tracker is
 * told of each onStart and onStop.
 */
package com.prilelor.activity

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.jaeger.library.StatusBarUtil
import com.jude.swipbackhelper.SwipeBackHelper
import com.prilelor.R
import com.prilelor.constants.Constants
import com.prilelor.model.dto.UpgradeSendBean
import com.prilelor.http.HttpManage
import com.prilelor.utils.CommentUtils
import com.prilelor.utils.app.UpdateUtils
import com.prilelor.ui.widget.WeiboDialogUtils
import com.prilelor.utils.getColorById
import com.prilelor.utils.getDrawableById
import org.tormevel.base.BaseApplication
import org.tormevel.base.annotation.InjectManager
import org.tormevel.base.annotation.ViewIn
import org.tormevel.base.utils.CommonUtil
import org.tormevel.track.TrackApplication
import org.tormevel.track.Tracker
import org.tormevel.track.annotation.TrackInjectManager
import rx.Observable

open class AppActivity : AppCompatActivity()
{
    /**
     * 进度条
     */
    open var mProgressDialog: Dialog? = null

    /**
     * Null when InjectManager.inject yields no view; setContentView and the background colour are
     * then skipped here.
     */
    protected var mContentView: View? = null

    @ViewIn(R.id.title)
    private var mTitle: TextView? = null

    /**
     * 文字提交
     */
    @ViewIn(R.id.sumit)
    protected var mSummit: TextView? = null

    /**
     * 图片提交
     */
    @ViewIn(R.id.comment_img)
    private var mSummitImp: ImageView? = null

    /**
     * When this stays null, the toolbar block in onCreate is skipped, leaving no back arrow.
     */
    @ViewIn(R.id.toolbar)
    protected var mToolBar: Toolbar? = null

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        // onPostCreate and onDestroy repeat this isSlideLeft check, so the helper calls stay
        // paired only if a subclass returns the same answer each time.
        if (isSlideLeft())
            SwipeBackHelper.onCreate(this)

        mContentView = InjectManager.inject(this, this)

        if (null != mContentView)
        {
            mContentView?.setBackgroundColor(getColorById(R.color.color_light_gray))
            setContentView(mContentView)
        }

        // 设置状态颜色
        setStatusBar()

        // 设置toolbar
        if (!(mToolBar == null))
        {
            // The toolbar's own title is cleared before setSupportActionBar; visible titles go
            // through mTitle via setCustomTitle.
            mToolBar!!.title =""
            setSupportActionBar(mToolBar)
            // mutate keeps the tint from reaching other users of the same drawable.
            val actionView = androidx.core.graphics.drawable.DrawableCompat.wrap(getDrawableById(R.mipmap.btn_back)).mutate()
            androidx.core.graphics.drawable.DrawableCompat.setTintList(actionView, android.content.res.ColorStateList.valueOf(Color.WHITE))
            mToolBar!!.navigationIcon = actionView
            mToolBar!!.setNavigationOnClickListener()
            {
                finish()
            }
        }

        ((application) as BaseApplication).addActivity(this)
        // Runs after the content view is set, and receives null when inject gave no view.
        TrackInjectManager.injectTrack(this, mContentView)
    }

    override fun onPostCreate(savedInstanceState: Bundle?)
    {
        super.onPostCreate(savedInstanceState)

        if (isSlideLeft())
            SwipeBackHelper.onPostCreate(this)
    }

    /**
     * 是否有左滑功能，有子类重写此方法控制
     * @return 是否使用左滑
     */
    open fun isSlideLeft(): Boolean
    {
        return true
    }

    /**
     * 设置顶部状态栏颜色
     */
    open fun setStatusBar()
    {
        val color = resources.getColor(R.color.colorPrimary)
        StatusBarUtil.setColor(this, color)
    }

    /**
     * 设置自定义标题
     * @param title 标题
     */
    fun setCustomTitle(title: String)
    {
        mTitle?.text = title
    }

    /**
     * 设置自定义标题
     * @param res 标题资源
     */
    fun setCustomTitle(@StringRes res: Int)
    {
        mTitle?.setText(res)
    }

    /**
     * 显示文字提交并且设置提交文字
     * @param submit 提交文字信息
     */
    fun setShowSubmit(submit: String?)
    {
        // Only an exact empty string hides the text button, so " " still shows it. The image
        // button is hidden either way, so after this call at most the text button is visible.
        mSummit?.visibility = if ("" == submit) View.GONE else View.VISIBLE
        mSummit?.text = submit!!
        mSummitImp?.visibility = View.GONE
    }

    /**
     * 显示提交图片并设置图片
     * @param submit 图片资源
     */
    fun setShowImpSummit(submit: Drawable)
    {
        // The reverse of setShowSubmit: the text button is hidden and the image button is shown
        // with the given drawable.
        mSummit?.visibility = View.GONE
        mSummitImp?.visibility = View.VISIBLE
        mSummitImp?.setImageDrawable(submit)
    }

    /**
     * 更新需要传给服务器的内容
     * @param showToast 确定是否是手动进行升级检查的
     */
    fun checkUpdate(showToast: Boolean)
    {
        val versionCode = CommonUtil.getVersionCode(this)
        val upgradeSendBean = UpgradeSendBean()
        val trackApplication = TrackApplication.INSTANCE
        upgradeSendBean.appkey = trackApplication!!.appKey()
        upgradeSendBean.versionCode = versionCode
        upgradeSendBean.packageName = packageName
        // The channel defaults to school-0 and, when a user is stored, becomes school- plus that
        // user's schoolId, e.g. schoolId 12 gives school-12.
        upgradeSendBean.channel = "school-0"
        val currentUser = Constants.CURRENT_USER
        if (null != currentUser)
            upgradeSendBean.channel = "school-" + Constants.CURRENT_USER?.schoolId

        upgradeSendBean.osVersion =  Build.VERSION.SDK_INT
        UpdateUtils(this).checkUpdate(showToast, upgradeSendBean)
    }

    override fun onDestroy()
    {
        ((application) as BaseApplication).removeActivity(this)
        if (isSlideLeft())
            SwipeBackHelper.onDestroy(this)
        // The loading dialog is closed before super.onDestroy so it does not outlive the
        // activity's window.
        dismissProgress()
        CommentUtils.fixInputMethodManagerLeak(this)
        System.gc()
        super.onDestroy()
    }

    override fun onStart()
    {
        super.onStart()
        // Paired with the Tracker onStop call below, so every start and stop of the activity is
        // reported.
        Tracker.getInstance(applicationContext).onStart()
    }

    override fun onStop()
    {
        super.onStop()
        Tracker.getInstance(applicationContext).onStop()
    }

    /**
     * 显示进度条
     */
    fun showProgress(msg: String = "加载中…")
    {
        // The dialog is built once, with the first msg. Later calls reuse it, so showProgress("A")
        // then showProgress("B") never passes "B" on. Because dismissProgress leaves the field
        // set, the same dialog is shown again.
        if (mProgressDialog == null)
            mProgressDialog = WeiboDialogUtils.createLoadingDialog(this, msg)
        if (!mProgressDialog!!.isShowing)
            mProgressDialog?.show()
    }

    /**
     * 消除进度条
     */
    fun dismissProgress()
    {
        WeiboDialogUtils.closeDialog(mProgressDialog)
    }

    /**
     * @param clazz         服务器接口类
     * @param methodName    接口类中的方法名
     * @param paramClasses  访问该方法所需要的参数类型
     * @param params        访问该方法所需要的参数内容
     * @return              访问服务器后返回的Observable
     */
    fun requestHttp(clazz: Class<*>, methodName: String, paramClasses: Array<Class<*>>, params: Array<Any>): Any
    {
        // Opens the loading dialog, then makes the same call as requestHttpNo; the subclasses here
        // hand mProgressDialog to HttpResultCall.
        showProgress()
        return requestHttpNo(clazz, methodName, paramClasses, params)
    }

    /**
     * @param clazz         服务器接口类
     * @param methodName    接口类中的方法名
     * @param paramClasses  访问该方法所需要的参数类型
     * @param params        访问该方法所需要的参数内容
     * @return              访问服务器后返回的Observable
     */
    fun requestHttpNo(clazz: Class<*>, methodName: String, paramClasses: Array<Class<*>>, params: Array<Any>): Any
    {
        // The result is cast to Observable, so a callApi result of any other type throws here;
        // callers cast it again to a typed Observable.
        return HttpManage.callApi(clazz, methodName, paramClasses, params) as Observable<*>
    }

    /**
     * 内存告急
     * @param level
     */
    override fun onTrimMemory(level: Int)
    {
        super.onTrimMemory(level)
        // Glide's memory caches are trimmed at the same level the system reports.
        Glide.get(this).onTrimMemory(level)
    }

    /**
     * 内存告急
     */
    override fun onLowMemory()
    {
        super.onLowMemory()
        Glide.get(this).onLowMemory()
    }
}
