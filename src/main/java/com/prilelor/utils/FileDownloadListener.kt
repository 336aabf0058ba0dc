package com.prilelor.utils

interface FileDownloadListener {
    fun onDownloadFailed()
    /**
     * DownloadFileCallback calls this even when writing the file failed.
     */
    fun onDownloadFinished()
}
