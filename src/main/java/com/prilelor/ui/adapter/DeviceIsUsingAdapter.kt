/*
 * Binds laundry-device rows for a RecyclerView and handles calls to the vendor and restarts of
 * orders. When useType is 4, bindView writes the remaining time each minute through an Rx
 * interval, shows a start status with a restart button, and shows an ad banner on the first row
 * when an AdDto was given. The holder's timer subscription is shared by bindView and
 * onViewRecycled, which cancel it before the row is reused. The banner's touch listener puts the
 * DOWN and UP coordinates into adParams, and the click handler that runs afterwards adds size and
 * time and reports a copy.
 */
package com.prilelor.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.TextAppearanceSpan
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.prilelor.AppApplication
import com.prilelor.R
import com.prilelor.model.dto.AdDto
import com.prilelor.model.dto.LaundryBean
import com.prilelor.ui.activity.BaseMvpActivity1
import com.prilelor.ui.activity.checkRecommendedOrder
import com.prilelor.ui.activity.getNormalIconRes
import com.prilelor.ui.listener.handleAdClick
import com.prilelor.utils.CommentUtils
import com.prilelor.utils.Logcat
import com.prilelor.utils.getColorById
import com.prilelor.utils.getDrawableById
import com.prilelor.utils.sp2px

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.ui.widget.adapter.HolderAdapter

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

@Layout(R.layout.adapter_use)
@SuppressLint("NonConstantResourceId")
class DeviceIsUsingAdapter : HolderAdapter<LaundryBean> {
    /**
     * Start-failure flag. The first constructor sets it to false and the second overwrites it with
     * its argument, which bindView unwraps with !!.
     */
    private var starting: Boolean? = null
    /**
     * The value 4 selects countdowns, start status, the ad banner and restart through
     * checkRecommendedOrder. Any other value makes a row click dial the vendor.
     */
    private var useType: Int = 0
    val context: Context
    /**
     * Only read through indexOf, which uses LaundryBean equality. A bean at index 1 or later
     * counts as failed, while index 0 or absence (-1) does not.
     */
    private var pinnedItems: List<LaundryBean>? = null
    private var adDto: AdDto? = null
    /**
     * Report parameters, mutated in place by the touch listener and the click handler of the row
     * at position 0.
     */
    private var adParams: HashMap<String, String>? = null

    constructor(context: Context, data: List<LaundryBean>, useType: Int) : super(context, data) {

        this.context = context
        this.starting = false
        this.useType = useType

        // With useType 4 the adapter's context must be a BaseMvpActivity1, because the click casts
        // mContext to it.
        setOnItemClickListener(object : HolderAdapter.OnItemClickListener<LaundryBean> {
            override fun onItemClick(view: View, bean: LaundryBean, position: Int) {
                if (useType != 4) {
                    dialVendor(bean)
                } else {
                    checkRecommendedOrder(
                        mContext as BaseMvpActivity1<*, *>,
                        bean,
                        0
                    )
                }
            }
        })
        Logcat.d("DeviceIsUsingAdapter --> init --> useType = ${useType}")
    }

    /**
     * Delegates first, so the item click listener is already registered before the optional fields
     * replace their defaults.
     */
    constructor(
        context: Context, data: List<LaundryBean>, useType: Int,
        pinnedItems: List<LaundryBean>?, starting: Boolean?, adDto: AdDto?, adMap: HashMap<String, String>?
    ) : this(context, data, useType) {
        this.pinnedItems = pinnedItems
        this.starting = starting
        this.adDto = adDto
        this.adParams = adMap
        Logcat.d("DeviceIsUsingAdapter --> constructor --> useType = ${useType}")
    }


