/*
 * Represents an API outcome: Success wraps non-null data, and Failure wraps a message and an
 * optional numeric code.
 */
package com.oblevel.sdk.news.data

internal sealed class ApiResult<out T> {
    data class Success<out T : Any>(val data: T) : ApiResult<T>()
    /**
     * code defaults to -1 when callers omit it.
     */
    data class Failure(val errorMessage: String, val code: Int? = -1) : ApiResult<Nothing>() {
        override fun toString(): String = "Error(errorMessage=$errorMessage, code=$code)"
    }

    override fun toString(): String = when (this) {
        is Success<*> -> "Success[data=$data]"
        is Failure -> "Error[exception=$errorMessage]"
    }
}
