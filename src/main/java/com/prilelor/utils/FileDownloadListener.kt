package com.prilelor.utils

interface FileDownloadListener {
    fun onDownloadFailed()
    /**
     * DownloadFileCallback calls this only when the file was written.
     */
    fun onDownloadFinished()
}
