/*
 * Binds a user's OpenBean entries in a RecyclerView: text, icon, like state, delete and edit
 * buttons, and a status progress bar. Holders are recycled, so bindView rebuilds the right_side
 * button strip and resets label texts and colors on every bind. A switch on status then picks
 * which stage labels turn white and how wide the progressMark background is drawn. With no current
 * user set, edit and content clicks open the login screen. Otherwise they open the publish or
 * detail activity, while delete opens a confirmation.
 */
package com.prilelor.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilelor.R;
import com.prilelor.constants.Constants;
import com.prilelor.model.dto.OpenBean;
import com.prilelor.ui.activity.BaseMvpActivity1;
import com.prilelor.ui.activity.LoginActivity;
import com.prilelor.ui.activity.open.OpenDetialActivity;
import com.prilelor.ui.activity.open.OpenKt;
import com.prilelor.ui.activity.open.OpenPublishActivity;
import com.prilelor.utils.ExtKt;
import com.prilelor.utils.ImageLoader;
import com.prilelor.utils.app.AppUtilsKt;

import java.util.List;

import org.tormevel.base.annotation.Layout;
import org.tormevel.ui.widget.adapter.HolderAdapter;

@Layout(R.layout.adapter_open_item)
public class OpensAdapter2 extends HolderAdapter<OpenBean>{
    /**
     * A single 30dp-square LayoutParams instance, attached to every delete and edit icon in every
     * row.
     */
    public LinearLayout.LayoutParams iconParams;
    public ImageLoader imageLoader;
     public OpensAdapter2(Context context, List<OpenBean> datas) {
        super(context, datas);
        imageLoader = ImageLoader.Companion.getInstance(context);
        iconParams = new  LinearLayout.LayoutParams(ExtKt.dp2px(30),
         ExtKt.dp2px(30));
    }

    @Override
    public RecyclerView.ViewHolder generateViewHolder(View itemView){
        return  new OpenViewHolder(itemView);
    }

    private void onDeleteClick(OpenBean openBean, View view){
        // mContext is cast to BaseMvpActivity1, so the adapter has to be built with that activity
        // as its context.
        OpenKt.confirmDelete(((BaseMvpActivity1)mContext),openBean,this);
    }

    private void  onEditClick(OpenBean openBean, View view){
         Intent intent = new Intent(mContext.getApplicationContext(),
                 Constants.Companion.getCURRENT_USER() == null ? LoginActivity.class : OpenPublishActivity.class);
         intent.putExtra("bean",openBean);
        mContext.startActivity(intent);
    }

    private void onContentClick(OpenBean bean,View view){

         // Status 1 opens the bean itself in the publish screen; any other status opens the detail
         // screen, passing the id as a string.
         if(bean.status == 1){
             Intent intent = new Intent(mContext.getApplicationContext(),
                     Constants.Companion.getCURRENT_USER() == null ? LoginActivity.class : OpenPublishActivity.class);
             intent.putExtra("bean",bean);
             mContext.startActivity(intent);
         }else{
             Intent intent = new Intent(mContext.getApplicationContext(),
                     Constants.Companion.getCURRENT_USER() == null ? LoginActivity.class : OpenDetialActivity.class);
             intent.putExtra("id",String.valueOf(bean.id));
             mContext.startActivity(intent);
         }
    }

