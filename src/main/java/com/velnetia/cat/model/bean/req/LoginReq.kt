package com.velnetia.cat.model.bean.req

/**code
{
    "code":"..."
}
 */
data class LoginReq(val code: String)
