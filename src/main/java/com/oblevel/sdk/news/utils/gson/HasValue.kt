package com.oblevel.sdk.news.utils.gson

/**
 * An enum constant's wire value, which EnumByValueAdapter and EnumByNumberValueAdapter read and
 * write in place of its name.
 */
interface HasValue<T> {
    val value: T
}
