/*
 * Bottom popup with share buttons for a WeChat chat, the WeChat timeline, QQ and Weibo. Callers
 * set the URL, title, description and a thumbnail (a drawable id or an image URL), then call
 * showMenu or showMenuIfLoggedIn. Each button checks that the target app is installed, except
 * Weibo, and then calls shareTo. shareTo builds the thumbnail off the main thread in
 * loadShareBitmap, which saves the full image to a cache file and returns compressed bytes.
 * dismissWithResult sends a WeChat web-page message, and dismissMenu passes the fields to
 * QQShareActivity.
 */
package com.prilelor.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.DrawableRes;

import com.prilelor.AppApplication;
import com.prilelor.R;
import com.prilelor.constants.Constants;
import com.prilelor.http.HttpResultCall;
import com.prilelor.ui.activity.LoginActivity;
import com.prilelor.ui.activity.share.QQShareActivity;
import com.prilelor.ui.activity.share.ShareResultCall;
import com.prilelor.utils.ExtKt;
import com.prilelor.utils.ImageLoader;
import com.prilelor.utils.ImageUtils;
import com.prilelor.utils.app.AppUtilsKt;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

import org.tormevel.base.http.HttpResult;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BottomShareMenu extends BasePopupWindow {

    public String shareUrl;
    public String shareTitle = "";
    public String shareDescription = "";
    /**
     * -1 means no drawable thumbnail. loadShareBitmap uses the id only when it is greater than 0.
     */
    public Integer shareThumbResId = -1;
    public String thumbImgUrl;
    /**
     * Stays null until a thumbnail load succeeds. The WeChat message gets a thumbnail only when
     * this is set.
     */
    public byte[] thumbData = null;
    /**
     * Set during the load and read by dismissMenu. QQ receives imageLocalUrl only when this is
     * non-null.
     */
    public File tempFile = null;

    public BottomShareMenu() {
    }

    /**
     * The URL image is tried first. A positive drawable id then replaces it. The two
     * setShareThumbImg overloads clear each other's source, so usually only one applies. A failed
     * URL load is only printed, and the method goes on to the null check.
     */
    private void loadShareBitmap(Activity activity, Subscriber subscriber) {
        try {
            Bitmap bitmap = null;
            if (!TextUtils.isEmpty(thumbImgUrl)) {
                try {
                    bitmap = ImageLoader.Companion.with(activity).loadBitmap(thumbImgUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (shareThumbResId > 0) {
                bitmap = BitmapFactory.decodeResource(activity.getResources(), shareThumbResId);
            }

            // With no image from either source, the error goes to the subscriber and no data is
            // sent.
            if (bitmap == null) {
                subscriber.onError(new Exception());
                return;
            }

            // The 150x150 copy is used for the message thumbnail bytes. The full-size bitmap is
            // the one saved to the file for QQ.
            Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
            // The file name is fixed in the external cache directory, so each share overwrites the
            // previous image.
            tempFile = new File(AppApplication.INSTANCE.getExternalCacheDir(), "temp" +
                    ".png");
            ImageUtils.INSTANCE.saveBitmap(bitmap, tempFile.getAbsolutePath());
            // The bytes are wrapped in an HttpResult so that the HttpResultCall subscriber in
            // shareTo can receive them.
            HttpResult<byte[]> result = new HttpResult<>();
            result.data = ImageUtils.INSTANCE.compressToBytes(newBitmap, 32 * 1024);
            subscriber.onNext(result);
        } catch (Exception e) {
            e.printStackTrace();
            subscriber.onError(e);
        } finally {
            // The finally block runs on every path, including the early return above.
            subscriber.onCompleted();
        }
    }

    public void setShareDescription(String shareDescription) {
        if (!TextUtils.isEmpty(shareDescription)) {
            // Keeps at most the first 300 characters. Example: a 450-character text is cut to 300,
            // while a 120-character text is kept whole. Empty or null input leaves the previous
            // value in place.
            this.shareDescription = shareDescription.substring(0, shareDescription.length() <= 300 ? shareDescription.length() : 300);
        }
    }

    /**
     * Clears the URL so that loadShareBitmap uses the drawable.
     */
    public void setShareThumbImg(@DrawableRes int resId) {
        this.shareThumbResId = resId;
        this.thumbImgUrl = "";
    }

    /**
     * Ignores empty input. Otherwise it resets the drawable id to -1 so only the URL is used.
     */
    public void setShareThumbImg(@Nullable String shareThumbImg) {
        if (TextUtils.isEmpty(shareThumbImg)) return;
        this.thumbImgUrl = shareThumbImg;
        this.shareThumbResId = -1;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * Mode 1 in shareTo, which is a WeChat chat. Nothing is shared when the WeChat package is
     * missing; a toast is shown instead.
     */
    private void onWechatShareClick(Activity activity, View view) {

        Context mContext = activity.getApplicationContext();
        boolean packageInstalled = AppUtilsKt.isAppInstalled(mContext, "com.tencent.mm");

        if (packageInstalled) {
            shareTo(activity, 1);
        } else {
            ExtKt.showToast(R.string.wx_unistall, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Mode 2 in shareTo, which is the WeChat timeline. It uses the same package check as the chat
     * button.
     */
    private void onWechatFriendClick(Activity activity, View view) {

        Context mContext = activity.getApplicationContext();

        boolean packageInstalled = AppUtilsKt.isAppInstalled(mContext, "com.tencent.mm");

        if (packageInstalled) {
            shareTo(activity, 2);
        } else {
            ExtKt.showToast(R.string.wx_unistall, Toast.LENGTH_SHORT);
        }
    }

    private void onQqShareClick(Activity activity, View view) {
        // Either QQ or TIM counts as installed; the split string is a single package name.
        boolean packageInstalled = AppUtilsKt.isAppInstalled(activity.getApplicationContext(), "com.tencent" +
                ".mobileqq") || AppUtilsKt.isAppInstalled(activity.getApplicationContext(), "com.tencent.tim");
        if (packageInstalled) {
            shareTo(activity, 3);
        } else {
            ExtKt.showToast(R.string.app_uninstall, Toast.LENGTH_SHORT);
        }
    }

    private void onWeiboShareClick(Activity activity, View view) {
        // There is no install check for this button, and mode 4 has no case in shareTo.
        shareTo(activity, 4);
    }

    /**
     * Modes 1 to 4 come from the click handlers. A loading dialog covers the thumbnail work. On a
     * result, thumbData is stored first, modes 1 to 3 share and the menu is then dismissed. Mode 4
     * reaches only the final dismiss.
     */
    public final void shareTo(Activity activity, int mode) {
        // The thumbnail work runs on the io scheduler and the result is handled on the main
        // thread, where the share calls run. The loading dialog is handed to HttpResultCall.
        Observable.create((Observable.OnSubscribe<HttpResult<byte[]>>) subscriber -> loadShareBitmap(activity, subscriber))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new HttpResultCall<org.tormevel.base.http.HttpResult<byte[]>>(WeiboDialogUtils.createLoadingDialog(activity,
                        "")) {
                    @Override
                    public void onResult(HttpResult<byte[]> result) {
                        BottomShareMenu.this.thumbData = result.data;
                        switch (mode) {
                            case 1:
                                dismissWithResult(activity.getApplicationContext(), true);
                                break;
                            case 2:
                                dismissWithResult(activity.getApplicationContext(), false);
                                break;
                            case 3:
                                dismissMenu(activity);
                                break;
                        }
                        // Runs for every mode, even after the share methods have already dismissed
                        // the menu.
                        dismiss();
                    }
                });
    }

    /**
     * With no current user and isPopup true, the login screen is opened and the menu is not shown.
     * In every other case the menu is shown.
     */
    public final BottomShareMenu showMenuIfLoggedIn(Activity activity, View anchor, Boolean isPopup) {
        if (Constants.Companion.getCURRENT_USER() == null && isPopup) {
            activity.startActivity(new Intent(activity, LoginActivity.class));
            dismiss();
            return this;
        } else {
            return showMenu(activity, anchor);
        }
    }

    /**
     * Each call inflates a fresh share layout and sets it as the content view. The popup fills the
     * window with the panel at the bottom. Being focusable and outside-touchable lets a tap
     * outside the panel close it.
     */
    public final BottomShareMenu showMenu(Activity activity, View anchor) {

        LinearLayout parentView = createContainer(activity);
        View shareView = View.inflate(activity, R.layout.layout_share, null);

        shareView.findViewById(R.id.close).setOnClickListener(v -> {
            dismiss();
        });


        shareView.findViewById(R.id.share_wx).setOnClickListener(v -> BottomShareMenu.this.onWechatShareClick(activity, v));

        shareView.findViewById(R.id.share_friend).setOnClickListener(v -> BottomShareMenu.this.onWechatFriendClick(activity, v));

        shareView.findViewById(R.id.share_qq).setOnClickListener(v -> BottomShareMenu.this.onQqShareClick(activity, v));

        shareView.findViewById(R.id.share_weibo).setOnClickListener(v -> BottomShareMenu.this.onWeiboShareClick(activity, v));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        shareView.setLayoutParams(layoutParams);
        parentView.setGravity(Gravity.BOTTOM);
        parentView.addView(shareView);

        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);

        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setContentView(parentView);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Shown at the bottom of the window that holds the anchor view.
        this.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        this.update();
        return this;
    }

    /**
     * isWeixin true sends to a WeChat chat and false to the timeline.
     */
    public final void dismissWithResult(Context context, Boolean isWeixin) {
        dismiss();
        IWXAPI wxapi = WXAPIFactory.createWXAPI(context.getApplicationContext(), Constants.Companion.getWXAPP_ID());
        // The app id is registered before sendReq so that the request is accepted for this app.
        wxapi.registerApp(Constants.Companion.getWXAPP_ID());
        WXMediaMessage wxMediaMessage = new WXMediaMessage(new WXWebpageObject(shareUrl));
        wxMediaMessage.title = shareTitle;
        // An empty description falls back to the title. Example: a title of "News" with
        // shareDescription "" sends "News" as both title and description.
        wxMediaMessage.description = TextUtils.isEmpty(shareDescription) ? shareTitle : shareDescription;
        if (thumbData != null)
            wxMediaMessage.thumbData = thumbData;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = System.currentTimeMillis() + "";
        req.message = wxMediaMessage;
        req.scene = isWeixin ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wxapi.sendReq(req);
    }

    /**
     * Shares to QQ through QQShareActivity; imageLocalUrl is the thumbnail saved by loadShareBitmap.
     */
    public final void dismissMenu(Context context) {
        dismiss();
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", shareTitle);
        bundle.putString("summary", shareDescription);
        bundle.putString("targetUrl", shareUrl);
        if (tempFile != null)
            bundle.putString("imageLocalUrl", tempFile.getAbsolutePath());
        bundle.putInt("cflag", 0);
        context.startActivity(new Intent(context, QQShareActivity.class).putExtras(bundle));
    }

    public void setResultCallback(@NotNull ShareResultCall callback) {
    }
}
