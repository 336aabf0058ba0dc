package com.prilelor.model.dto

// 点赞的人
data class SayGoodUser(
    val id: Int,
    val newsId: Int,
    val userId: Int,
    val commentId: Int,
    val createTime: Long,
    val status: Int,
    val type: Int,
    val content: String?,
    val userAccountName: String?,
    val userPortrait: String?
)
