/*
 * Immutable holder that pairs two Int values with a token string.
 */
package com.velnetia.cat.model.bean.resp

data class getSmsResp(
        val sendInterval: Int,
        val effectiveTime: Int,
        val token: String
)
