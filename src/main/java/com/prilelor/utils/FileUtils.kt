/*
 * File-system helpers for existence checks, recursive delete, recursive size and human-readable
 * sizes. deleteFile and getFolderSize walk directories depth-first by calling themselves on each
 * subdirectory. formatFileSize turns a byte count, such as getFolderSize's total, into text.
 */
package com.prilelor.utils

import java.io.File
import java.text.DecimalFormat

//判断文件是否存在
fun fileExists(file: File?): Boolean {
    return if (file == null) {
        false
    } else { file.exists() }
}

/**
 * 删除文件
 */
fun deleteFile(file: File?) {
    if (!fileExists(file)) {
        return
    }
    // Children are deleted first, and the directory itself is removed only if it is empty
    // afterwards. A child that cannot be deleted therefore leaves all its ancestors in place.
    if (file!!.isDirectory) {
        val files = file.listFiles()
        val childFiles = files.filter { it.exists() }
        childFiles.forEach {
            if (it.isDirectory) {
                deleteFile(it)
            } else {
                it.delete()
            }
        }
        if (file.listFiles().isEmpty()) {
            file.delete()
        }
    } else {
        file.delete()
    }
}

/**
 * 获得目录大小
 */
fun getFolderSize(file: File?): Long {
    var size: Long = 0
    if (!file!!.exists()) {
        return size
    }
    try {
        if (file.isDirectory) {
            val children = file.listFiles()
            for (aChildren in children) {
                // Subdirectory sizes are summed recursively. If an exception is thrown, the
                // partial total counted so far is returned.
                size += if (aChildren.isDirectory) {
                    getFolderSize(aChildren)
                } else {
                    aChildren.length()
                }
            }
        } else {
            size += file.length()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return size
}

fun formatFileSize(fileS: Long): String {
    val df = DecimalFormat("#.00")
    // Units step by 1024. For 1536 bytes, 1536 / 1024 = 1.5 formats as "1.50K"; below 1024, the
    // "#.00" pattern gives "512.00B" for 512 bytes.
    return if (fileS == 0L) {
        "0.00"
    } else if (fileS < 1024L) {
        df.format(fileS) + "B"
    } else if (fileS < 1048576L) {
        df.format(fileS.toDouble() / 1024) + "K"
    } else if (fileS < 1073741824L) {
        df.format(fileS.toDouble() / 1048576) + "M"
    } else {
        df.format(fileS.toDouble() / 1073741824) + "G"
    }
}
