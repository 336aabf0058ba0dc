/*
 * Binds a RecyclerView list of LaundryBean rows whose content and taps depend on useType, which is
 * fixed for each adapter instance. bindView fills a recycled ViewHolders row: it first stops any
 * countdown left from an earlier bind, then sets the shared parts, then takes the branch for
 * useType. Some branches start an Rx interval that feeds PayCountdownSubscriber or
 * RemainingTimeSubscriber once a minute on the main thread. The running Subscription is kept in
 * the holder's timer field, so each rebind and onViewRecycled can stop it before the row shows
 * other data. Taps on the row and on the load button lead through performAction to order checks or
 * to the phone dialer.
 */
package com.prilelor.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.prilelor.AppApplication
import com.prilelor.R
import com.prilelor.model.dto.LaundryBean
import com.prilelor.ui.activity.BaseMvpActivity1
import com.prilelor.ui.activity.checkDeviceOrder
import com.prilelor.ui.activity.checkRecommendedOrder
import com.prilelor.ui.activity.getNormalIconRes
import com.prilelor.ui.activity.getOfflineIconRes
import com.prilelor.utils.CommentUtils
import com.prilelor.utils.Logcat
import com.prilelor.utils.getColorById
import com.prilelor.utils.getDrawableById
import com.prilelor.utils.sp2px
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.ui.widget.adapter.HolderAdapter
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import java.util.concurrent.TimeUnit

