/*
 * Shows an agreement text page and lets the user load and display FusionAdSDK ads in several
 * formats. onCreate reads the title and type extras and asks the presenter for the matching
 * agreement, which returns through setAgreement. It then sizes the ad containers from the screen
 * width and wires the buttons. The banner, splash, native and native express buttons toggle their
 * container: showing it starts a load, hiding it only hides it. Each load callback destroys the ad
 * held in its field before storing the new one, so at most one ad per stored format is kept for
 * onDestroy to release.
 */
package com.prilelor.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.androidquery.AQuery
import com.prilelor.R
import com.prilelor.ui.contract.AgreementCantract
import com.prilelor.ui.presenter.AgreementPresenter
import com.prilelor.utils.Logcat
import com.prilelor.utils.app.getScreenWH
import com.dralarix.fusionsdk.FusionAdSDK
import com.dralarix.fusionsdk.ads.banner.BannerAd
import com.dralarix.fusionsdk.ads.banner.BannerAdListener
import com.dralarix.fusionsdk.ads.interstitial.InterstitialAd
import com.dralarix.fusionsdk.ads.interstitial.InterstitialAdListener
import com.dralarix.fusionsdk.ads.nativ.NativeAd
import com.dralarix.fusionsdk.ads.nativ.NativeAdListener
import com.dralarix.fusionsdk.ads.nativ.NativeExpressAd
import com.dralarix.fusionsdk.ads.nativ.NativeExpressAdListener
import com.dralarix.fusionsdk.ads.rewardvideo.RewardVideoAd
import com.dralarix.fusionsdk.ads.rewardvideo.RewardVideoAdListener
import com.dralarix.fusionsdk.ads.splash.SplashAd
import com.dralarix.fusionsdk.ads.splash.SplashAdListener
import com.dralarix.fusionsdk.model.AdCode
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn

@Layout(R.layout.activity_onsale)
class OnSaleActivity : BaseMvpActivity1<AgreementCantract.View, AgreementPresenter>(), AgreementCantract.View {
    /**
     * Created in onCreate and used by bindAd to fetch the native ad's icon and image into their
     * ImageViews; it stays null before onCreate runs.
     */
    var aQuery: AQuery? = null

    /**
     * The banner button flips this container between GONE and VISIBLE, and the loaded banner view
     * is placed inside it.
     */
    @ViewIn(R.id.onsale_banner_container)
    var bannerContainer: FrameLayout? = null
    /**
     * Holds the most recently loaded banner; a newer load destroys and replaces it, and onDestroy
     * releases it.
     */
    var bannerAd: BannerAd? = null

    @ViewIn(R.id.onsale_splash_container)
    var splashContainer: FrameLayout? = null
    /**
     * Set when a splash ad loads and shown into splashContainer; a newer load destroys the
     * previous one first.
     */
    var splashAd: SplashAd? = null

    /**
     * Kept only so a later load or onDestroy can release it; it is shown as soon as it loads.
     */
    var interstitialAd: InterstitialAd? = null

    @ViewIn(R.id.onsale_native_container)
    var nativeContainer: FrameLayout? = null
    /**
     * Set by bindAd from the first ad of each native load; the previous ad is destroyed before the
     * swap.
     */
    var nativeAd: NativeAd? = null

    @ViewIn(R.id.onsale_native_express_container)
    var nativeExpressContainer: FrameLayout? = null
    /**
     * Holds the first ad of the latest express load, which is rendered and whose view is later
     * added to nativeExpressContainer.
     */
    var nativeExpressAd: NativeExpressAd? = null


