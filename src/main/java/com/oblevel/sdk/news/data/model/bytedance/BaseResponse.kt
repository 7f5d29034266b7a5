/*
 * Open base for responses: ret defaults to -1, while msg and req_id may be null.
 */
package com.oblevel.sdk.news.data.model.bytedance

open class BaseResponse(
    val ret: Int = -1,
    val msg: String?,
    val req_id: String?,
)
