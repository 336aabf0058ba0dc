package com.prilelor.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prilelor.R;

/**
 * The app's loading dialog: a spinner with a short message ("加载中...", "支付中..."), shown while a
 * request runs and closed by the request's result call.
 */
public class WeiboDialogUtils {

    /**
     * Builds the loading dialog with {@code msg} and shows it. Back closes it; a touch outside does
     * not. Returns null when the context is an activity that is finishing.
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return null;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        TextView tip = view.findViewById(R.id.loading_tip);
        tip.setText(msg);
        Dialog loadingDialog = new Dialog(context, R.style.LoadingDialog);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setContentView(view);
        loadingDialog.show();
        return loadingDialog;
    }

    /**
     * Closes the dialog if it is showing; null does nothing.
     */
    public static void closeDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the window was already gone with its activity
                e.printStackTrace();
            }
        }
    }

    /**
     * The same as {@link #closeDialog(Dialog)}.
     */
    public static void dismiss(Dialog dialog) {
        closeDialog(dialog);
    }
}
