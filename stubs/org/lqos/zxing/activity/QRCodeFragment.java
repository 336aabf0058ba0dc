/*
 * Stand-in for org.lqos.zxing.activity.QRCodeFragment (the "zxings" scanner library, org.lqos.zxing:zxings,
 * not served by any registry). Only the members the app uses, on an androidx Fragment. A plain stand-in
 * for the camera scanner: there is no camera here, so nothing is read by itself; a run or a test hands in
 * the text the camera would have read with onTextRead(String), which builds a zxing Result and calls the
 * listener. After each result scanning holds (as the real scanner does) until the handler gets the
 * message R.id.restart_restart.
 */
package org.lqos.zxing.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.nio.charset.Charset;

public class QRCodeFragment extends Fragment {

    /** Gets each code read: the decoded result, the path of the saved code image, the image's scale. */
    public interface QRResultLinster {
        void onResult(Result result, String barcodePath, float scaleFactor);
    }

    private QRResultLinster listener;
    /** False after a result, until the restart message. */
    private boolean scanning = true;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == org.lqos.zxings.R.id.restart_restart) {
                scanning = true;
            }
        }
    };

    public void setQRRLinster(QRResultLinster listener) {
        this.listener = listener;
    }

    /** The scanner's handler; the message R.id.restart_restart makes it scan again. */
    public Handler getHandler() {
        return handler;
    }

    /**
     * Turns the torch on or off and returns whether it is on now. There is no camera and so no torch
     * here: the light stays off.
     */
    public boolean toggleFlashlight() {
        return false;
    }

    /** Whether the scanner accepts a code now (false between a result and the restart message). */
    public boolean isScanning() {
        return scanning;
    }

    /**
     * Hands in the text that the camera would have read, as a QR code. While scanning, the listener
     * gets a zxing Result of it (no code image is saved here, so the path is null and the scale 1)
     * and scanning holds until the restart message. Returns false, doing nothing, while scanning holds.
     * Call on the main thread, like the scanner's own callbacks.
     */
    public boolean onTextRead(String text) {
        if (!scanning) {
            return false;
        }
        scanning = false;
        Result result = new Result(text, text.getBytes(Charset.forName("UTF-8")), null, BarcodeFormat.QR_CODE);
        if (listener != null) {
            listener.onResult(result, null, 1f);
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(Color.BLACK);
        TextView hint = new TextView(inflater.getContext());
        hint.setText("No camera");
        hint.setTextColor(Color.LTGRAY);
        hint.setGravity(Gravity.CENTER);
        root.addView(hint, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
