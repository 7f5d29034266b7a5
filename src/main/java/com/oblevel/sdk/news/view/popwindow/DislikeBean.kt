/*
 * Holds one dislike reason and whether it is selected. Two beans are equal only when both name and
 * selection match, so toggling state changes both equality and the hash.
 */
package com.oblevel.sdk.news.view.popwindow

class DislikeBean(val name: String, var state: Boolean = false) {
    override fun equals(other: Any?): Boolean {
        if(this === other) return true
        return other is DislikeBean && name == other.name && state == other.state
    }

    override fun hashCode(): Int {
        return name.hashCode() * 31 + if (state) 1 else 0
    }

    override fun toString(): String {
        return "DisLikeBean(name=$name, state=$state)"
    }
}