    @SuppressLint("WrongConstant")
    override fun bindView(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holders = viewHolder as ViewHolders
        // A reused holder may still carry a countdown from its previous bean, and that countdown
        // would keep overwriting this row's showTime.
        holders.timer?.unsubscribe()
        holders.timer = null
        val laundryBean: LaundryBean = mData!![position]
        holders.showName!!.setText(laundryBean.showName)
        // Pill-shaped outline with a 1px stroke. When showMobile is not 0, a drawable set further
        // down replaces it.
        val shape = GradientDrawable()
        shape.gradientType = GradientDrawable.RECTANGLE
        shape.cornerRadius = 100f
        val color = getColorById(R.color.color_db)
        shape.setStroke(1, color)
        holders.load!!.background = shape
        holders.load!!.setOnClickListener(object : View.OnClickListener {
            @SuppressLint("NewApi")
            override fun onClick(view: View?) {
                dialVendor(laundryBean)
            }
        })
        // Holders are reused, so any start label and any hidden showTime left by the last bind are
        // reset here.
        holders.start!!.text = ""
        holders.showTime!!.visibility = View.VISIBLE
        if (useType == 4) {
            if ("正在启动" == laundryBean.residualTime) {
                var str =
                    laundryBean.residualTime
                val msp = SpannableStringBuilder(str)
                // the spans only apply when the text carries a minutes part
                if (str!!.indexOf("分钟") >= 0) {
                    msp.setSpan(
                        TextAppearanceSpan(
                            null, Typeface.NORMAL, sp2px(20F).toInt(), ColorStateList.valueOf(getColorById(R.color.color_F73)), null
                        ), str.indexOf("：") + 1, str.indexOf("分钟"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                    msp.setSpan(
                        TextAppearanceSpan(
                            null, Typeface.NORMAL, sp2px(14F).toInt(),ColorStateList.valueOf(getColorById(R.color.color_F73)),null
                        ), str.indexOf("分钟"), str.indexOf("分钟") + 2,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                }
                holders.showTime!!.text = msp
            } else if (laundryBean.residualTime != null) {
                // With mins = 5, interval emits 0 at once and then once a minute, and take(6)
                // stops after emission 5, so the row shows 5, 4, 3, 2, 1 and 0.
                val mins = laundryBean.residualTime!!.toInt()
                // ticks once a minute, counting the remaining time down to zero
                val observer: Observable<Long> = Observable.interval(0, 1, TimeUnit.MINUTES)
                    .take(mins + 1)
                // Kept on the holder so the next bind or onViewRecycled can cancel it.
                holders.timer = observer.observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Action1<Long> {
                        @SuppressLint("NewApi")
                        override fun call(aLong: Long?) {
                            var str = StringBuilder().clear()

                            // For "剩余时长：5 分钟" the colon sits at index 4 and the unit at index 7.
                            // The 20sp span therefore covers indices 5 to 7, the number and its
                            // space, and the 14sp span covers the two unit characters.
                            str.append("剩余时长：" + (mins - aLong!!).toString() + " 分钟")
                            val msp = SpannableStringBuilder(str)
                            msp.setSpan(
                                TextAppearanceSpan(
                                    null, Typeface.NORMAL, sp2px(20F).toInt(), ColorStateList.valueOf(getColorById(R.color.color_F73)), null
                                ), str!!.indexOf("：") + 1, str.indexOf("分钟"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                            )
                            msp.setSpan(
                                TextAppearanceSpan(
                                    null, Typeface.NORMAL, sp2px(14F).toInt(),ColorStateList.valueOf(getColorById(R.color.color_F73)),null
                                ), str.indexOf("分钟"), str.indexOf("分钟") + 2,
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                            )
                            holders.showTime!!.text = msp
                            // Ticks arrive through the main-thread scheduler after bindView
                            // returns, so the blank-text check further down may already have
                            // hidden the view. This line shows it again.
                            holders.showTime!!.visibility = View.VISIBLE
                        }

                    })

            }
            // Only rows with washStatus other than 1 and processType 1 get a start status. Every
            // other row takes the else branch, which clears the start button and may show the ad.
            if (laundryBean.washStatus != 1 && laundryBean.processType == 1) {
                // start counts as failed once flagged, or for any but the first pinned item
                if (starting!! || (pinnedItems != null && pinnedItems!!.indexOf(laundryBean) > 0)) {
                    holders.showTime!!.text = "启动失败"
                    holders.start!!.text = "立即重启"
                    // Restart goes through the same checkRecommendedOrder call as an item click in
                    // mode 4.
                    holders.start!!.setOnClickListener {
                        checkRecommendedOrder(
                            mContext as BaseMvpActivity1<*, *>,
                            laundryBean,
                            0
                        )
                    }
                    holders.start!!.visibility = View.VISIBLE
                } else {
                    holders.showTime!!.text = "启动中..."
                    holders.start!!.text = ""
                    // The listener is cleared because a reused holder could still carry the
                    // restart action of another bean.
                    holders.start!!.setOnClickListener(null)
                    holders.start!!.visibility = View.GONE
                }
            } else {
                holders.start!!.setOnClickListener(null)
                holders.start!!.text = ""
                holders.start!!.visibility = View.GONE
                // If no countdown or status text was written, the empty line is hidden. A later
                // countdown tick makes it visible again.
                if (holders.showTime!!.text == null || holders.showTime!!.text.isBlank()) {
                    holders.showTime!!.visibility = View.GONE
                }

                if (adDto != null) {

                    // Only the first row carries the banner, and every other row hides it so
                    // reused holders do not keep it.
                    if (position == 0) {
                        holders.tvAdTitle?.text = adDto?.title

                        holders.clBottom?.visibility = View.VISIBLE
                        holders.clBottom?.setOnClickListener {
                            // The placeholder keys in the shared adParams map are filled on the
                            // main thread; a copy is handed to handleAdClick on a background
                            // dispatcher.
                            val params =
                                holders.clBottom?.layoutParams as ConstraintLayout.LayoutParams

                            // The time, screen width and banner layout height are written at click
                            // time, next to the touch coordinates gathered just before.
                            adParams?.put("__TS__", "${System.currentTimeMillis()}")

                            val width =
                                AppApplication.INSTANCE.applicationContext.resources.displayMetrics.widthPixels.toString()
                            adParams?.put("__WIDTH__", "$width")
                            adParams?.put("__HEIGHT__", "${params.height}")
                            // A snapshot, so later touches that mutate adParams cannot change the
                            // map while the coroutine reads it.
                            val report = adParams?.let { HashMap(it) }
                            GlobalScope.launch {
                                report?.let {
                                    handleAdClick(
                                        context, adDto, it
                                    )
                                }
                            }
                        }

                        try {

                            // records touch coordinates for the ad click report
                            holders.clBottom?.setOnTouchListener { view, event ->
                                when (event.actionMasked) {
                                    MotionEvent.ACTION_DOWN -> {
                                        // DOWN and UP reach this listener before the view performs
                                        // its click, so the click handler reads this gesture's
                                        // coordinates.
                                        adParams?.put("__DOWN_X__", "${event.x.toInt()}")
                                        adParams?.put("__DOWN_Y__", "${event.y.toInt()}")
                                    }
                                    MotionEvent.ACTION_UP -> {
                                        adParams?.put("__UP_X__", "${event.x.toInt()}")
                                        adParams?.put("__UP_Y__", "${event.y.toInt()}")
                                    }
                                }

                                // Returning false leaves the event unconsumed, so the normal click
                                // still fires.
                                return@setOnTouchListener false
                            }

                        } catch (E: Exception) {

                        }
                    } else {
                        holders.clBottom?.visibility = View.GONE
                    }
                } else {
                    holders.clBottom?.visibility = View.GONE
                }

            }
        }
            // Runs for every useType, outside the mode-4 block.
            holders.image!!.setImageResource(getNormalIconRes(laundryBean.type))

            // When showMobile is 0 the button is hidden, and dialVendor also returns early for
            // such beans.
            if (laundryBean.showMobile == 0) {
                holders.load?.visibility = View.GONE
                holders.load?.text = ""
            } else {
                // Replaces the outline set at the top of bindView with the call-button drawable.
                holders.load?.let {
                    it.visibility = View.VISIBLE
                    it.text = "联系商家"
                    it.background = getDrawableById(R.drawable.button_use_right_now_2)
                    it.setTextColor(getColorById(R.color.text_black_333))
                }
            }
    }

    /**
     * A row scrolled away, or left behind when the list gets a new adapter, stops its countdown.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // Countdowns can otherwise keep ticking for off-screen rows.
        super.onViewRecycled(holder)
        (holder as? ViewHolders)?.timer?.unsubscribe()
    }

    override fun generateViewHolder(view: View): RecyclerView.ViewHolder {
        return ViewHolders(view)
    }

    inner class ViewHolders(view: View) : BaseViewHolder(view) {


        @ViewIn(R.id.image)
        var image: ImageView? = null

        @ViewIn(R.id.showName)
        var showName: TextView? = null

        @ViewIn(R.id.showTime)
        var showTime: TextView? = null

        @ViewIn(R.id.load)
        var load: TextView? = null

        @ViewIn(R.id.start)
        var start: TextView? = null

        @ViewIn(R.id.clBottom)
        var clBottom: ConstraintLayout? = null

        @ViewIn(R.id.tvAdTitle)
        var tvAdTitle: TextView? = null

        /**
         * Null when the row has no countdown. bindView sets it, and both bindView and
         * onViewRecycled cancel it.
         */
        var timer: Subscription? = null
    }

    /**
     * Shared by the row click (in modes other than 4) and the contact button.
     */
    private fun dialVendor(bean: LaundryBean) {
        if (bean.showMobile == 0) return
        val mobile = bean.vendorMobile
        // Null and empty numbers get the same error toast as numbers rejected by
        // CommentUtils.isMobile.
        if (mobile == null || mobile.isEmpty()) {
            Toast.makeText(AppApplication.INSTANCE, "手机号码错误", Toast.LENGTH_SHORT).show()
            return
        }
        val check = CommentUtils.isMobile(mobile)
        if (!check) {
            Toast.makeText(AppApplication.INSTANCE, "手机号码错误", Toast.LENGTH_SHORT).show()
            return
        }
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call
        // itself.
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel://$mobile")
        mContext.startActivity(intent)
    }
}
