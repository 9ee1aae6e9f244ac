package com.velnetia.cat.utils

/**
 * Alipay's sign-in answer, read from the map AuthTask.authV2 returns: resultStatus and memo, and
 * the fields of its result ("success=true&result_code=200&alipay_open_id=…&user_id=…");
 * with removeBrackets, the quotes around each value are dropped.
 */
class AuthResult(rawResult: Map<String?, String?>?, removeBrackets: Boolean) {
    val resultStatus: String = rawResult?.get("resultStatus") ?: ""
    val result: String = rawResult?.get("result") ?: ""
    val memo: String = rawResult?.get("memo") ?: ""

    private val fields: Map<String, String> = result.split("&").filter { it.contains("=") }.associate {
        val value = it.substringAfter("=")
        it.substringBefore("=") to if (removeBrackets) value.removeSurrounding("\"") else value
    }

    val resultCode: String = fields["result_code"] ?: ""
    val alipayOpenId: String = fields["alipay_open_id"] ?: ""
    val userId: String = fields["user_id"] ?: ""
}
