/*
 * Wraps Glide in a builder-style object. A companion factory picks the Glide request manager for
 * an Activity, a fragment or the application. Option setters then change one shared RequestOptions
 * before a load call puts an image into an ImageView or fetches a Bitmap or File. The request
 * manager stays null until one of the with methods succeeds, so a loader must come from a factory
 * before it loads anything. Options set through the chained setters stay in force for every later
 * load on the same instance.
 */
package com.prilelor.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.prilelor.AppApplication
import java.io.File
import java.util.concurrent.ExecutionException

/**
 * glide的部分封装，使用链式调用
 */
class ImageLoader {

    companion object {

        /**
         * Binds the requests to the activity's lifecycle through withActivity.
         */
        fun fromActivity(context: Activity): ImageLoader {
            if (Build.VERSION.SDK_INT >= 17 && context.isDestroyed) {
            }
            return ImageLoader().withActivity(context)
        }

        fun fromFragment(fragment: android.app.Fragment): ImageLoader {
            return ImageLoader().withFragment(fragment)
        }

        fun fromSupportFragment(fragment: androidx.fragment.app.Fragment): ImageLoader {
            return ImageLoader().withSupportFragment(fragment)
        }


        /**
         * Dispatches on the runtime type. The two fragment types are unrelated classes, so each
         * has its own branch. Any other object, a Context included, falls back to the application,
         * whose requests are not tied to any screen's lifecycle.
         */
        fun from(AF: Any): ImageLoader {
            when (AF) {
                is Activity -> return fromActivity(AF)
                is android.app.Fragment -> return fromFragment(AF)
                is androidx.fragment.app.Fragment -> return fromSupportFragment(AF)
                else -> return ImageLoader().withApplication()
            }
        }

        /**
         * The same as from, under the names that callers use.
         */
        fun with(AF: Any): ImageLoader = from(AF)

        fun getInstance(AF: Any): ImageLoader = from(AF)

        fun withContext(AF: Any): ImageLoader = from(AF)

    }

    /**
     * Null until withApplication, withActivity, withFragment or withSupportFragment sets it. The
     * ImageView loads check it and skip the load when it is null, while loadBitmap, downloadFile,
     * pause and resume dereference it with !!.
     */
    private var requestManager: RequestManager? = null
    /**
     * One options object shared by all loads on this loader. The setters below change it in place
     * and ignore Glide's return value, so a placeholder, error, size or transform set before a
     * load applies to that load and to every later one.
     */
    private var requestOptions: RequestOptions = RequestOptions()
    /**
     * Size multiplier for the preview request that loadFile starts first. The value 0.6 gives a
     * preview at 60 percent of the target size. Only loadFile reads it.
     */
    var thumbnail: Float = 0.6f

    /**
     * 清除缓存
     */
    fun clearMemory(mCtx: Context) {

        // Glide requires this call on the main thread. It empties the memory cache of the whole
        // Glide instance, not just this loader's images.
        Glide.get(mCtx).clearMemory()
    }


    fun clearViews(vararg views: ImageView?) {
        if (requestManager != null) {
            for (imageView in views) {
                if (imageView != null) {
                    // clear cancels any pending load for the view and releases the resource Glide
                    // had placed in it.
                    requestManager!!.clear(imageView)
                }
            }
        }
    }


    fun loadFile(file: File?, imageView: ImageView?) {

        if (requestManager != null && imageView != null) {
            // Clearing first cancels a load still running for this view, so an older request can't
            // finish after the new one and overwrite it.
            requestManager!!.clear(imageView)
            // The clone keeps centerCrop off the shared options, so later loadUrl or loadResource
            // calls are not cropped.
            requestManager!!.load(file).apply(requestOptions.clone().centerCrop()).thumbnail(thumbnail).into(imageView)
        }
    }

    fun loadResource(@DrawableRes path: Int?, imageView: ImageView?) {

        if (requestManager != null && imageView != null) {
            requestManager!!.clear(imageView)
            requestManager!!.load(path).apply(requestOptions).into(imageView)
        }
    }

    fun loadUrl(logo: String?, image: ImageView?) {

        if (requestManager != null && image != null) {
            requestManager!!.clear(image)
            requestManager!!.load(logo).apply(requestOptions).into(image)

        }

    }

