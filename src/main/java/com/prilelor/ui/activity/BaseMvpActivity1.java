/*
 * Base for MVP screens. onCreate injects the annotated layout and views, sets a white status bar,
 * and wires an optional toolbar whose back arrow finishes the screen. It then builds the presenter
 * from the second type argument of the subclass's generic superclass and attaches this activity as
 * its view. The activity is added to ActivityUtils and removed on destroy, when the presenter is
 * detached. One loading dialog is created lazily and reused; several aliases forward to
 * HttpManage.callApi, and only callHttpApi and invokeApi show the dialog first.
 */
package com.prilelor.ui.activity;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jaeger.library.StatusBarUtil;
import com.prilelor.R;
import com.prilelor.http.HttpManage;
import com.prilelor.model.base.BaseContract;
import com.prilelor.model.base.BasePresenterImpl;
import com.prilelor.ui.widget.WeiboDialogUtils;
import com.prilelor.utils.ActivityUtils;
import com.prilelor.utils.ExtKt;

import java.lang.reflect.ParameterizedType;

import org.tormevel.base.annotation.InjectManager;
import org.tormevel.base.annotation.ViewIn;
import org.tormevel.track.Tracker;
import org.tormevel.track.annotation.TrackInjectManager;

/**
 * Mvp Base Activity Class
 * Mvp Activity Lifecycle Definition
 * MvpPresenter Automatically Inject View
 */

public class BaseMvpActivity1<VH extends BaseContract.BaseView, VR extends BasePresenterImpl<VH>>
        extends AppCompatActivity {
    /**
     * Null when the type argument can't be instantiated, so getMPresenter can return null.
     */
    public VR presenter;
    public View rootView;
    /**
     * Created once by showLoadingDialog with the text of that first call; later texts are ignored.
     */
    public Dialog loadingDialog;

    /**
     * 标题栏
     */
    @ViewIn(R.id.toolbar)
    public Toolbar toolbar;

    @ViewIn(R.id.title)
    public TextView titleView;

    @ViewIn(R.id.sumit)
    public TextView submitView;

    @ViewIn(R.id.comment_img)
    public ImageView commentImageView;

    /***
     * 获取泛型实例
     * @param o 持有泛型对象
     * @param i 泛型位索引
     * @param <VR> 泛型类型
     * @return 泛型实例
     */
    public <VR> VR createGenericInstance(Object o, int i) {
        try {
            // Takes the i-th type argument of the runtime class's direct generic superclass and
            // calls its no-arg constructor; for X extends BaseMvpActivity1<XView, XPresenter>, i =
            // 1 gives new XPresenter(). A superclass that isn't parameterized, or an argument that
            // isn't a Class, throws ClassCastException, which is caught and yields null.
            return (VR) ((Class) ((ParameterizedType) o.getClass().getGenericSuperclass()).getActualTypeArguments()[i])
                    .newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 显示加载对话框
     */
    public void showLoading() {
        // Uses the default text, or the one the dialog was first built with.
        showLoadingDialog();
    }

    /**
     * 隐藏
     */
    public void hideLoading() {
    }

    /**
     * 隐藏加载对话框
     */
    public void hideLoadingDialog() {
        // The field keeps its dialog, so the next show call reuses it.
        WeiboDialogUtils.closeDialog(loadingDialog);
    }

    public Object callHttpApi(Class clazz, String methodName, Class[] argTypes, Object[] args) {
        // The dialog is shown before the request is built, so the caller closes it when the result
        // arrives.
        showLoadingDialog();
        return invokeHttpApi(clazz, methodName, argTypes, args);
    }

    public Object invokeHttpApi(Class clazz, String methodName, Class[] argTypes, Object[] args) {
        return HttpManage.callApi(clazz, methodName, argTypes, args);
    }

    /*
     * Other names the screens and their adapters use for the two calls above. Only invokeApi shows
     * the loading dialog (its caller hands that dialog to the result call to close it).
     */
    public Object invokeApi(Class clazz, String methodName, Class[] argTypes, Object[] args) {
        return callHttpApi(clazz, methodName, argTypes, args);
    }

    public Object callApi(Class clazz, String methodName, Class[] argTypes, Object[] args) {
        return invokeHttpApi(clazz, methodName, argTypes, args);
    }

    public Object request(Class clazz, String methodName, Class[] argTypes, Object[] args) {
        return invokeHttpApi(clazz, methodName, argTypes, args);
    }

    public Object requestHttpApi(Class clazz, String methodName, Class[] argTypes, Object[] args) {
        return invokeHttpApi(clazz, methodName, argTypes, args);
    }

    /** The presenter, under the name some screens use (Kotlin: mPresenter). */
    public VR getMPresenter() {
        return presenter;
    }

    /** The injected root view, under the name some screens use (Kotlin: mContentView). */
    public View getMContentView() {
        return rootView;
    }

    /** The loading dialog, under the name some adapters use (Kotlin: progressDialog). */
    public Dialog getProgressDialog() {
        return loadingDialog;
    }

    /**
     * 设置状态栏颜色为白色
     */
    public void setStatusBarColor2() {
        StatusBarUtil.setColor(this, ExtKt.getColorById(R.color.white), 0);
    }

    public void showLoadingDialog(String... ms) {
        if (loadingDialog == null) {
            loadingDialog = WeiboDialogUtils.createLoadingDialog(this,
                    ms != null && ms.length == 1 ? ms[0] : "加载中...");
        }
        if (loadingDialog != null) {
            // Avoids calling show again on a dialog that is already visible.
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    public void showLoadingWithText(String... ms) {
        showLoadingDialog(ms);
    }

    public void complete() {
        hideLoadingDialog();
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftInput() {
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // inject view
        rootView = InjectManager.inject(this, this);
        // A null result from InjectManager leaves the content view unset here.
        if (rootView != null) {
            setContentView(rootView);
        }
        setStatusBarColor2();

        if (toolbar != null){
            // Clears the toolbar's own title; setCustomTitle writes to titleView instead.
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.back_global);
            toolbar.setNavigationOnClickListener(v -> {
                finish();
            });
        }
        // inject presenter
        presenter = createGenericInstance(this, 1);
        if (presenter != null) {
            // Unchecked cast: the subclass must implement its VH contract for attachView to get a
            // valid view.
            presenter.attachView((VH) this);
        }

        // add activity
        ActivityUtils.addActivity(this);

        // inject track
        TrackInjectManager.injectTrack(this, rootView);
        String trackMessage = "onCreate: \t0606\t" + this.getLocalClassName();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Detaches so the presenter stops holding this finished screen.
            presenter.detachView();
        }
        // remove activity
        ActivityUtils.removeActivity(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports each start of this screen to the tracker.
        Tracker.getInstance(this).onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void setCustomTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setShowImpSummit(Drawable drawable) {
        if (submitView != null) {
            // Hides the text button so the image takes the same slot; setShowSubmit does the
            // reverse.
            submitView.setVisibility(View.GONE);
        }
        if (commentImageView != null) {
            commentImageView.setVisibility(View.VISIBLE);
            commentImageView.setImageDrawable(drawable);
        }
    }

    public void setShowSubmit(String title) {
        // Hides the image before showing the text button with the given title.
        if (commentImageView != null)
            commentImageView.setVisibility(View.GONE);
        if (submitView != null) {
            submitView.setText(title);
            submitView.setVisibility(View.VISIBLE);
        }
    }
}
