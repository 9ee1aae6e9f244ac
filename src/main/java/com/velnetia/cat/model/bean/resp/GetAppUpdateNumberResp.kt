/*
 * Holds an update record wrapped with a top-level display flag, as plain data classes without
 * logic.
 */
package com.velnetia.cat.model.bean.resp

data class GetAppUpdateNumberResp(
    val appIsDisplay: Boolean,
    val response: Response
) {
    /**
     * Its own isDisplay field is separate from the outer appIsDisplay, and nothing here relates
     * the two.
     */
    data class Response(
        val addTime: String,
        val appVersion: String,
        val content: String,
        val id: Int,
        val isAndroid: Boolean,
        val isDisplay: Boolean,
        val isForce: Boolean,
        val remark: String,
        val url: String,
        val mD5Str: String
    )
}
