/*
 * Integer codes: website content is 1, image content is 2.
 */
package com.oblevel.sdk.news.ui.share

enum class ShareContentType constructor(val value: Int) {
    WEBSITE(1),
    IMAGE(2)
}
