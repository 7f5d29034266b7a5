/*
 * Holds a show-report request: one category with a list of group_id and event_time pairs.
 */
package com.oblevel.sdk.news.data.model.bytedance

data class BytedanceShowReportRequest(
    val category: String,
    val params: List<Param>
){
    data class Param(
        val group_id :Long,
        val event_time :Long,
    )
    companion object {
        /**
         * Passes both arguments unchanged, equivalent to calling the constructor directly.
         */
        fun generateRequest(
            category:String,
            params: List<Param>
        ): BytedanceShowReportRequest{
            return BytedanceShowReportRequest(
                category,
                params
            )
        }
    }
}
