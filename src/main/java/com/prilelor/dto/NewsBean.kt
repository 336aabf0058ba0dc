/*
 * A news article record. The counters are nullable Ints that start as null, while isCollection and
 * isGood start at 0, so only those two are non-null before assignment.
 */
package com.prilelor.dto

class NewsBean : Dto() {
    var id: String? = null
    var createBy: String? = null
    var createTime: Long = 0
    var title: String? = null
    var logo: String? = null
    var content: String? = null
    var status: String? = null
    var sort: String? = null
    var views: Int? = null
    var collectionCount: Int? = null
    var commentCount: Int? = null
    var goodCount: Int? = null
    var type: String? = null
    var isCollection: Int? = 0
    var isGood: Int? = 0

}
