/*
 * Runs the launch screen: on first start it shows a privacy dialog, and once consent exists it
 * initializes the app and, after a short timer, either asks the presenter for a splash ad or moves
 * straight on. The presenter answers through onAdLoaded, which shows the first ad's image, starts
 * a skip countdown and reports the ad's pm URLs. An empty, failed or null response goes directly
 * to jumpToMain. Touch and click handlers fill the shared trackParams map with macro values used
 * when reporting URLs and when handing a click to handleAdClick. jumpToMain picks the guide or
 * main screen and finishes this activity, while the lifecycle callbacks pause and resume the
 * countdown.
 */
package com.prilelor.ui.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.prilelor.AppApplication
import com.prilelor.InitializeService
import com.prilelor.R
import com.prilelor.constants.Constants
import com.prilelor.model.dto.AdDto
import com.prilelor.model.dto.SspAdDto
import com.prilelor.ui.contract.SplashCantract
import com.prilelor.ui.listener.handleAdClick
import com.prilelor.ui.listener.reportUrlsWithMacros
import com.prilelor.ui.presenter.SplashPresenter
import com.prilelor.utils.ImageLoader
import com.prilelor.utils.Logcat
import com.prilelor.utils.app.getScreenWH
import com.prilelor.utils.app.getVersionName
import com.prilelor.utils.data.Preferences

import `in`.xiandan.countdowntimer.CountDownTimerSupport
import `in`.xiandan.countdowntimer.OnCountDownTimerListener

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.tormevel.base.http.HttpResult

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

import java.util.HashMap
import java.util.concurrent.TimeUnit

