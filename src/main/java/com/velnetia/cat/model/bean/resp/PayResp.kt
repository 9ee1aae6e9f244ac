/*
 * Holds a payment response whose sceneInfo nests the string fields; only paymentChannel can be
 * reassigned.
 */
package com.velnetia.cat.model.bean.resp

data class PayResp(
    val amount: Double,
    val payId: String,
    val sceneInfo: SceneInfo,
    var paymentChannel: String
) {
    /**
     * The package field is backticked because package is a Kotlin keyword.
     */
    data class SceneInfo(
        val app_pay_info: String,
        val noncestr: String,
        val appid: String,
        val `package`: String,
        val prepayid: String,
        val sign: String,
        val timestamp: String,
        val partnerid: String
    )
}
