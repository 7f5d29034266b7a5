/*
 * One share row: its type, a string resource title and a drawable icon.
 */
package com.oblevel.sdk.news.ui.share

import android.support.annotation.DrawableRes

internal data class ShareUIBean(val type: ShareType,
                                val title: Int,
                                @DrawableRes val img: Int)
