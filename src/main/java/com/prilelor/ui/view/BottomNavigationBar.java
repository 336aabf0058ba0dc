/*
 * Draws a bottom bar with a left tab, a right tab and a center button over a white shape whose top
 * rises into an arc around a gray circle in the middle. init inflates the layout into this view
 * and wires the three click targets. onClick keeps selectedIndex in step with each tab's icon,
 * scale and text color, and it calls the listener for a tab only when the selection actually
 * changes. It also acts as a FileDownloadListener: a finished download sends a message to its
 * Handler, which invalidates the view so it redraws.
 */
package com.prilelor.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.prilelor.R;
import com.prilelor.utils.FileDownloadListener;

public class BottomNavigationBar extends LinearLayout implements View.OnClickListener, FileDownloadListener {


    /**
     * Arc radius in dp. onDraw converts it to pixels and also uses it as the height of the band
     * above the rectangle.
     */
    public final int radius = 28;


    public Path path;
    /**
     * Shared by every draw; onDraw changes its color and shadow partway through.
     */
    public Paint paint;

    /**
     * 底部导航栏监听
     *
     */
    public onBottomNavClickListener listener;
    /**
     * 布局
     */
    public LinearLayout mLlLeft, mLlRight;
    public ImageView centerGif;
    public RelativeLayout mLlCenter;
    public TextView mOne, mTwo, tvAdTitle;
    public ImageView mIme1, mIme2;
    /**
     * 0 is the left tab and 1 the right; the value also indexes the icon arrays and setUnSelect.
     */
    public int selectedIndex = 0;
    /**
     * 屏幕宽度
     */
    public float screenWidth;

    /* 切换的图片 */
    public int[] unselectedIcons = new int[]{
            R.drawable.tab_laundry_unselect,
            R.drawable.tab_mine_unselect
    };
    /**
     * The index order matches selectedIndex: 0 is the left tab, 1 the right.
     */
    public int[] selectedIcons = new int[]{
            R.drawable.tab_laundry_normal,
            R.drawable.tab_mine_normal
    };
    public Context context;

    public BottomNavigationBar(Context context) {
        super(context);
        init(context);
    }

    public BottomNavigationBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setOnListener(onBottomNavClickListener onListener) {
        listener = onListener;
    }

    public interface onBottomNavClickListener {
        public void onCenterClick();

        public void onRightClick();

        public void onLeftClick();
    }


    /**
     * Any index other than 0 or 1 changes nothing.
     */
    private void setUnSelect(int index1) {
        switch (index1) {
            case 0:
                mIme1.setImageResource(unselectedIcons[0]);
                break;
            case 1:
                mIme2.setImageResource(unselectedIcons[1]);
                break;
        }
    }

    public final int dpToPx(float dpValue) {
        float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel; for example, 23 dp at density
        // 1.5 gives 34.5 + 0.5 = 35.
        return (int) (dpValue * scale + 0.5f);
    }


    public final void init(Context context) {
        this.context = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        path = new Path();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.WHITE);
        // Inflating with this view as the root attaches the layout's views to the bar, so the
        // lookups below search its own children.
        View mView = LayoutInflater.from(context).inflate(R.layout.bottom_navigator, this);
        mOne = mView.findViewById(R.id.tv_left);
        mTwo = mView.findViewById(R.id.tv_right);
        mIme1 = mView.findViewById(R.id.first);
        mIme2 = mView.findViewById(R.id.second);
        mLlLeft = mView.findViewById(R.id.ll_left);
        centerGif = mView.findViewById(R.id.gifImage);
        mLlRight = mView.findViewById(R.id.ll_right);
        mLlCenter = mView.findViewById(R.id.ll_center);
        tvAdTitle = mView.findViewById(R.id.tvAdTitle);
        // LinearLayout skips onDraw by default; clearing this flag lets the custom background
        // drawing run.
        setWillNotDraw(false);
        // The drawing uses the display width, not this view's width, so the shape assumes the bar
        // spans the screen.
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        mLlLeft.setOnClickListener(this);
        mLlRight.setOnClickListener(this);
        mLlCenter.setOnClickListener(this);

