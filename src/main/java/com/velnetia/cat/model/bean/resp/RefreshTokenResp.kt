/*
 * Response holder where only refreshToken is var, and tokenExpiredTime is kept as a String.
 */
package com.velnetia.cat.model.bean.resp

data class RefreshTokenResp(
        val wxOpenId :String ,
        val id:Long,
        val name:String,
        val picture:String,
        val token:String,
        val tokenExpiredTime:String ,
        var refreshToken:String
)