    fun load(url: String?, imageView: ImageView?) {
        loadUrl(url, imageView)
    }

    fun loadUrlSimple(url: String?, imageView: ImageView?, tw: Int) {

        loadUrl(url, imageView)
    }

    fun loadUrlCircle(url: String?, imageView: ImageView?) {

        if (requestManager != null && imageView != null) {

            requestManager!!.clear(imageView)
            // circleCrop goes on a clone for the same reason as in loadFile, so the shared options
            // stay uncircled.
            requestManager!!.load(url).apply(requestOptions.clone().circleCrop()).into(imageView)
        }

    }

    fun placeholder(@DrawableRes res: Int): ImageLoader {

        requestOptions.placeholder(res)
        return this
    }

    fun loadBitmap(model: Any?): Bitmap? {
        var bitmap: Bitmap? = null


        try {
            // submit() with no size asks for the image at its original size. get() blocks until
            // decoding ends, so call this off the main thread.
            val future = requestManager!!.asBitmap().load(model).submit()


            bitmap = future.get()

        } catch (e: InterruptedException) {
            e.printStackTrace()
        } catch (e: ExecutionException) {
            e.printStackTrace()
        } finally {
            // Returning from finally discards any exception not caught above, including the
            // NullPointerException when requestManager is null. Every failure therefore ends in a
            // null result.
            return bitmap
        }
    }


    fun downloadFile(model: Any?): File? {
        var file: File? = null

        try {
            // downloadOnly fetches the source into Glide's disk cache, and the future yields that
            // cached File with the shared options applied. Unlike loadBitmap, a null
            // requestManager throws here.
            val future = requestManager!!.downloadOnly().load(model).apply(requestOptions).submit()

            file = future.get()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } catch (e: ExecutionException) {
            e.printStackTrace()
        }

        return file
    }

    fun pause() {
        // Holds back this manager's requests that have not started yet, until resume restarts
        // them. It needs a with method to have set requestManager first.
        requestManager!!.pauseRequests()
    }

    fun resume() {
        requestManager!!.resumeRequests()
    }

    fun error(@DrawableRes res: Int): ImageLoader {

        requestOptions.error(res)
        return this
    }

    fun overrideSize(w: Int, h: Int): ImageLoader {

        requestOptions.override(w, h)
        return this
    }

    fun withApplication(): ImageLoader {

        // Uses the application singleton, so requests last as long as the process and are not
        // cancelled with any screen.
        requestManager = Glide.with(AppApplication.INSTANCE)
        return this
    }

    fun withActivity(manager: Activity?): ImageLoader {

        try {
            // Any failure, whether a null argument or Glide refusing a destroyed activity, is
            // swallowed and leaves requestManager as it was. A fresh loader then silently skips
            // every ImageView load.
            requestManager = Glide.with(manager!!)
        } catch (ignore: Throwable) {
        }

        return this
    }

    fun withFragment(manager: android.app.Fragment?): ImageLoader {

        try {
            requestManager = Glide.with(manager!!)
        } catch (ignore: Throwable) {
        }

        return this
    }

    fun withSupportFragment(manager: androidx.fragment.app.Fragment?): ImageLoader {

        try {
            requestManager = Glide.with(manager!!)
        } catch (ignore: Throwable) {
        }

        return this
    }


    // type 1..5 selects one of the preset transformations; other values change nothing
    fun applyTransform(type: Int): ImageLoader {

        // Each case sets a transformation on the shared options. For example, applyTransform(3)
        // makes every later load circle-cropped, not only the next one.
        when (type) {

            3 ->
                requestOptions.circleCrop()
            2 ->
                requestOptions.centerCrop()
            1 ->
                requestOptions.fitCenter()
            4 ->
                requestOptions.dontTransform()
            5 ->
                requestOptions.centerInside()
            else -> {
            }
        }

        return this
    }


    fun withThumbnail(f: Float): ImageLoader {

        // Only loadFile reads this. A value of 0.25f gives a quarter-size preview before the full
        // image.
        thumbnail = f

        return this
    }

    fun roundedCorners(roundedCorners: RoundedCorners): ImageLoader {

        // Adds the given RoundedCorners transformation to the shared options, so it affects every
        // later load.
        requestOptions.transform(roundedCorners)
        return this
    }


}
