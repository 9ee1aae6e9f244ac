/*
 * Holds mutable Alipay settings: the authorization callback URL and app id.
 */
package com.velnetia.cat.config

object AliConfig {
    var AuthorizeCallbackUrl = "http://api.app.example/"
    var AliAppId = "YOUR_ALIPAY_APP_ID"
}
