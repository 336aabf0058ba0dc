package com.prilelor.model.dto

/**
 *对应监测状态事件URL
 */
data class Em(
    var deeplink_attempt: Array<String> = arrayOf(),                 //deeplink唤起尝试
     var app_uninstalled: Array<String> = arrayOf(),                 //未安装应用
     var app_installed: Array<String> = arrayOf(),                   //已安装应用
     var app_invoke_failed: Array<String> = arrayOf(),               //应用唤起失败
     var app_invoke_success: Array<String> = arrayOf(),              //应用唤起成功
     var wx_invoke_attempt: Array<String> = arrayOf(),               //微信小程序唤起尝试
     var wx_invoke_success: Array<String> = arrayOf(),               //微信小程序唤起成功
     var video_play: Array<String> = arrayOf(),                      //点击播放
     var video_auto_play: Array<String> = arrayOf(),                 //自动播放
     var video_break: Array<String> = arrayOf(),                     //播放中断
     var video_over: Array<String> = arrayOf(),                      //播放完成
     var download_start: Array<String> = arrayOf(),                  //开始下载
     var download_finish: Array<String> = arrayOf(),                 //下载完成
     var install_start: Array<String> = arrayOf(),                   //开始安装
     var install_finish: Array<String> = arrayOf()                   //安装完成
)
