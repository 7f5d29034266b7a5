/*
 * Action kinds that Gson maps through EnumByValueAdapter to their value strings, like "click",
 * instead of constant names.
 */
package com.oblevel.sdk.news.data.model.oblevel

import com.google.gson.annotations.JsonAdapter
import com.oblevel.sdk.news.utils.gson.EnumByValueAdapter
import com.oblevel.sdk.news.utils.gson.HasValue

@JsonAdapter(EnumByValueAdapter::class)
enum class Action(override val value: String) : HasValue<String> {
    SHOW("show"),
    CLICK("click"),
    READ("read"),
    APPLY("apply")
}
