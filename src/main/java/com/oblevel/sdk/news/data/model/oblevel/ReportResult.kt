/*
 * Report outcomes that Gson maps through EnumByValueAdapter to "success" or "fail" instead of
 * constant names.
 */
package com.oblevel.sdk.news.data.model.oblevel

import com.google.gson.annotations.JsonAdapter
import com.oblevel.sdk.news.utils.gson.EnumByValueAdapter
import com.oblevel.sdk.news.utils.gson.HasValue

@JsonAdapter(EnumByValueAdapter::class)
enum class ReportResult(override val value: String) : HasValue<String> {
    SUCCESS("success"),
    FAIL("fail")
}
