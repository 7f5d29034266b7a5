/*
 * Two optional app ids, both null unless given.
 */
package com.oblevel.sdk.news.ui.share

data class ShareConfig(val qqAppId: String? = null,
                       val wxAppId: String? = null) {

}
