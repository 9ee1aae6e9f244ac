/*
 * Holds a count and a mutable list of messages; each item's isHaveRead is a var, reassignable in
 * place.
 */
package com.velnetia.cat.model.bean.resp

class GetMessageResp(
    val count: Int,
    val responseDto: MutableList<GetMessageRespItem>
) {
    data class GetMessageRespItem(
        val id: Long,
        val userId: Long,
        val messageId: Long,
        val title: String,
        val appId: String,
        val content: String,
        var isHaveRead: Int,
        val addTime: Long
    )
}
