/*
 * Standalone helpers for images. They shrink a bitmap's encoded bytes toward a limit, open the
 * image selector with the app's colors, decode a file at reduced size, write a bitmap to disk as
 * PNG and tint a drawable. The two save functions recycle the bitmap passed in, so it can't be
 * drawn or reused after the call.
 */
package com.prilelor.utils

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat
import com.prilelor.R
import com.prilelor.ui.widget.GlideLoader
import com.yancy.imageselector.ImageConfig
import com.yancy.imageselector.ImageSelector
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

object ImageUtils {

    /**
     * maxBytes is compared with the byte count of the output. A lossless PNG is tried first. While
     * the output is still larger, it is re-encoded as JPEG at quality 100, 90, … down to 20. The
     * result may still exceed the limit.
     */
    fun compressToBytes(bmp: Bitmap, maxBytes: Long): ByteArray {
        val baos = ByteArrayOutputStream()
        var quality = 100
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos)
        // Example: with a limit of 100000 bytes and a 400000-byte PNG, the loop tries JPEG at 100,
        // then 90, and so on, stopping at the first size under the limit. At most nine JPEG
        // attempts happen.
        while (baos.toByteArray().size > maxBytes && quality != 10) {
            baos.reset()
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos)
            quality -= 10
        }
        return baos.toByteArray()
    }

    fun openImageSelector(activity: Activity, launch: Boolean, showCamera: Boolean, count: Int, list: List<String>) {
        // The selector returns its result to the activity with request code 1. It starts with the
        // paths from list already selected and allows at most count picks.
        val config = ImageConfig.Builder(GlideLoader())
                .steepToolBarColor(getColorById(R.color.colorPrimaryDark))
                .titleBgColor(getColorById(R.color.colorPrimaryDark))
                .titleSubmitTextColor(getColorById(R.color.white))
                .titleTextColor(getColorById(R.color.white))
                .mutiSelect()
                .mutiSelectMaxSize(count)
                .pathList(ArrayList(list))
                .filePath("/ImageSelector/Pictures")
                .requestCode(1)
        if (showCamera) {
            config.showCamera()
        }

        // When launch is false the config is built but the selector is not opened.
        if (!launch) {
            return
        }

        ImageSelector.open(activity, config.build())
    }


    fun decodeSampledBitmap(path: String): Bitmap? {
        if (!File(path).exists()) {
            return null
        }
        var inputStream = BufferedInputStream(
                FileInputStream(File(path)))

        val options = BitmapFactory.Options()
        // The first pass reads only width and height without allocating pixels, so the sample size
        // can be chosen before the real decode.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeStream(inputStream, null, options)
        inputStream.close()

        // 计算压缩率
        var i = 0
        // Finds the smallest power of two that brings both sides to 1000 pixels or less. For 4000
        // by 3000 this gives i = 2, since 4000 >> 2 = 1000 and 3000 >> 2 = 750.
        while ((options.outWidth shr i) > 1000
                || options.outHeight shr i > 1000) {
            i++
        }

        // 压缩后的图片Bitmap
        inputStream = BufferedInputStream(
                FileInputStream(File(path)))
        // A fresh stream is needed because the first was closed after the bounds pass. In the
        // example, inSampleSize 4 yields roughly 1000 by 750 pixels.
        options.inSampleSize = Math.pow(2.0, i.toDouble()).toInt()
        options.inJustDecodeBounds = false
        val bitmap = BitmapFactory.decodeStream(inputStream, null, options)
        inputStream.close()

        return bitmap
    }

    fun saveBitmap(bm: Bitmap?, locadPath: String): String {
        var picPath = ""
        try {
            val file = File(locadPath)
            // Creates missing parent directories, and deletes an existing file so the new PNG
            // replaces it.
            if (!file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }
            if (file.exists()) {
                file.delete()
            }

            val fileOutputStream = FileOutputStream(file)
            // bm must not be null. PNG ignores the quality value and is lossless.
            bm!!.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
            // The path is set only after compress returns. A FileNotFoundException while opening
            // the stream leaves it empty, so both caught failures return "".
            picPath = file.absolutePath
            fileOutputStream.flush()
            fileOutputStream.close()
        } catch (e1: FileNotFoundException) {
            e1.printStackTrace()
        } catch (e1: IOException) {
            e1.printStackTrace()
            return ""
        } finally {
            // 将处理过的图片Bitmap实例销毁
            bm?.recycle()
        }
        // On success this is the absolute path. Either way, the finally block has already recycled
        // the bitmap.
        return picPath
    }

    fun saveBitmapToDir(bm: Bitmap?, locadPath: String, dir: File): String {
        var picPath = ""
        try {
            // The file name is the text after the last '/', so "a/b/c.png" gives "c.png". With no
            // '/', lastIndexOf returns -1 and the whole string is used. Unlike saveBitmap, this
            // does not create dir.
            val name = locadPath.substring(locadPath.lastIndexOf('/') + 1)
            val file = File(dir.absolutePath + "/" + name)
            if (file.exists()) {
                file.delete()
            }

            val fileOutputStream = FileOutputStream(file)
            bm!!.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
            picPath = file.absolutePath
            fileOutputStream.flush()
            fileOutputStream.close()
        } catch (e1: FileNotFoundException) {
            e1.printStackTrace()
        } catch (e1: IOException) {
            e1.printStackTrace()
            return ""
        } finally {
            // 将处理过的图片Bitmap实例销毁
            bm?.recycle()
        }
        return picPath
    }

    fun tintDrawable(bitmap: Drawable, color: Int): Drawable {
        // wrap returns a drawable that takes tint calls on every API level. mutate gives it its
        // own state, so the tint doesn't spread to other drawables loaded from the same resource.
        val wrapDrawable = DrawableCompat.wrap(bitmap)
        val mutableDrawable = wrapDrawable.mutate()

        val colorList = ColorStateList.valueOf(color)
        DrawableCompat.setTintList(mutableDrawable, colorList)
        return mutableDrawable
    }


}
