/*
 * Mutable record for one notice or news item, holding counters, like state and an optional
 * attached ad in adDto.
 */
package com.prilelor.model.dto

class NewsBean : Dto() {
    var title: String? = null
    var logo: String? = null
    var desp: String? = null
    var content: String? = null
    var tag: String? = null
    var views: Int? = null
    var sort: String? = null
    var createTime: Long = 0
    var id: String? = null
    /**
     * Starts at 0 (not an ad) but is nullable, so it can also be set to null.
     */
    var typeOfAd: Int? = 0 //通知的type：0-不是广告，1-广告
    var type: String? = null //0:登录前通知  1:合作方通知 不是广告就关闭,
    var status: String? = null //状态
    var createBy: String? = null //发表人
    var adDto: AdDto? = null //广告消息实体
    var isCollection: Int? = 0
    var collectionCount: Int? = null
    var commentCount: Int? = null
    var goodCount: Int? = null
    var isGood: Int = 0
    var sayGoodUsers: MutableList<SayGoodUser>? = null
}
