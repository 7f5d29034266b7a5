package com.oblevel.sdk.news.view.recyclerview2

/** The load-more footer's states. */
enum class LoadStatus {
    STATUS_NORMAL, STATUS_LOADING_MORE, STATUS_NO_MORE_DATA, STATUS_LOAD_FAILED
}