    // 页面缓存
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Looks up a view once and keeps it in viewCache, creating the map on the first call. A found
     * view is returned from the map on later calls without another findViewById. A null result is
     * stored too, but a null entry reads as a miss, so the next call searches again.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }
        var cachedView: View? = viewCache!![id]
        if (cachedView == null) {
            cachedView = findViewById(id)
            viewCache!![id] = cachedView
        }
        return cachedView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title extra may be absent, in which case null is passed on to setCustomTitle.
        val title = intent.getStringExtra("title")
        setCustomTitle(title)
        val type = intent.getIntExtra("type", 1)
        // A missing type extra defaults to 1, so only an explicit value other than 1 selects
        // "serviceTerms". The \$ escape puts a literal dollar sign into the key.
        presenter?.loadAgreement(if(type == 1)"app\$help" else "serviceTerms")
        aQuery = AQuery(this)
        // With a screen width of 1080 the banner box is 1080x540, the splash box 1080x1080, and
        // the native box 1080 wide with content height.
        val bannerLp = LinearLayout.LayoutParams(screenWidth, screenWidth / 2)
        val splashLp = LinearLayout.LayoutParams(screenWidth, screenWidth)
        val nativeLp = LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT)
        val nativeExpressLp = LinearLayout.LayoutParams(screenWidth, screenWidth * 3)
        bannerContainer?.layoutParams = bannerLp
        splashContainer?.layoutParams = splashLp
        nativeContainer?.layoutParams = nativeLp
        nativeExpressContainer?.layoutParams = nativeLp

        // The reward video and interstitial buttons have no toggle: every click starts a new load,
        // and the ad is shown when it arrives.
        findViewById<TextView>(R.id.onsale_show_reward_video).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                loadRewardVideoAd()
            }
        })

        findViewById<TextView>(R.id.onsale_show_interstitial).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                loadInterstitialAd()
            }
        })

        findViewById<TextView>(R.id.onsale_show_banner).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only GONE counts as hidden, so a container in any other visibility state is
                // hidden on click. Each show starts a fresh load, even when a banner is already
                // attached.
                if (bannerContainer?.visibility == View.GONE) {
                    // Clicks arrive on the main thread, where runOnUiThread runs the Runnable at
                    // once, so the container is visible before the load begins.
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            bannerContainer?.visibility = View.VISIBLE
                        }
                    })
                    loadBannerAd()
                } else {
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            bannerContainer?.visibility = View.GONE
                        }
                    })
                }
            }
        })

        // Same toggle as the banner button, applied to the splash container and loadSplashAd.
        findViewById<TextView>(R.id.onsale_show_splash).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (splashContainer?.visibility == View.GONE) {
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            splashContainer?.visibility = View.VISIBLE
                        }
                    })
                    loadSplashAd()
                } else {
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            splashContainer?.visibility = View.GONE
                        }
                    })
                }
            }
        })

        // Same toggle, applied to the native container and loadNativeAd.
        findViewById<TextView>(R.id.onsale_show_native).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (nativeContainer?.visibility == View.GONE) {
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            nativeContainer?.visibility = View.VISIBLE
                        }
                    })
                    loadNativeAd()
                } else {
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            nativeContainer?.visibility = View.GONE
                        }
                    })
                }
            }
        })

        // Same toggle, applied to the express container and loadNativeExpressAd.
        findViewById<TextView>(R.id.onsale_show_native_express).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (nativeExpressContainer?.visibility == View.GONE) {
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            nativeExpressContainer?.visibility = View.VISIBLE
                        }
                    })
                    loadNativeExpressAd()
                } else {
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            nativeExpressContainer?.visibility = View.GONE
                        }
                    })
                }
            }
        })

        // Opens NativeActivity with type 2 and a fixed title; nothing from this page is passed
        // along.
        findViewById<TextView>(R.id.onsale_jump_native).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(
                    Intent(this@OnSaleActivity, NativeActivity::class.java).putExtra("type", 2)
                        .putExtra("title", "信息流展示")
                )
            }
        })
    }

    /**
     * Releases each ad still held in a field. Any field that was never set is null and is skipped
     * by the safe call.
     */
    override fun onDestroy() {
        super.onDestroy()
        bannerAd?.destroy()
        splashAd?.destroy()
        interstitialAd?.destroy()
        nativeAd?.destroy()
        nativeExpressAd?.destroy()
    }

    /**
     * Called back by the presenter with the text requested in onCreate. The cached lookup means
     * only the first call searches the view tree.
     */
    override fun setAgreement(data: String) {
        findCachedView(R.id.agreement)?.let {
            (it as TextView).text = data
        }
    }

    fun loadBannerAd(){
        FusionAdSDK.loadBannerAd(this, AdCode.Builder().setCodeId("YOUR_BANNER_AD_CODE").build(), object :
            BannerAdListener {
            override fun onAdLoaded(ad: BannerAd) {
                Logcat.log("横屏\nonBannerAdLoad")
                // Destroying the old banner before storing the new one keeps a single live banner.
                // The container is then cleared, so only the new bannerView is shown.
                bannerAd?.destroy()
                bannerAd = ad
                bannerContainer?.removeAllViews()
                bannerContainer?.addView(ad.bannerView)
            }

            override fun onError(type: Int, code: Int, msg: String) {
                Logcat.log("横屏\nonError(type:$type,code:$code,msg:$msg)")
            }

            override fun onAdShow() {
                Logcat.log("横屏\nonAdShow")
            }

            override fun onAdClicked(view: View?) {
                Logcat.log("横屏\nonAdClicked")
            }

        })
    }

    fun loadInterstitialAd(){
        FusionAdSDK.loadInterstitialAd(
            this,
            AdCode.Builder().setCodeId("YOUR_INTERSTITIAL_AD_CODE").build(),
            object : InterstitialAdListener {
                override fun onAdLoaded(ad: InterstitialAd) {
                    Logcat.log("插屏\nonInterstitialAdLoad")
                    // The reference is kept so that onDestroy can release it. A later load
                    // destroys it and keeps the newer ad.
                    interstitialAd?.destroy()
                    interstitialAd = ad
                    // The interstitial is shown as soon as it loads, with this activity as its
                    // host.
                    interstitialAd?.show(this@OnSaleActivity)
                }

                override fun onAdClicked() {
                    Logcat.log("")
                }

                override fun onAdShow() {
                    Logcat.log("插屏\nonAdClicked")
                }

                override fun onError(type: Int, code: Int, msg: String) {
                    Logcat.log("插屏\nonError(type:$type,code:$code,msg:$msg)")
                }

                override fun onAdClosed() {
                    Logcat.log("插屏\nonAdClosed")
                }
            }
        )
    }

    fun loadNativeAd(){
        FusionAdSDK.loadNativeAd(
            this,
            AdCode.Builder().setCodeId("YOUR_NATIVE_AD_CODE").build(),
            object : NativeAdListener {
                override fun onNativeAdLoad(ads: MutableList<out NativeAd>) {
                    Logcat.log("信息流\nonNativeAdLoad")
                    // Only the first ad of the delivered list is bound; any others are neither
                    // stored nor destroyed.
                    bindAd(ads[0])
                }

                override fun onAdClicked(ad: NativeAd?, view: View?) {
                    Logcat.log("信息流\nonAdClicked")
                }

                override fun onAdLoaded(ad: NativeAd?) {
                    Logcat.log("信息流\nonAdShow")
                }

                override fun onError(type: Int, code: Int, msg: String) {
                    Logcat.log("信息流\nonError(type:$type,code:$code,msg:$msg)")
                }

                // Frees the previously bound native ad, then fills the title, description, icon
                // and image views from the new ad. It ends by registering the views with the ad.
                fun bindAd(ad: NativeAd) {
                    nativeAd?.destroy()
                    nativeAd = ad
                    var container = findViewById<View>(R.id.native_container) as ViewGroup
                    var title = container.findViewById<View>(R.id.title) as TextView
                    var desc = container.findViewById<View>(R.id.desc) as TextView
                    var icon = container.findViewById<View>(R.id.icon) as ImageView

                    // AQuery loads the URL into the ImageView with memory caching off and file
                    // caching on; the same call is used for the main image below.
                    aQuery?.id(icon)?.image(ad.iconUrl, false, true)
                    var image = container.findViewById<View>(R.id.image) as ImageView
                    aQuery?.id(image)?.image(ad.imageUrl, false, true)

                    title.text = ad.title
                    desc.text = ad.desc
                    // Registration comes after the text and images are set, so the ad is tied to
                    // an already filled layout.
                    ad.registerView(nativeContainer, container)
                }
            }
        )
    }

    fun loadNativeExpressAd(){
        FusionAdSDK.loadNativeExpressAd(
            this,
            AdCode.Builder().setCodeId("YOUR_NATIVE_AD_CODE").build(),
            object : NativeExpressAdListener {
                override fun onNativeExpressAdLoad(ads: MutableList<out NativeExpressAd>) {
                    // The first express ad replaces and destroys the previous one and is rendered
                    // here. Its view is added to the container later, in onAdLoaded.
                    nativeExpressAd?.destroy()
                    nativeExpressAd = ads[0]
                    nativeExpressAd?.render()
                    Logcat.log("ads = ${ads.size}")
                }

                override fun onAdShow(ad: NativeExpressAd?) {
                    Logcat.log("")
                }

                override fun onAdClosed(ad: NativeExpressAd?) {
                    Logcat.log("")
                }

                override fun onAdLoaded(ad: NativeExpressAd) {
                    Logcat.log("")
                    // Clearing the container first keeps only the most recent express view
                    // visible.
                    nativeExpressContainer?.removeAllViews()
                    nativeExpressContainer?.addView(ad.nativeExpressView)
                }

                override fun onAdClicked(ad: NativeExpressAd?, view: View?) {
                    Logcat.log("")
                }

                override fun onError(type: Int, code: Int, msg: String) {
                    Logcat.log("")
                }
            }
        )
    }

    fun loadRewardVideoAd(){
        FusionAdSDK.loadRewardVideoAd(
            this,
            AdCode.Builder().setCodeId("YOUR_REWARD_VIDEO_AD_CODE").build(),
            object : RewardVideoAdListener {
                override fun onAdLoaded(ad: RewardVideoAd) {
                    Logcat.log("激励视频\nonRewardVideoAdLoad")
                    // The reward video is shown right after it loads and is not stored in any
                    // field.
                    ad.show(this@OnSaleActivity)
                }

                override fun onAdClicked() {
                    Logcat.log("激励视频\nonAdClicked")
                }

                override fun onAdShow() {
                    Logcat.log("激励视频\nonAdShow")
                }

                override fun onReward() {
                    Logcat.log("激励视频\nonReward")
                }

                override fun onVideoComplete() {
                    Logcat.log("激励视频\nonVideoComplete")
                }

                override fun onError(type: Int, code: Int, msg: String) {
                    Logcat.log("激励视频\nonError(type:$type,code:$code,msg:$msg)")
                }

                override fun onVideoError() {
                    Logcat.log("激励视频\nonVideoError")
                }

                override fun onRewardVideoCached() {
                    Logcat.log("激励视频\nonRewardVideoCached")
                }

                override fun onAdClosed() {
                    Logcat.log("激励视频\nonAdClosed")
                }
            }
        )
    }

    fun loadSplashAd(){
        FusionAdSDK.loadSplashAd(
            this,
            AdCode.Builder().setCodeId("YOUR_SPLASH_AD_CODE").build(),
            object : SplashAdListener {
                override fun onAdLoaded(ad: SplashAd) {
                    Logcat.log("开屏\nonSplashAdCreated")
                    splashAd?.destroy()
                    splashAd = ad
                    // The splash ad draws into splashContainer, which the splash button made
                    // visible before the load started.
                    splashAd?.show(splashContainer)
                }

                override fun onAdClicked() {
                    Logcat.log("开屏\nonAdClicked")
                }

                override fun onAdShow() {
                    Logcat.log("开屏\nonAdShow")
                }

                override fun onAdClosed() {
                    Logcat.log("开屏\nonAdClosed")
                }

                override fun onAdTimeout() {
                    Logcat.log("开屏\nonSplashAdLoad")
                }

                override fun onError(type: Int, code: Int, msg: String) {
                    Logcat.log("开屏\nonError(type:$type,code:$code,msg:$msg)")
                }
            }
        )
    }

    /**
     * Both values are computed while the activity is constructed, before onCreate sizes the
     * containers. Each one calls getScreenWH separately and takes index 0 as the width and index 1
     * as the height.
     */
    val screenWidth: Int  = getScreenWH().get(0)
    val screenHeight: Int  = getScreenWH().get(1)
}
