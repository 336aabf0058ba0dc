/*
 * Screen that shows an agreement text together with a native ad. onCreate chooses an agreement key
 * from the "type" extra and asks the presenter to load it, and setAgreement writes the resulting
 * text into the agreement view. It also requests native ads. The first ad received is stored in
 * nativeAd, filled into the native_container views and registered on container. onDestroy then
 * releases it.
 */
package com.prilelor.ui.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.androidquery.AQuery
import com.prilelor.R
import com.prilelor.ui.contract.AgreementCantract
import com.prilelor.ui.presenter.AgreementPresenter
import com.prilelor.utils.Logcat
import com.dralarix.fusionsdk.FusionAdSDK
import com.dralarix.fusionsdk.ads.nativ.NativeAd
import com.dralarix.fusionsdk.ads.nativ.NativeAdListener
import com.dralarix.fusionsdk.model.AdCode
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn

@Layout(R.layout.activity_native)
class NativeActivity: BaseMvpActivity1<AgreementCantract.View, AgreementPresenter>(), AgreementCantract.View {

    @ViewIn(R.id.activity_native_container)
    lateinit var container: FrameLayout

    /**
     * Created in onCreate before the ad request, and used by bindAdViews to load the ad's images.
     */
    var aQuery: AQuery? = null

    var nativeAd: NativeAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCustomTitle(intent.getStringExtra("title"))
        val type = intent.getIntExtra("type", 1)
        // A missing extra defaults to 1, which selects "app$help" (the backslash keeps $help from
        // being read as a template); any other value selects "serviceTerms".
        val key = if(type == 1) "app\$help" else "serviceTerms"
        presenter?.loadAgreement(key)
        aQuery = AQuery(this)
        loadNativeAd()
    }

    fun loadNativeAd() {
        FusionAdSDK.loadNativeAd(this, AdCode.Builder().setCodeId("97708469016068096").build(), object: NativeAdListener {
            override fun onAdLoaded(ad: NativeAd?) {
                Logcat.log("信息流\nonAdShow")
            }

            override fun onAdClicked(ad: NativeAd?, v: View?) {
                Logcat.log("信息流\nonAdClicked")
            }

            override fun onNativeAdLoad(ads: List<NativeAd>) {
                Logcat.log("信息流\nonNativeAdLoad")
                // Only the first ad is kept and shown, and ads[0] is read directly, so the list
                // must contain at least one ad.
                this@NativeActivity.nativeAd = ads[0]
                bindAdViews(ads[0] )
            }

            //bindData-绑定数据
            fun bindAdViews(ad: NativeAd) {
                val adLayout = findViewById<ViewGroup>(R.id.native_container);
                val tvTitle = adLayout.findViewById<TextView>(R.id.title);
                val tvDesc = adLayout.findViewById<TextView>(R.id.desc);
                val vIcon = adLayout.findViewById<ImageView>(R.id.icon)
                // AQuery loads the URL into the view with memory caching off and file caching on.
                aQuery?.id(vIcon)?.image(ad.iconUrl, false, true)
                val vImage = adLayout.findViewById<ImageView>(R.id.image)
                aQuery?.id(vImage)?.image(ad.imageUrl, false, true)

                tvTitle.text = ad.title
                tvDesc.text = ad.desc
                //view渲染广告，注册view及监听
                ad.registerView(container, adLayout)
            }

            override fun onError(type: Int, code: Int, msg: String) {
                Logcat.log("信息流\nonError(type:$type,code:$code,msg:$msg)")
            }

        })
    }

    override fun setAgreement(data: String) {
        // The nullable lookup leaves the text unset when the layout has no agreement view.
        findViewById<TextView?>(R.id.agreement)?.let { it.text = data }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This is null when no ad ever arrived, in which case nothing is destroyed.
        nativeAd?.destroy()
    }

}