        centerGif.getLayoutParams();

    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_left:
                // Tapping the tab that is already selected changes nothing and does not call the
                // listener again.
                if (selectedIndex == 0) return;
                setUnSelect(selectedIndex);
                selectedIndex = 0;
                // The selected tab's icon and label grow to 1.2 times their size and take the
                // highlight color, while the other tab returns to normal size and gray.
                mIme1.setImageResource(selectedIcons[selectedIndex]);
                mIme1.setScaleX(1.2f);
                mIme1.setScaleY(1.2f);
                mOne.setScaleX(1.2f);
                mOne.setScaleY(1.2f);
                mIme2.setScaleX(1f);
                mIme2.setScaleY(1f);
                mTwo.setScaleX(1f);
                mTwo.setScaleY(1f);
                mOne.setTextColor(Color.parseColor("#27ACF3"));
                mTwo.setTextColor(Color.parseColor("#c2c1c1"));
                if (listener != null) listener.onLeftClick();
                break;
            case R.id.ll_center:
                // The center button has no selected state and reaches the listener on every tap.
                if (listener != null) {
                    listener.onCenterClick();
                }

                break;
            case R.id.ll_right:
                if (selectedIndex == 1) return;
                setUnSelect(selectedIndex);
                selectedIndex = 1;
                mIme2.setImageResource(selectedIcons[selectedIndex]);
                mIme2.setScaleX(1.2f);
                mIme2.setScaleY(1.2f);
                mTwo.setScaleX(1.2f);
                mTwo.setScaleY(1.2f);
                mIme1.setScaleX(1f);
                mIme1.setScaleY(1f);
                mOne.setScaleX(1f);
                mOne.setScaleY(1f);
                mTwo.setTextColor(Color.parseColor("#27ACF3"));
                mOne.setTextColor(Color.parseColor("#c2c1c1"));
                if (listener != null) listener.onRightClick();

                break;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        paint.setColor(getResources().getColor(R.color.white));
        canvas.save();
        // The shadow is shifted up by 1 dp, so it shows above the top edge of the shape.
        paint.setShadowLayer(dpToPx(1), 0, -dpToPx(1), Color.parseColor("#e6e6e6"));
        // 绘制底部矩形区域
        float round = dpToPx(radius);
        // The rectangle starts one arc radius below the top and leaves that band for the arc.
        path.moveTo(0, round);
        path.lineTo(screenWidth, round);
        path.lineTo(screenWidth, this.getHeight());
        path.lineTo(0, this.getHeight());
        path.close();
        canvas.drawPath(path, paint);

        //绘制上方的圆弧
        canvas.drawArc(screenWidth / 2 - round, dpToPx(2), screenWidth / 2 + round, round * 2 + dpToPx(2), -175.91f, 2f * 85.91f, false, paint);
        canvas.restore();


        //绘制中间的灰色圆
        paint.setShadowLayer(0, 0, 0, -1);
        paint.setColor(Color.parseColor("#e6e6e6"));

        // The circle shares the arc's center but uses a 23 dp radius, a little inside the 28 dp
        // arc.
        canvas.drawCircle(screenWidth / 2, round + dpToPx(2), dpToPx(23), paint);
        // Children are drawn after onDraw returns, on top of these shapes.
        super.onDraw(canvas);
    }

    public void setAdTitle(String adTitle) {
        tvAdTitle.setText(adTitle);
    }

    public String url = "";

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void onDownloadFinished() {

        // The redraw goes through the Handler, which runs on the looper of the thread that created
        // this view, rather than calling invalidate from the callback.
        Message message = new Message();
        message.what = 0;
        handler.sendMessage(message);
    }

    @Override
    public void onDownloadFailed() {

    }

    /**
     * Only message code 0 is handled, and it triggers a redraw.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                invalidate();
            }
        }
    };
}