class SplashActivity : BaseMvpActivity1<SplashCantract.View, SplashPresenter>(),
    SplashCantract.View, EasyPermissions.PermissionCallbacks {

    /**
     * Covers the ad area until 1200 ms after an ad is accepted, then is hidden.
     */
    private lateinit var backgroundImage: ImageView
    /**
     * Shows the bundled sp drawable from onCreate, and the ad image once onAdLoaded has an ad.
     */
    private lateinit var imageView: ImageView
    private lateinit var skipTextView: TextView
    /**
     * Set only when onAdLoaded receives a non-empty ad list; ImageClickListener ignores clicks
     * while it is null.
     */
    var adDto: AdDto? = null
    /**
     * Created only inside the delayed coroutine in onAdLoaded, so it stays null on every path
     * without an ad; the lifecycle and skip handlers check for null before using it.
     */
    var mTimer: CountDownTimerSupport? = null
    /**
     * Shared macro map keyed by placeholder names; it is written by init, onCreate, the touch
     * listener and ImageClickListener, and read by reportUrlsWithMacros and handleAdClick.
     */
    private val trackParams = HashMap<String, String>()
    private val skipSeconds = 5

    /**
     * Runs before onCreate, so every coordinate and size macro has the value -999 until a touch or
     * click replaces it, and __TS__ holds construction time until a click updates it.
     */
    init {
        trackParams["__TS__"] = System.currentTimeMillis().toString()
        trackParams["__WIDTH__"] = "-999"
        trackParams["__HEIGHT__"] = "-999"
        trackParams["__DOWN_X__"] = "-999"
        trackParams["__DOWN_Y__"] = "-999"
        trackParams["__UP_X__"] = "-999"
        trackParams["__UP_Y__"] = "-999"
    }


    /**
     * Only a status-0 response with at least one ad keeps the user here; a null result, null data,
     * an empty ad list or any other status ends in jumpToMain.
     */
    override fun onAdLoaded(result: HttpResult<SspAdDto>?) {
        val TAG = "\t0606\tdealData:"
        Logcat.logWithDefaultTag(TAG)
        val sspAdDto = result?.data
        var errorMessage = ""
        when {
            sspAdDto != null ->
                if (sspAdDto.status == 0) {  // 正常返回数据
                    if (sspAdDto.ads == null || sspAdDto.ads!!.isEmpty()) {
                        Logcat.logWithDefaultTag("sspAdDto.ads是空，即没有广告数据")
                        jumpToMain()
                    } else {
                        // Only the first ad is used; any further entries are ignored.
                        val adDto = sspAdDto.ads!![0]
                        Logcat.logWithDefaultTag("dealData: adDto.image = \n${adDto.image}")
                        this.adDto = adDto

                        // 显示相关信息
                        if (adDto.add_logo != null) {
                            if (adDto.add_logo == 1) {
                                (backgroundImage.parent as ConstraintLayout)
                                    .findViewById<ImageView>(R.id.splash_logo).visibility =
                                    View.VISIBLE
                            }
                        }
                        // The label shows the full skipSeconds at once, although the countdown
                        // only starts 1200 ms later.
                        skipTextView.visibility = View.VISIBLE
                        skipTextView.text =
                            resources.getString(R.string.skip) + "(" + skipSeconds + " s)"

                        val height = resources.displayMetrics.heightPixels
                        val width = resources.displayMetrics.widthPixels

                        // 根据屏幕尺寸决定加载的广告图片
                        val loadImageUrl = if (height / width < 2) {
                            adDto.image
                        } else {
                            adDto.fullimage
                        }

                        // 加载图片
                        try {
                            // R.drawable.sp is the error fallback, and a loader exception is only
                            // printed so the countdown still starts.
                            ImageLoader.with(this@SplashActivity).error(R.drawable.sp).loadUrl(loadImageUrl, imageView)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        // imageView显示图片
                        imageView.visibility = View.VISIBLE

                        // Runs on the main thread after 1200 ms; the isFinishing check stops a
                        // timer and the pm reports from starting after the user has skipped or
                        // left.
                        GlobalScope.launch(Dispatchers.Main) {
                            delay(1200)
                            if (isFinishing) return@launch
                            backgroundImage.visibility = View.GONE
                            // 5000 ms total with 1000 ms ticks; onTick shows whole seconds, so
                            // 3999 ms remaining is shown as 3.
                            mTimer = CountDownTimerSupport(skipSeconds * 1000L, 1000)
                            mTimer!!.setOnCountDownTimerListener(object : OnCountDownTimerListener {
                                // When the countdown runs out, the app navigates onward without
                                // any user action.
                                override fun onFinish() {
                                    skipTextView.visibility = View.GONE
                                    jumpToMain()
                                }

                                override fun onCancel() {}
                                override fun onTick(millisUntilFinished: Long) {
                                    skipTextView.text =
                                        resources.getString(R.string.skip) + "(" + millisUntilFinished / 1000 + "s)"
                                }
                            })
                            mTimer!!.start()

                            // 调用pm列表，开始流程
                            if (adDto.pm != null && adDto.pm!!.isNotEmpty()) {
                                // Reports the impression URLs in the background, passing the live
                                // trackParams map rather than a copy, so its values are whatever
                                // the macros hold at send time.
                                GlobalScope.launch {
                                    reportUrlsWithMacros(adDto.pm, trackParams = trackParams)
                                }
                            }
                        }

                    }
                } else {  // SSP错误原因
                    // The message is only logged; every non-zero status takes the same path to
                    // jumpToMain.
                    errorMessage = when (sspAdDto.status) {
                        1 -> "请传递正确的 query data"
                        2 -> "填写广告位 ID"
                        3 -> "检查广告位 ID"
                        4 -> "填写 ot 参数"
                        5 -> "参考 ot 参数逻辑"
                        6 -> "填写 devt 参数"
                        7 -> "参考 devt 参数逻辑"
                        9, 10, 11, 12 -> "填写正确的 ipv4"
                        8 -> "1. 检查广告位 id 是否和 ssp 平 台设置一致 2. 检查 ot 是否和 ssp 平台设 置一致 3. 检查 devt 是否和 ssp 平台 设置一致"
                        13 -> "参考 i 参数逻辑 禁止使用 127.*.*.*"
                        14 -> "填写 ua"
                        15 -> "填写 ca"
                        16 -> "参考 ca 参数逻辑"
                        17 -> "填写 ct"
                        18 -> "参考 ct 参数逻辑"
                        19 -> "填写 ov"
                        20 -> "填写 bd"
                        21 -> "填写 model"
                        22 -> "检查 idfa 不能为空且长度为 36"
                        23 -> "imei, imei_md5,oaid 至少填 写一个"
                        24 -> "填写 pgn"
                        25 -> "填写 v(目前为 1.2)"
                        26 -> "填写 w，h 参数"
                        27 -> "请按文档提供的取值填写"
                        28 -> "填写正确格式的 ov 参数"
                        29 -> "填写原始 webwiew UA，拼接 时做 urlencode"
                        else -> "其它文档未标注的错误原因"
                    }
                    Logcat.logWithDefaultTag("dealData: errorMessage = $errorMessage")
                    jumpToMain()
                }

            else -> {
                Logcat.logWithDefaultTag("enter main")
                jumpToMain()
            }
        }

    }


    /**
     * Called from onCreate when consent is already stored, or from the dialog's confirm button; it
     * initializes the app and starts InitializeService before deciding whether to request an ad.
     */
    fun loadSplashAd() {
        // 应用初始化
        (application as AppApplication).init()
        startService(Intent(this, InitializeService::class.java).setAction("com.prilelor.init.app"))

        // 请求广告流程,根据开关判定是发起请求，还是直接进入欢迎页
        if (Preferences.instance.getBoolean("TYPE_5", false) &&
            !TextUtils.isEmpty(Preferences.instance.getString2("SSP_INDEX_SPLASH", ""))
        ) {
            // After 1 s, the presenter is asked for the ad slot stored under SSP_INDEX_SPLASH, and
            // its reply arrives in onAdLoaded; the isFinishing check skips the request if the
            // activity is already closing.
            Observable.timer(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io()) // 指定 subscribe() 发生在 IO 线程
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Action1<Long?> {
                    override fun call(t: Long?) {
                        if (isFinishing) return
                        presenter.loadAd(Preferences.instance.getString2("SSP_INDEX_SPLASH", ""))

                    }
                })


        } else {
            // Without both the TYPE_5 flag and a non-empty SSP_INDEX_SPLASH, the screen waits 2 s
            // and then moves on.
            Observable.timer(2, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io()) // 指定 subscribe() 发生在 IO 线程
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Action1<Long?> {
                    override fun call(t: Long?) {

                        if (isFinishing) return
                        jumpToMain()
                    }
                })
        }
    }

    /**
     * The flag key includes the version name, so a false or missing flag for the current version
     * opens WelcomeGuideActivity instead of Main2Activity; both branches finish this activity.
     */
    private fun jumpToMain() {
        if (!Preferences.instance.getBoolean("openApp" + getVersionName(applicationContext), false)) {
            startActivity(Intent(applicationContext, WelcomeGuideActivity::class.java))
            finish()
        } else {
            startActivity(Intent(applicationContext, Main2Activity::class.java))
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
         val splashView = View.inflate(this, R.layout.activity_splash_test, null)
        setContentView(splashView)
        backgroundImage = splashView.findViewById(R.id.splash_bg)
        imageView = splashView.findViewById(R.id.image)

        skipTextView = splashView.findViewById(R.id.tv_skip)

        // Scales the placeholder image to the screen size, with a 0.4 thumbnail shown first.
        val screenSize = getScreenWH()
        try {
            ImageLoader.with(this@SplashActivity).overrideSize(screenSize[0], screenSize[1])
                .withThumbnail(0.4f).loadResource(R.drawable.sp, imageView)
        } catch (e: Exception) {
            e.printStackTrace()
        }


        imageView.setOnClickListener(ImageClickListener(this))

        // 按下时记录down坐标的宏，抬起时记录up坐标的宏
        imageView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event!!.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        // 点击
                        trackParams["__DOWN_X__"] =
                            event.x.toInt().toString()
                        trackParams["__DOWN_Y__"] =
                            event.y.toInt().toString()
                    }
                    MotionEvent.ACTION_UP -> {
                        // 抬起
                        trackParams["__UP_X__"] =
                            event.x.toInt().toString()
                        trackParams["__UP_Y__"] =
                            event.y.toInt().toString()
                    }
                    else -> {
                    }
                }

                return false
            }

        })
        // Before the countdown exists, mTimer is null and the skip button only navigates.
        skipTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // 倒计时在广告图显示后才创建
                mTimer?.stop()
                jumpToMain()
            }
        })



        // params上报参数初始
        val hasAgree = Preferences.instance.getBoolean(Constants.HAS_Agree, false)
        // Request-size macros use the full display size, unlike __WIDTH__ and __HEIGHT__, which
        // ImageClickListener takes from the clicked view.
        trackParams["__REQ_WIDTH__"] = resources.displayMetrics.widthPixels.toString()
        trackParams["__REQ_HEIGHT__"] = resources.displayMetrics.heightPixels.toString()

        // Nothing is initialized or requested until consent is stored; otherwise the dialog's
        // confirm button calls loadSplashAd.
        if (hasAgree) {
            loadSplashAd()
        }  else {
            showPrivacyDialog()

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Releases the image loader's hold on imageView; a failure is only printed.
            ImageLoader.with(this@SplashActivity).clearViews(imageView)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun onPause() {
        super.onPause()
        // Both onPause and onStop pause the countdown, and onResume resumes it, so time spent in
        // the background is not counted.
        if (mTimer != null) {
            mTimer!!.pause()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result so EasyPermissions can call onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onResume() {
        super.onResume()
        if (mTimer != null) {
            mTimer!!.resume()
        }
    }


    override fun onStop() {
        super.onStop()
        if (mTimer != null) {
            mTimer!!.pause()
        }
    }

    fun showPrivacyDialog() {
        // Not cancelable, so only the confirm or refuse buttons close the dialog.
        val builder = AlertDialog.Builder(this, R.style.DialogAlert)
        builder.setCancelable(false)
        val dialog = builder.create()
        val dialogView1 = View.inflate(this, R.layout.dialog_privacy, null)
        dialogView1.findViewById<TextView>(R.id.tip_policy_confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Consent is stored before loadSplashAd, so later launches skip the dialog.
                Preferences.instance.putBoolean2(Constants.HAS_Agree,  true)

                loadSplashAd()
                dialog.dismiss()
            }
        })

        dialogView1.findViewById<TextView>(R.id.tip_policy_refuse).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                dialog.dismiss()
                // Refusing stores HAS_PERMISSION as false and closes the activity without
                // navigating anywhere.
                Preferences.instance.putBoolean2(Constants.HAS_PERMISSION, false)
                finish()
            }
        })
        // 增加点击监听事件
        dialogView1.findViewById<TextView>(R.id.tvView).setOnClickListener {
            startActivity(
                Intent(
                    this@SplashActivity,
                    AgreementActivity::class.java
                ).putExtra("type", 4).putExtra("title", "隐私协议")
            )
        }
        val builder2 = SpannableStringBuilder()
        builder2.append(dialogView1.resources.getString(R.string.tip_policy_content_1)).append("\n").append("\n").append(dialogView1.resources.getString(R.string.tip_policy_content_2))
            .append("\n").append(dialogView1.resources.getString(R.string.tip_policy_content_2_1)).append("\n").append(dialogView1.resources.getString(R.string.tip_policy_content_2_2)).append("\n")
            .append(dialogView1.resources.getString(R.string.tip_policy_content_2_3)).append("\n").append(dialogView1.resources.getString(R.string.tip_policy_content_2_4))
        // A 14 dip size is applied over the whole assembled text, blank lines included.
        val span = AbsoluteSizeSpan(14, true)
        builder2.setSpan(span, 0, builder2.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        val info = dialogView1.findViewById<TextView>(R.id.tip_privacy_content)
        info.text = builder2

        dialog.setView(dialogView1)
        dialog.show()



    }

    /**
     * After initialization, the ad request is made only when both TYPE_5 and TYPE_1 are true, and
     * it uses the fixed slot string 11265 after a 1 s delay; otherwise it navigates at once.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        Logcat.logWithDefaultTag("onPermissionsGranted -> perms = $perms")
        // 应用初始化
        (application as AppApplication).init()

        Preferences.instance.putBoolean2(Constants.HAS_PERMISSION,  true)

        if (Preferences.instance.getBoolean("TYPE_5", false) && Preferences.instance.getBoolean("TYPE_1", false)) {

            Observable.timer(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io()) // 指定 subscribe() 发生在 IO 线程
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Action1<Long?> {
                    override fun call(t: Long?) {

                        presenter.loadAd("11265")
                    }
                })

        } else {
            jumpToMain()
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        Logcat.logWithDefaultTag("onPermissionsDenied\r\nSplashActivity\r\n -> perms = $perms")
        // A settings dialog is offered only for permanently denied permissions; an ordinary denial
        // does nothing further.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this).build().show()
        }
    }

    /**
     * Kept as a nested class so it can reach the activity's adDto and trackParams through the
     * passed instance.
     */
    class ImageClickListener(private val activity: SplashActivity) : View.OnClickListener {
        override fun onClick(v: View) {
            if (activity.adDto != null) {
                // 默认替换宏就是点击image的
                activity.trackParams["__TS__"] = System.currentTimeMillis().toString()
                // The clicked view's size comes from its layout bounds, for example right 1080
                // minus left 0 gives 1080.
                activity.trackParams["__WIDTH__"] = (v.right - v.left).toString()
                activity.trackParams["__HEIGHT__"] = (v.bottom - v.top).toString()
                // A copy is passed, so touches after the click cannot change the macros
                // handleAdClick receives.
                val params = HashMap(activity.trackParams)

                // handleAdClick runs on a background coroutine and receives the activity together
                // with the copied macros.
                GlobalScope.launch {
                    handleAdClick(activity, activity.adDto, params)
                }
            } else {
                Logcat.logWithDefaultTag("adDto = null")
            }


        }
    }

}
