/*
 * Pairs each tracked user action with its string value; the two end actions use "over" rather than
 * "end".
 */
package com.oblevel.sdk.news.data.model.bytedance

enum class ACTION(val value: String) {
    CLICK("click"),
    STAY("stay"),
    VIDEO_PLAY("video_play"),
    VIDEO_AUTO_PLAY("video_auto_play"),
    VIDEO_END("video_over"),
    VIDEO_AUTO_END("video_auto_over"),
    READ("read"),
    SHARE("share")
}
