/*
 * Saves the body of an OkHttp response to a file under the app's files directory and reports the
 * outcome to a FileDownloadListener. context, url and listener are lateinit and must be set before
 * the call is enqueued, or the first callback throws. onFailure reports network errors. onResponse
 * writes the file named after the url's last path segment, reports failure on any exception, and
 * reports success only after both streams are closed.
 */
package com.prilelor.utils

import android.content.Context
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

class DownloadFileCallback : Callback {
    lateinit var context: Context
    lateinit var url:String
    lateinit var listener: FileDownloadListener

    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        Logcat.d("download failed")
        listener.onDownloadFailed()
    }

    override fun onResponse(call: Call, response: Response) {
        val buf = ByteArray(2048)
        var len: Int
        var fos: FileOutputStream? = null
        // The target folder is filesDir/mapdata/download, created with any missing parents.
        val savePath = context.filesDir.absolutePath + "/mapdata/download"
        val dir = File(savePath)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        var `is`: InputStream? = null
        try {
            `is` = response.body?.byteStream()
            // A status outside 200–299 becomes an IOException, so it takes the same failure path
            // as a read error.
            if (!response.isSuccessful) {
                throw IOException("HTTP " + response.code)
            }
            val  total = response.body!!.contentLength()
            // For a url ending in "/maps/a.zip", index points just past the last slash and
            // fileName is "a.zip". An existing file of that name is truncated and overwritten.
            val index = url.lastIndexOf("/") + 1
            val fileName = url.substring(index)
            val file = File(savePath, fileName)
            fos = FileOutputStream(file)
            while (`is`!!.read(buf).also { len = it } != -1) {
                fos.write(buf, 0, len)
            }
            fos.flush()
        } catch (e: Exception) {
            e.printStackTrace()
            listener.onDownloadFailed()
            // The return skips onDownloadFinished, but the finally block still closes both
            // streams.
            return
        } finally {
            try {
                `is`?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                fos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // OkHttp calls back on a background thread.
        listener.onDownloadFinished()
    }
}