    @Override
    public void bindView(RecyclerView.ViewHolder holder, int position) {
        final OpenViewHolder viewHolder = (OpenViewHolder) holder;
        final OpenBean openBean = mData.get(position);

        LinearLayout right_side = viewHolder.findView(R.id.right_side);
        // Clears icons that an earlier bind of this recycled holder added before new ones are
        // built.
        right_side.removeAllViews();
        // Sets leftMargin on the shared params object, the same object every icon built from it
        // carries.
        iconParams.leftMargin = 0;
        ImageView deleteView = new ImageView(mContext);
        int padding = ExtKt.dp2px(8);
        deleteView.setPadding(padding,padding,padding,padding);
        deleteView.setLayoutParams(iconParams);
        deleteView.setBackgroundResource(R.drawable.shape_white_circle);

        deleteView.setImageResource(R.drawable.icon_delete);
        deleteView.setOnClickListener(v -> onDeleteClick(openBean,v));
        right_side.addView(deleteView);

        // Only statuses other than 2 and 4 get an edit icon, placed after a 15dp-wide spacer to
        // the right of delete.
        if(openBean.status != 2 && openBean.status != 4){
            ImageView editView = new ImageView(mContext);
            editView.setPadding(padding,padding,padding,padding);
            editView.setLayoutParams(iconParams);
            editView.setBackgroundResource(R.drawable.shape_white_circle);
            editView.setImageResource(R.drawable.icon_edit);
            editView.setOnClickListener(v -> onEditClick(openBean,v));

            View emptyV = new View(mContext);
            emptyV.setLayoutParams(new LinearLayout.LayoutParams(ExtKt.dp2px(15),0));
            right_side.addView(emptyV);
            right_side.addView(editView);
        }

        viewHolder.findView(R.id.content).setOnClickListener(v -> onContentClick(openBean,v));
        viewHolder.setText2(R.id.information_text,openBean.name);
        viewHolder.setText2(R.id.open_name,openBean.realName);
        viewHolder.setText2(R.id.school_name,openBean.schoolName);


        viewHolder.setText2(R.id.ping,String.valueOf(openBean.views));
        viewHolder.setText2(R.id.like,String.valueOf(openBean.goodCount));

        // The isPin marker shows only when expert equals 1.
        viewHolder.findView(R.id.isPin).setVisibility(openBean.expert == 1 ? View.VISIBLE : View.GONE);


        imageLoader.loadUrl(openBean.icon,(ImageView) viewHolder.findView(R.id.information_img));

        int baseMargin = ExtKt.getDimensionPixelSizeById(R.dimen.px_16);
        // Default label texts here, and the gray colors below, are set on every bind so a recycled
        // row drops the white stages of its previous status; the switch then overwrites them.
        viewHolder.setText2(R.id.end,"审核通过");

        viewHolder.setText2(R.id.tv,"等待审核");

        setLikeIcon((TextView) viewHolder.findView(R.id.like),openBean.isGood);


        final TextView startTV = viewHolder.findView(R.id.start);
        final TextView tvTV = viewHolder.findView(R.id.tv);
        final TextView endTV = viewHolder.findView(R.id.end);

        startTV.setTextColor(Color.parseColor("#c6c6c6"));
        tvTV.setTextColor(Color.parseColor("#c6c6c6"));
        endTV.setTextColor(Color.parseColor("#c6c6c6"));

        // An UNSPECIFIED spec measures each label at its natural size, so getMeasuredWidth gives a
        // width below even before layout has run.
        int spec = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
        startTV.measure(spec,spec);
        tvTV.measure(spec,spec);
        endTV.measure(spec,spec);

        viewHolder.findView(R.id.progressMark).setBackgroundResource(R.drawable.shape_reaio1);

        // By default endTV is pinned right and vertically centered with the px_10 margin; status 3
        // replaces this with a wider margin.
        RelativeLayout.LayoutParams relativeLP = new RelativeLayout.LayoutParams(endTV.getLayoutParams());
        relativeLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeLP.addRule(RelativeLayout.CENTER_VERTICAL);
        relativeLP.rightMargin = ExtKt.getDimensionPixelSizeById(R.dimen.px_10);
        endTV.setLayoutParams(relativeLP);

        switch (openBean.status){
            case 1:
                viewHolder.setText2(R.id.start,"• 未发布");
                startTV.setTextColor(Color.WHITE);

                // Covers the start label plus one and a half base margins; with a 100px label and
                // baseMargin 16 the width is 100 + 3*8 = 124, and -1 height is MATCH_PARENT.
                viewHolder.findView(R.id.progressMark).setLayoutParams(new RelativeLayout.LayoutParams(startTV.getMeasuredWidth()+ 3 * (baseMargin >>1 ),-1));
                break;
            case 2:
                viewHolder.setText2(R.id.start,"• 已发布");
                viewHolder.setText2(R.id.tv,"• 等待审核");
                startTV.setTextColor(Color.WHITE);
                tvTV.setTextColor(Color.WHITE);

                // Addition binds tighter than >>, so this is (screen width + tv width) / 2; 1080
                // and 200 give 640.
                viewHolder.findView(R.id.progressMark).setLayoutParams(new RelativeLayout.LayoutParams(AppUtilsKt.getScreenWH()[0] + tvTV.getMeasuredWidth() >> 1,-1));
                break;
            case 3:
                viewHolder.setText2(R.id.start,"• 已发布");
                viewHolder.setText2(R.id.tv,"• 等待审核");
                viewHolder.setText2(R.id.end,"• 审核未通过");

                startTV.setTextColor(Color.WHITE);
                tvTV.setTextColor(Color.WHITE);
                endTV.setTextColor(Color.WHITE);

                relativeLP = new RelativeLayout.LayoutParams(endTV.getLayoutParams());
                relativeLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                relativeLP.addRule(RelativeLayout.CENTER_VERTICAL);
                // baseMargin << 2 is four base margins, so 16 gives 64 px.
                relativeLP.rightMargin = baseMargin <<2;
                endTV.setLayoutParams(relativeLP);


                viewHolder.findView(R.id.progressMark).setBackgroundResource(R.drawable.shape_reaio2);
                // Spans the screen width less five base margins, 1080 - 5*16 = 1000, drawn with
                // the shape_reaio2 background instead.
                viewHolder.findView(R.id.progressMark).setLayoutParams(new RelativeLayout.LayoutParams(AppUtilsKt.getScreenWH()[0] - baseMargin * 5,-1));
                break;
            case 4:
                viewHolder.setText2(R.id.start,"• 已发布");
                viewHolder.setText2(R.id.tv,"• 等待审核");
                viewHolder.setText2(R.id.end,"• 审核通过");

                startTV.setTextColor(Color.WHITE);
                tvTV.setTextColor(Color.WHITE);
                endTV.setTextColor(Color.WHITE);

                // Status 4 fills the bar both ways with MATCH_PARENT.
                viewHolder.findView(R.id.progressMark).setLayoutParams(new RelativeLayout.LayoutParams(-1,-1));
        }
    }

    /**
     * isGood 1 shows the pressed like icon and any other value the normal one; bounds come from
     * the drawable's minimum size because setCompoundDrawables draws nothing without bounds.
     */
    public final void setLikeIcon(TextView tv, int isGood) {
        Drawable img = ExtKt.getDrawableById((isGood == 1 ? R.drawable.zan_pressed : R.drawable.icon_like_normal));
        img.setBounds(0,0,img.getMinimumWidth(),img.getMinimumHeight());
        tv.setCompoundDrawables(img,null,null,null);
    }

    public class OpenViewHolder extends HolderAdapter<OpenBean>.BaseViewHolder{

        public OpenViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Throws NullPointerException when id is not in the row layout.
         */
        public void setText2(int id,String str){
            TextView tv = itemView.findViewById(id);
            tv.setText(str);
        }

        /**
         * Unchecked cast to whatever type the caller assigns; a mismatched view type fails with
         * ClassCastException at that assignment.
         */
        public <T extends View> T findView(int id){
            return (T) itemView.findViewById(id);
        }
    }
}
