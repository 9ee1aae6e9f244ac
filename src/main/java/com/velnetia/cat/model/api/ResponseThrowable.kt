package com.velnetia.cat.model.api

/**
 * 网络请求失败的异常类
 *
 * @param code 错误码
 * @param msg 错误信息
 */
class ResponseThrowable(var code: Int, msg: String, e: Throwable? = null) : Exception(e) {
    /**
     * msg is not passed to Exception, and message comes from the cause, so read errMsg for the
     * text.
     */
    var errMsg: String = msg
}
