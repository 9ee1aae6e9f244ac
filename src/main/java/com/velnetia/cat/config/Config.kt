/*
 * Holds the mutable backend base URL plus constant crash-reporting and WeChat identifiers.
 */
package com.velnetia.cat.config

object Config {
    var BASE_URL = "http://api.backend.example"
    const val buglyAPPID = "YOUR_BUGLY_APP_ID"
    const val buglyTag = "buglyTag"
    const val wechatAppID = "YOUR_WECHAT_APP_ID"
}
