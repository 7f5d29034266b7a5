/*
 * Models a Bytedance video response whose Data holds duration, poster and an optional list of
 * Video renditions.
 */
package com.oblevel.sdk.news.data.model.bytedance

data class BytedanceVideoResponse(
    val ret: Int,
    val msg: String,
    val req_id: String,
    val data: Data,
    val total: Int,
) {
    data class Data(
        val status: Int,
        val video_duration: Float,
        val video_id: String,
        val video_list: List<Video>?,
        val poster_url: String,
    ) {
        /**
         * Both URLs are nullable, so a rendition may lack a playable address.
         */
        data class Video(
            val definition: String,
            val vtype: String,
            val bitrate: Int,
            val vheight: Int,
            val vwidth: Int,
            val size: Int,
            val main_url: String?,
            val backup_url_1: String?
        )
    }
}
