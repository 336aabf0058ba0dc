/*
 * Bottom share sheet that sends a web page (URL, title, description and thumbnail) to WeChat
 * friends, WeChat Moments or QQ. Callers set the share fields and the thumbnail, then call
 * showMenu or showMenuIfLoggedIn, both of which build the sheet through buildMenu. Each target
 * button checks that its app is installed and calls shareWithThumb. That method loads the
 * thumbnail on an IO thread, stores compressed bytes in thumbData and a full-size copy in
 * thumbFile. Then, on the main thread, it calls shareToWeChat or shareToQq, which read those
 * fields.
 */
package com.prilelor.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.prilelor.R;
import com.prilelor.activity.AppActivity;
import com.prilelor.activity.LoginActivity;
import com.prilelor.constants.Constants;
import com.prilelor.http.HttpResultCall;
import com.prilelor.share.QQShareActivity;
import com.prilelor.share.ShareResultCall;
import com.prilelor.utils.ExtKt;
import com.prilelor.utils.ImageLoader;
import com.prilelor.utils.ImageUtils;
import com.prilelor.utils.app.AppUtilsKt;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

import org.tormevel.base.BaseApplication;
import org.tormevel.base.http.HttpResult;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BottomShareMenu extends BasePopupWindow {
    String shareUrl;
    String shareTitle = "";
    String shareDescription = "";
    String thumbUrl;
    /**
     * -1 means no drawable; shareWithThumb loads a resource only when this is above zero.
     */
    Integer thumbResId = -1;
    /**
     * Both are filled by shareWithThumb just before shareToWeChat or shareToQq reads them, and
     * keep the last share's values until replaced.
     */
    byte[] thumbData = null;
    File thumbFile = null;

    public BottomShareMenu() {

    }

    @Override
    public BasePopupWindow showMenu(AppActivity parent, View clickView) throws Exception {
        return buildMenu(parent, clickView);
    }

    /**
     * Opens LoginActivity instead of the sheet only when no user is logged in and shouldLogin is
     * true; either way it returns this instance.
     */
    public final BottomShareMenu showMenuIfLoggedIn(AppActivity parent, View clickView, Boolean shouldLogin) {
        BottomShareMenu inst = this;
        if (Constants.Companion.getCURRENT_USER() == null && shouldLogin) {
            parent.startActivity(new Intent(parent, LoginActivity.class));
            dismiss();
        } else {
            inst = this.buildMenu(parent, clickView);
        }
        return (BottomShareMenu) inst;
    }


    public final BottomShareMenu buildMenu(final AppActivity parent, View clickView) {
        LinearLayout parentLayout = setBackgroundLayout(parent);
        View menu = View.inflate(parent, R.layout.layout_share, null);

        //关闭
        menu.findViewById(R.id.close).setOnClickListener((view) -> {
            dismiss();
        });

        //分享微信
        menu.findViewById(R.id.share_wx).setOnClickListener((view) -> {
            // WeChat is detected by its package name; without it, only a toast is shown.
            if (AppUtilsKt.isAppInstalled(parent.getApplicationContext(), "com.tencent.mm")) {
                shareWithThumb(parent, 1);
            } else {
                ExtKt.showToast(R.string.wx_unistall,Toast.LENGTH_SHORT);
            }

        });

        //分享微信朋友圈
        menu.findViewById(R.id.share_friend).setOnClickListener((view) -> {
            if (AppUtilsKt.isAppInstalled(parent.getApplicationContext(), "com.tencent.mm")) {
                shareWithThumb(parent, 2);
            } else {
                ExtKt.showToast(R.string.wx_unistall,Toast.LENGTH_SHORT);
            }

        });

        //分享QQ
        menu.findViewById(R.id.share_qq).setOnClickListener((view) -> {
            // QQ sharing accepts either of two QQ client packages.
            if (AppUtilsKt.isAppInstalled(parent.getApplicationContext(), "com.tencent.mobileqq") ||
                    AppUtilsKt.isAppInstalled(parent.getApplicationContext(), "com.tencent.tim"))
                shareWithThumb(parent, 3);
            else
                ExtKt.showToast(R.string.app_uninstall, Toast.LENGTH_SHORT);

        });

        //分享微博
        menu.findViewById(R.id.share_weibo).setOnClickListener((view) -> {
            // This target has no installed-app check.
            shareWithThumb(parent, 4);
        });


        //布局参数
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                , LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;

        menu.setLayoutParams(layoutParams);
        parentLayout.setGravity(Gravity.BOTTOM);
        parentLayout.addView(menu);

        // The sheet fills the window and is anchored at the bottom of clickView's window.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(parentLayout);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);//控制键盘是否遮挡
        showAtLocation(clickView, Gravity.BOTTOM, 0, 0);
        update();
        return this;
    }

    private void shareToQq(Context parent) {
        dismiss();
        Bundle bundle = new Bundle();
        // Keys and values go as they stand to QQShareActivity; imageLocalUrl is added only when
        // shareWithThumb has saved a thumbnail file.
        bundle.putInt("req_type", 1);
        bundle.putString("title", this.shareTitle);
        bundle.putString("summary", this.shareDescription);
        bundle.putString("targetUrl", this.shareUrl);
        if (thumbFile != null)
            bundle.putString("imageLocalUrl", thumbFile.getAbsolutePath());
        bundle.putInt("cflag", 0);
        parent.startActivity(new Intent(parent, QQShareActivity.class).putExtras(bundle));
    }

    private void shareToWeChat(Context context, Boolean toSession) {
        dismiss();
        // The API object is created and registered with the WeChat app id on every share.
        IWXAPI wxapi = WXAPIFactory.createWXAPI(context.getApplicationContext(), Constants.Companion.getWXAPP_ID());
        wxapi.registerApp(Constants.Companion.getWXAPP_ID());
        WXWebpageObject wxWebpageObject = new WXWebpageObject();
        wxWebpageObject.webpageUrl = shareUrl;
        WXMediaMessage wxMediaMessage = new WXMediaMessage(wxWebpageObject);
        wxMediaMessage.title = shareTitle;
        // An empty description falls back to the title.
        wxMediaMessage.description = TextUtils.isEmpty(shareDescription) ? shareTitle : shareDescription;
        if (thumbData != null)
            wxMediaMessage.thumbData = thumbData;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = System.currentTimeMillis() + "";
        req.message = wxMediaMessage;
        // toSession true sends to a chat session, false to the timeline.
        req.scene = toSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wxapi.sendReq(req);
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setShareDescription(String shareDescription) {
        if (!TextUtils.isEmpty(shareDescription)) {
            // Keeps at most the first 300 characters, so a 450-character text keeps characters 0
            // to 299; an empty or null value leaves the previous description.
            this.shareDescription = shareDescription.substring(0, shareDescription.length() > 300 ? 300 : shareDescription.length());
        }
    }

    public void setShareThumbImg(@DrawableRes int resId) {
        // A resource thumbnail clears the URL, so shareWithThumb skips the URL load.
        this.thumbResId = resId;
        this.thumbUrl = "";
    }

    public void setShareThumbImg(@Nullable String url) {
        // An empty URL is ignored; a non-empty one resets the resource id to -1 so it takes over.
        if (!TextUtils.isEmpty(url)) {
            this.thumbUrl = url;
            this.thumbResId = -1;
        }
    }

    // glide 无法直接在主线程中同步加载图片 需要通过子线程获取到图片之后返回主线程
    // 子线程异步获取图片
    public void shareWithThumb(Activity activity, int shareType) {
        // The URL is loaded first, but a positive thumbResId then overrides that bitmap; with
        // neither source, the stream fails and no share happens.
        Observable observable = Observable.create((subscriber) -> {
            try {
                Bitmap thumbBmp = null;
                try {
                    Bitmap bmp;
                    if (!TextUtils.isEmpty(this.thumbUrl))
                        bmp = ImageLoader.with((Object) activity).getBitmap(this.thumbUrl);
                    else
                        bmp = null;
                    if (thumbResId > 0)
                        bmp = ImageLoader.with((Object) activity).getBitmap(thumbResId);
                    if (bmp == null) {
                        subscriber.onError(new Exception());
                        return;
                    }
                    // The shared thumbnail is scaled to 150 by 150 pixels, while the unscaled
                    // bitmap is written to temp.png in the external cache directory for the QQ
                    // share.
                    thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
                    thumbFile = new File(BaseApplication.getApplication().getExternalCacheDir(), "temp.png");
                    ImageUtils.saveBitmap(bmp, thumbFile.getAbsolutePath());

                    HttpResult result = new HttpResult();
                    // 32768 (1024 × 32) is passed to compressBitmap with the scaled bitmap; the
                    // bytes travel inside an HttpResult so HttpResultCall can deliver them.
                    result.data = ImageUtils.compressBitmap(thumbBmp, 1024L * 32);

                    subscriber.onNext(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            } finally {
                subscriber.onCompleted();
            }
        });

        // Results are delivered on the main thread, with a loading dialog handed to
        // HttpResultCall.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new HttpResultCall<HttpResult<byte[]>>(activity, WeiboDialogUtils.createLoadingDialog(activity, "")) {
                    @Override
                    protected void onCompleted(HttpResult<byte[]> data) {
                        // Type 1 shares to a WeChat session, 2 to Moments and 3 to QQ; the menu is
                        // dismissed afterwards in every case.
                        thumbData = data.data;
                        // 分享到微信好友
                        if (shareType == 1) {
                            shareToWeChat(activity.getApplicationContext(), true);
                            // 分享到微信朋友圈
                        } else if (shareType == 2) {
                            shareToWeChat(activity.getApplicationContext(), false);
                            // 分享到QQ
                        } else if (shareType == 3) {
                            shareToQq(activity);
                        }
                        BottomShareMenu.this.dismiss();
                    }
                });
    }

    public void setResultCallback(@NotNull ShareResultCall shareResultCallback) {

    }
}
