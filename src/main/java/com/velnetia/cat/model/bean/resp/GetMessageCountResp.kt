/*
 * Wraps a single unread message count as an immutable data class.
 */
package com.velnetia.cat.model.bean.resp

data class GetMessageCountResp(
    /**
     * 未读消息数量
     */
    val unreadNum: Int
)