@Layout(R.layout.adapter_nopay)  //item布局文件
@SuppressLint("NonConstantResourceId")
class DeviceNoPayAdapter(val context: Context, data: List<LaundryBean>,
                         /**
                          * 列表类型，决定条目的展示与点击行为
                          */
                         private var useType: Int) : HolderAdapter<LaundryBean>(context, data) {

    /**
     * When true, each type-4 row whose washStatus is not 1 and whose processType is 1 shows 启动失败
     * with a restart button; bindView reads it with !!, so it must not be set to null.
     */
    private var startFlag: Boolean? = false
    /**
     * A type-4 row also shows 启动失败 when its bean sits in this list at an index above 0. indexOf
     * gives -1 when the bean is absent, and a null list counts as 0, so in both cases the row
     * falls through to 启动中....
     */
    private var cachedList: List<LaundryBean>? = null

    init {
        // Row taps: type 4 always goes to checkRecommendedOrder, while types 2 and 3 share the
        // load button's routing; any other type ends up in performAction's dial branch.
        setOnItemClickListener { v, bean, position ->
            when (useType) {
                4 -> {
                    checkRecommendedOrder(mContext as BaseMvpActivity1<*, *>, bean, 0)
                }
                else -> {
                    performAction(bean)
                }
            }
        }
        Logcat.d("DeviceNoPayAdapter --> init --> useType = $useType")
    }

    @SuppressLint("WrongConstant")
    override fun bindView(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holders = viewHolder as ViewHolders
        // The row may still carry the countdown of the bean it showed before; stopping it here
        // keeps old ticks from overwriting showTime for this bean.
        holders.timer?.unsubscribe()
        holders.timer = null
        //获取数据集合中对应数据
        val laundryBean = mData[position]

        holders.showName!!.text = laundryBean.showName

        // Rounded outline with a 1 px stroke for the load button. Type 2 fills it blue, and type 4
        // replaces the background entirely when the contact button is shown.
        val gd = GradientDrawable()
        gd.gradientType = GradientDrawable.RECTANGLE
        gd.cornerRadius = 100f
        val strokeColor = getColorById(R.color.color_db)
        gd.setStroke(1, strokeColor)
        holders.load!!.background = gd

        // The bean is captured per bind, so a recycled row's button always acts on the data it
        // currently shows.
        holders.load!!.setOnClickListener {
            performAction(laundryBean)
        }

        // Rows are recycled, so start is cleared before each type sets its own text, and showTime,
        // which type 4 may hide, is shown again.
        holders.start!!.text = ""
        holders.showTime!!.visibility = View.VISIBLE

        // Only 2, 3 and 4 have branches; any other useType leaves the row with just the name, the
        // outline, a cleared start text and a visible showTime.
        when(useType) {
            2 -> {
                //蓝色
                gd.setColor(ColorStateList.valueOf(getColorById(R.color.text_blue_39F)))
                holders.load!!.setTextColor(getColorById(R.color.white))
                holders.load!!.text = "立即支付"
                holders.load!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)

                val residualTime = laundryBean.residualTime
                // A null or "0" time starts no countdown; any other value must parse as an Int of
                // whole minutes.
                if (null != residualTime && "0" != residualTime) {
                    //每分钟刷新一次剩余时间
                    val minutes = residualTime.toInt()
                    // The first tick is immediate and take(minutes + 1) stops after minutes + 1
                    // ticks. For "3" it emits 0, 1, 2 and 3 at minutes 0 to 3.
                    holders.timer = Observable.interval(0, 1, TimeUnit.MINUTES)
                        .take(minutes + 1)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(PayCountdownSubscriber(minutes, holders))
                }

                holders.start!!.visibility = View.GONE

                holders.image!!.setImageResource(getOfflineIconRes(laundryBean.type))
            }
            3 -> {
                holders.load!!.text = "立即启动"

                // For "15" the text is 预约剩余时间：15分钟, with ： at index 6 and 分钟 at 9 and 10. The
                // first span covers 7 to 11 at 20sp, and the second covers only 分钟, 9 to 11, at
                // 14sp, so 分钟 lies under both spans.
                val stringBuffer = StringBuffer("预约剩余时间：${laundryBean.residualTime}分钟")
                val spannableString = SpannableStringBuilder(stringBuffer)
                //大文字字体
                spannableString.setSpan(
                    TextAppearanceSpan(
                        null, //字体的样式 "microsoft yahei" "arial" "sans sarif" "monospace" "droid sans" "roboto"等等系统提供的有效值
                        Typeface.NORMAL, //字体的风格 只有 Typeface.NORMAL、Typeface.BOLD、Typeface.ITALIC、 Typeface.BOLD_ITALIC这四种
                        sp2px(20f).toInt(), //大小
                        ColorStateList.valueOf(getColorById(R.color.text_orange_f73)), //颜色
                        null //链接颜色
                    ),
                    stringBuffer.indexOf("：")+1,
                    stringBuffer.length,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE //不包括开始，包括结束
                )
                spannableString.setSpan(
                    TextAppearanceSpan(
                        null, //字体的样式 "microsoft yahei" "arial" "sans sarif" "monospace" "droid sans" "roboto"等等系统提供的有效值
                        Typeface.NORMAL, //字体的风格 只有 Typeface.NORMAL、Typeface.BOLD、Typeface.ITALIC、 Typeface.BOLD_ITALIC这四种
                        sp2px(14f).toInt(), //大小
                        ColorStateList.valueOf(getColorById(R.color.text_orange_f73)), //颜色
                        null //链接颜色
                    ),
                    stringBuffer.indexOf("分钟"),
                    stringBuffer.indexOf("分钟")+2,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE //不包括开始，包括结束
                )
                holders.showTime!!.text = spannableString

                holders.image!!.setImageResource(getOfflineIconRes(laundryBean.type))
                holders.start!!.visibility = View.GONE
            }
            4 -> {
                // Only this branch touches clBottom, and only to show it.
                holders.clBottom?.visibility = View.VISIBLE

                when (laundryBean.residualTime) {
                    "正在启动" -> {
                        val stringBuilder = StringBuilder()
                        stringBuilder.append(laundryBean.residualTime ?: "")

                        val spannableString = SpannableStringBuilder(stringBuilder)
                        //文字中没有"分钟"时不设置样式
                        if (stringBuilder.indexOf("分钟") >= 0) {
                            //大文字字体
                            spannableString.setSpan(
                                TextAppearanceSpan(
                                    null, //字体的样式 "microsoft yahei" "arial" "sans sarif" "monospace" "droid sans" "roboto"等等系统提供的有效值
                                    Typeface.NORMAL, //字体的风格 只有 Typeface.NORMAL、Typeface.BOLD、Typeface.ITALIC、 Typeface.BOLD_ITALIC这四种
                                    sp2px(20f).toInt(), //大小
                                    ColorStateList.valueOf(getColorById(R.color.color_F73)), //颜色
                                    null //链接颜色
                                ),
                                stringBuilder.indexOf("：")+1,
                                stringBuilder.indexOf("分钟"),
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE //不包括开始，包括结束
                            )
                            spannableString.setSpan(
                                TextAppearanceSpan(
                                    null, //字体的样式 "microsoft yahei" "arial" "sans sarif" "monospace" "droid sans" "roboto"等等系统提供的有效值
                                    Typeface.NORMAL, //字体的风格 只有 Typeface.NORMAL、Typeface.BOLD、Typeface.ITALIC、 Typeface.BOLD_ITALIC这四种
                                    sp2px(14f).toInt(), //大小
                                    ColorStateList.valueOf(getColorById(R.color.color_F73)), //颜色
                                    null //链接颜色
                                ),
                                stringBuilder.indexOf("分钟"),
                                stringBuilder.indexOf("分钟")+2,
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE //不包括开始，包括结束
                            )
                        }
                        holders.showTime!!.text = spannableString

                    }
                    // A null time leaves showTime's text as it is. Any other value is parsed as
                    // whole minutes and counted down by RemainingTimeSubscriber, which, unlike the
                    // payment countdown, also renders its last tick: "2" shows 2, 1 and then 0 分钟,
                    // and "0" shows 0 分钟 once.
                    null -> {}
                    else -> {
                        //倒计时
                        val residualTime = laundryBean.residualTime?.toInt() ?: 0
                        //每分钟刷新一次剩余时间
                        holders.timer = Observable.interval(0, 1, TimeUnit.MINUTES)
                            .take(residualTime + 1)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(RemainingTimeSubscriber(residualTime, holders))
                    }
                }

                //正在使用
                if (laundryBean.washStatus == 1 || laundryBean.processType != 1) {
                    // A device in use (washStatus 1), or one whose processType is not 1, gets no
                    // start button and no listener.
                    holders.start!!.setOnClickListener(null)
                    holders.start!!.text = ""
                    holders.start!!.visibility = View.GONE

                    // isNullOrBlank already covers length 0. A countdown started above writes its
                    // first text only after bindView returns, because observeOn posts it to the
                    // main thread, so this check sees showTime as it stood before that first tick.
                    if (holders.showTime!!.text.isNullOrBlank() || 0 == holders.showTime!!.text?.length) {
                        holders.showTime!!.visibility = View.GONE
                    }

                } else if (startFlag!! || (cachedList?.indexOf(laundryBean) ?: 0) > 0) {
                    //启动失败，可重新启动
                    holders.showTime!!.text = "启动失败"
                    // Restart goes straight to checkRecommendedOrder with this bean. The other two
                    // type-4 branches set the listener to null, so a recycled row cannot restart a
                    // bean it no longer shows.
                    holders.start!!.text = "立即重启"
                    holders.start!!.setOnClickListener {
                        checkRecommendedOrder(mContext as BaseMvpActivity1<*, *>, laundryBean, 0)
                    }
                    holders.start!!.visibility = View.VISIBLE
                } else {
                    //在等待中
                    holders.showTime!!.text = "启动中..."
                    //不调用防止点击
                    holders.start!!.text = ""
                    holders.start!!.setOnClickListener(null)
                    holders.start!!.visibility = View.GONE
                }

                // Type 4 uses the normal icon, while types 2 and 3 use the offline one.
                holders.image!!.setImageResource(getNormalIconRes(laundryBean.type))

                holders.load?.let {
                    // With showMobile 0 the contact button is hidden, matching performAction,
                    // which ignores such beans. Otherwise its drawable background replaces the
                    // outline set earlier.
                    if (0 == laundryBean.showMobile) {
                        it.visibility = View.GONE
                        it.text = ""
                    } else {
                        it.visibility = View.VISIBLE
                        it.text = "联系商家"
                        it.background = getDrawableById(R.drawable.button_use_right_now_2)
                        it.setTextColor(getColorById(R.color.text_black_333))
                    }
                }
            }
        }
    }

    /**
     * Shared by the load button and by row taps for types other than 4. For types 2 and 3,
     * mContext must be a BaseMvpActivity1 or the cast fails. Any other type dials the vendor:
     * nothing happens when showMobile is 0, a number rejected by CommentUtils.isMobile gets a
     * toast, and vendorMobile must be non-null. ACTION_DIAL only opens the dialer with the number
     * filled in; it does not place the call.
     */
    private fun performAction(bean: LaundryBean) {
        when (useType) {
            2 -> {
                checkDeviceOrder(mContext as BaseMvpActivity1<*, *>, bean, 0)
            }
            3 -> {
                checkRecommendedOrder(mContext as BaseMvpActivity1<*, *>, bean, 0)
            }
            else -> {//联系商家
                if (0 == bean.showMobile) return

                if (!CommentUtils.isMobile(bean.vendorMobile!!)) {
                    Toast.makeText(AppApplication.INSTANCE, "手机号码错误", Toast.LENGTH_SHORT).show()
                    return
                }

                mContext.startActivity(Intent(Intent.ACTION_DIAL).apply {
                    data = Uri.parse("tel://${bean.vendorMobile!!}")
                })
            }
        }
    }

    /**
     * A row scrolled away, or left behind when the list gets a new adapter, stops its countdown.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        (holder as? ViewHolders)?.timer?.unsubscribe()
    }

    //自定义ViewHolder
    override fun generateViewHolder(view: View): RecyclerView.ViewHolder {
        return ViewHolders(view)
    }

    /**
     * bindView reads image, showName, showTime and start with !!, and load with both !! and ?., so
     * these must be set before binding; clBottom is the only one read with ?. alone.
     */
    inner class ViewHolders(view: View) : HolderAdapter<LaundryBean>.BaseViewHolder(view) {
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

        /**
         * Countdown that writes this row's showTime. bindView and onViewRecycled unsubscribe it,
         * and bindView sets a new one only in the countdown branches.
         */
        var timer: Subscription? = null
    }

    /**
     * Called once per interval tick with the tick index 0, 1, 2 and so on, and writes the
     * remaining payment minutes into the holder it was built with. It keeps that holder after the
     * row is rebound, so the owning Subscription must be stopped before the row shows another
     * bean.
     */
    class PayCountdownSubscriber(private val totalMinutes: Int, private val holders: ViewHolders) : Action1<Long> {

        override fun call(aLong: Long?) {
            // Ticks come one minute apart starting at 0, so tick i leaves totalMinutes - i.
            val remainingMinutes = totalMinutes - aLong!!

            // The last tick gives 0 and leaves the previous text unchanged. For totalMinutes 3,
            // only ticks 0 to 2 render: "3分钟", "2分钟", "1分钟".
            if (0 < remainingMinutes) {
                val stringBuffer = StringBuffer("支付剩余时间：${remainingMinutes}分钟")
                val spannableString = SpannableStringBuilder(stringBuffer)
                //大文字字体
                val headStyle = TextAppearanceSpan(
                    null, //字体的样式 "microsoft yahei" "arial" "sans sarif" "monospace" "droid sans" "roboto"等等系统提供的有效值
                    Typeface.NORMAL, //字体的风格 只有 Typeface.NORMAL、Typeface.BOLD、Typeface.ITALIC、 Typeface.BOLD_ITALIC这四种
                    sp2px(20f).toInt(), //大小
                    ColorStateList.valueOf(getColorById(R.color.text_orange_f73)), //颜色
                    null //链接颜色
                )
                val tailStyle = TextAppearanceSpan(
                    null, //字体的样式 "microsoft yahei" "arial" "sans sarif" "monospace" "droid sans" "roboto"等等系统提供的有效值
                    Typeface.NORMAL, //字体的风格 只有 Typeface.NORMAL、Typeface.BOLD、Typeface.ITALIC、 Typeface.BOLD_ITALIC这四种
                    sp2px(14f).toInt(), //大小
                    ColorStateList.valueOf(getColorById(R.color.text_black_333)), //颜色
                    null //链接颜色
                )
                // For 3 minutes the text is 支付剩余时间：3分钟, with ： at index 6. The 20sp orange span
                // covers 7 to 10 (3分钟), and the 14sp black span covers 0 to 7, the label and the
                // colon.
                spannableString.setSpan(
                    headStyle,
                    stringBuffer.indexOf("：")+1,
                    stringBuffer.length,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE //不包括开始，包括结束
                )
                spannableString.setSpan(
                    tailStyle,
                    0,
                    stringBuffer.indexOf("：")+1,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE //不包括开始，包括结束
                )
                holders.showTime!!.text = spannableString
            }
        }
    }

    /**
     * Same per-tick contract as PayCountdownSubscriber, but the text has a space before 分钟 and
     * every tick renders, including a remaining 0.
     */
    class RemainingTimeSubscriber(private val totalMinutes: Int, private val holders: ViewHolders) : Action1<Long> {
        override fun call(aLong: Long?) {
            val remainingMinutes = totalMinutes - aLong!!

            val stringBuilder = StringBuilder().clear()
            stringBuilder.append("剩余时长：${remainingMinutes} 分钟")

            // For 12 the text is 剩余时长：12 分钟, with ： at index 4 and 分钟 at 8. The 20sp span covers 5
            // to 8 (12 and the space), and the 14sp span covers 8 to 10, so the two spans don't
            // overlap.
            val spannableString = SpannableStringBuilder(stringBuilder)
            //大文字字体
            spannableString.setSpan(
                TextAppearanceSpan(
                    null, //字体的样式 "microsoft yahei" "arial" "sans sarif" "monospace" "droid sans" "roboto"等等系统提供的有效值
                    Typeface.NORMAL, //字体的风格 只有 Typeface.NORMAL、Typeface.BOLD、Typeface.ITALIC、 Typeface.BOLD_ITALIC这四种
                    sp2px(20f).toInt(), //大小
                    ColorStateList.valueOf(getColorById(R.color.color_F73)), //颜色
                    null //链接颜色
                ),
                stringBuilder.indexOf("：")+1,
                stringBuilder.indexOf("分钟"),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE //不包括开始，包括结束
            )
            spannableString.setSpan(
                TextAppearanceSpan(
                    null, //字体的样式 "microsoft yahei" "arial" "sans sarif" "monospace" "droid sans" "roboto"等等系统提供的有效值
                    Typeface.NORMAL, //字体的风格 只有 Typeface.NORMAL、Typeface.BOLD、Typeface.ITALIC、 Typeface.BOLD_ITALIC这四种
                    sp2px(14f).toInt(), //大小
                    ColorStateList.valueOf(getColorById(R.color.color_F73)), //颜色
                    null //链接颜色
                ),
                stringBuilder.indexOf("分钟"),
                stringBuilder.indexOf("分钟")+2,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE //不包括开始，包括结束
            )
            holders.showTime!!.text = spannableString
        }
    }
}
