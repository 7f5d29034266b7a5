package com.oblevel.sdk.news.utils

import android.content.Context
import com.oblevel.sdk.news.data.bean.TabBean
import java.io.File

object ConfigStore {
    private fun getConfigFile(context: Context) =
        File(context.filesDir.path + File.separator + "oblevel_sdk_config").also {
            // createNewFile leaves an existing file untouched and creates an empty one otherwise,
            // so the first loadConfig returns "" instead of throwing.
            it.createNewFile()
        }

    /**
     * Returns the inactive tabs of [list] followed by its active tabs in the order of this list;
     * active tabs of [list] missing here are inserted at their index in [list].
     */
    infix fun List<TabBean>?.unionList(list: List<TabBean>?): List<TabBean> {
        // An empty or null incoming list clears the result; an empty or null receiver adopts the
        // incoming list unchanged.
        if (list == null || list.isEmpty()) return emptyList()
        return if (this == null || isEmpty()) {
            list
        } else {
            val inactiveList = list.filter { it.inactive }
            val otherList = list.filter { !it.inactive }
            // Order comes from the receiver, but the tab objects come from list, matched by title.
            val distinctOther = filter { !it.inactive }.mapNotNull { tab ->
                otherList.firstOrNull {
                    it.title == tab.title
                }
            }.toMutableList()
            // Example: receiver active [B, A], list active [A, B, C] gives [B, A], then C is
            // inserted at index 2, giving [B, A, C].
            otherList.forEachIndexed { index, it ->
                if (distinctOther.none { news -> news.title == it.title }) {
                    distinctOther.add(index, it)
                }
            }
            inactiveList + distinctOther
        }
    }

    fun saveConfig(context: Context, config: String) {
        getConfigFile(context).writeText(config)
    }

    fun loadConfig(context: Context): String {
        return getConfigFile(context).readText()
    }
}
