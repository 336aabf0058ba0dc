/*
 * Binds each comment of a RecyclerView list to a row: sender name, content, time, like and reply
 * counts, a like icon, a list of replies and the sender's avatar. bindView fills the ViewHolders
 * fields that @ViewIn ties to layout ids, and setLikeIcon swaps the drawable on the like label.
 * Tapping the reply count hands the comment to the hosting OpenDetialActivity. Tapping the like
 * label calls commentGoods through HttpManage, and the result callback updates both the comment
 * object and the visible label. projectId is read only when a like is tapped, so the caller must
 * assign it before then.
 */
package com.prilelor.ui.adapter

import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.recyclerview.widget.RecyclerView

import com.prilelor.AppApplication
import com.prilelor.R
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.http.HttpResultCall
import com.prilelor.model.dto.OpenCammond
import com.prilelor.ui.activity.open.OpenDetialActivity
import com.prilelor.ui.view.CustomLayout
import com.prilelor.utils.ImageLoader
import com.prilelor.utils.data.Preferences
import com.prilelor.utils.formatDotDateTime
import com.prilelor.utils.getDrawableById

import java.util.HashMap

import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.base.http.HttpResult
import org.tormevel.ui.widget.adapter.HolderAdapter
import rx.Observable

@Layout(value = R.layout.adapter_open_command)
class OpenCammondAdapter(context: Context, data: List<OpenCammond>) : HolderAdapter<OpenCammond>(context, data) {
    /**
     * Read inside the like click handler, both as a call argument and as a map entry, so the value
     * current at tap time is sent.
     */
    var projectId: String=""
    /**
     * Created on the first bind from mContext and reused for every later row.
     */
    var imageLoader: ImageLoader?=null
    override fun bindView(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if(imageLoader == null) imageLoader= ImageLoader.from(mContext)
        val openCammond=mData[position]
        val holders=viewHolder as ViewHolders
        holders.content!!.setText(openCammond.content)
        holders.name!!.setText(openCammond.sendAccountName)
        holders.like!!.setText(""+openCammond.goodCount)
        holders.ping!!.setText(""+openCammond.replyCount)
        // Set on every bind because holders are recycled; otherwise a reused row would keep the
        // previous comment's icon.
        setLikeIcon(holders.like!!,openCammond.isGood)
        holders.text_desp!!.setText(formatDotDateTime(openCammond.createTime))
        // A new listener is set on each bind so that it captures the comment now shown in this
        // row.
        holders.ping!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
               (mContext as OpenDetialActivity).replyToComment(openCammond)
            }
        })
        val replys=openCammond.replys
        // A recycled holder still holds the reply TextViews of its previous comment, so without
        // this the replies would pile up.
        holders.replysLayout!!.removeAllViews()
        // A non-null but empty list still shows replysLayout2, with no reply rows inside it.
        if(replys != null){
            for (c:OpenCammond in replys){
                val tv=TextView(mContext)
                tv?.layoutParams=LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT)
                tv.setText(
                    Html.fromHtml(StringBuffer("<font color='#345ca7'>${TextUtils.htmlEncode("${c.sendAccountName}")}：</font>").append(c.content).toString()))
                holders.replysLayout!!.addView(tv)
            }
            holders.replysLayout2!!.visibility=View.VISIBLE
            holders.replysLayout2!!.setLt(2)
            holders.replysLayout2!!.setViews(holders.ping)
        }else{
            holders.replysLayout2!!.visibility=View.GONE
        }
    // The same default user icon serves as both placeholder and error image for the avatar.
    imageLoader!!.placeholder(R.drawable.icon_user_def).error(R.drawable.icon_user_def).loadUrl(openCammond.sendPortrait,holders.header);

        holders.like!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The comment id and projectId go both into this map and into the first two String
                // arguments of commentGoods.
                val map=HashMap<String,Any>()
                map["commentId"]=""+openCammond.id;
                map["projectId"]=projectId;
                map["userId"]=Preferences.getInstance().getUserId();
                (HttpManage.call(HttpApiService::class.java,"commentGoods",arrayOf(String::class.java,String::class.java,HashMap::class.java),
                    arrayOf(projectId,""+openCammond.id,map)) as Observable<HttpResult<*>>).subscribe(object : HttpResultCall<HttpResult<*>>(){
                    // A null response makes the code null, which falls through to the else branch.
                    override fun onResult(response: HttpResult<*>?) {
                        when(response?.code){
                            "1000"->{
                                // The comment itself keeps the new count and flag, so a rebind
                                // shows them too. For example, 12 becomes 13.
                                openCammond.goodCount++
                                openCammond.isGood=1
                                holders.like!!.setText(""+openCammond.goodCount)
                                setLikeIcon(holders.like!!,1)
                                Toast.makeText(AppApplication.INSTANCE,"点赞成功",Toast.LENGTH_SHORT).show()
                                return
                            }
                            "204"->{
                                // Reverses the like on the comment and on the label, e.g. 13
                                // becomes 12, and shows the server message only when one is
                                // present.
                                openCammond.goodCount--
                                openCammond.isGood=0
                                holders.like!!.setText(""+openCammond.goodCount)
                                setLikeIcon(holders.like!!,0)
                                response!!.message?.let { Toast.makeText(AppApplication.INSTANCE,it,Toast.LENGTH_SHORT).show() }
                                return
                            }
                            else->{
                                // A null response or any other code changes neither the count nor
                                // the icon; it only shows a toast.
                                Toast.makeText(AppApplication.INSTANCE,"点赞失败",Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                })
            }
        })
    }

    inner class ViewHolders(itemView: View) : BaseViewHolder(itemView) {
        @ViewIn(R.id.header)
        var header: ImageFilterView?=null
        @ViewIn(R.id.nick_name)
        var name:TextView?=null
        @ViewIn(R.id.time)
        var time:TextView?=null
        @ViewIn(R.id.text_desp)
        var text_desp:TextView?=null
        @ViewIn(R.id.content)
        var content:TextView?=null
        @ViewIn(R.id.ping)
        var ping:TextView?=null
        @ViewIn(R.id.like)  //点赞
        var like:TextView?=null
        @ViewIn(R.id.replys_layout)
        var replysLayout:LinearLayout?=null
        @ViewIn(R.id.replys_layout2)
        var replysLayout2:CustomLayout?=null
    }

    override fun generateViewHolder(inflate: View): RecyclerView.ViewHolder {
        return ViewHolders(inflate)
    }

    /**
     * Only isGood equal to 1 selects the pressed drawable. Bounds are set to the drawable's
     * minimum size because setCompoundDrawables draws with the bounds the drawable already has.
     */
    fun setLikeIcon(mLike:TextView,isGood:Int){
        val dw=getDrawableById(if(isGood==1) R.drawable.zan_pressed else R.drawable.icon_like_normal)
        dw.setBounds(0, 0, dw.minimumWidth, dw.minimumHeight)
        mLike!!.setCompoundDrawables(dw, null, null, null)
    }
}
