/*
 * Wraps remote account, profile, asset, friend, verification and message endpoints as suspend
 * functions, each forwarding its arguments unchanged to one Retrofit service method. Each function
 * hands its call as a lambda to an inherited helper: apiCall when the endpoint yields a typed
 * payload inside CatResponse, apiBaseCall when it yields only a CatBaseResponse. The two login
 * functions use CatRetrofitClient.loginservice and all others use CatRetrofitClient.service. The
 * class keeps no state, so any required ordering between calls is left to callers.
 */
package com.velnetia.cat.model.repository

import com.velnetia.cat.model.api.BaseRepository
import com.velnetia.cat.model.api.CatBaseResponse
import com.velnetia.cat.model.api.CatResponse
import com.velnetia.cat.model.api.CatRetrofitClient
import com.velnetia.cat.model.bean.resp.GetBalanceDetailResp
import com.velnetia.cat.model.bean.resp.GetCodeUserInfoResp
import com.velnetia.cat.model.bean.resp.GetFriendsListResp
import com.velnetia.cat.model.bean.resp.GetMessageCountResp
import com.velnetia.cat.model.bean.resp.GetMessageResp
import com.velnetia.cat.model.bean.resp.GetMyInviteesResp
import com.velnetia.cat.model.bean.resp.GetSystemResp
import com.velnetia.cat.model.bean.resp.GetUserAssetsResp
import com.velnetia.cat.model.bean.resp.GetUserInfoResp
import com.velnetia.cat.model.bean.resp.OnPostUploadResp
import com.velnetia.cat.model.bean.resp.RefreshTokenResp
import com.velnetia.cat.model.bean.resp.getSmsResp
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Declares no fields; its behaviour comes entirely from the BaseRepository helpers and the shared
 * CatRetrofitClient services.
 */
class PersonRepository : BaseRepository() {




    //登录
    suspend fun Login(body: RequestBody): CatResponse<RefreshTokenResp> {
        // The caller's request body reaches the login service exactly as built, because this class
        // adds nothing to it.
        return apiCall(call = {
            CatRetrofitClient.loginservice.Login(body)
        })
    }

    //刷新token
    suspend fun userLogin(
    ): CatResponse<RefreshTokenResp> {
        // Takes no arguments, yet returns the same RefreshTokenResp payload type as Login, and
        // also goes through loginservice rather than service.
        return apiCall(call = {
            CatRetrofitClient.loginservice.userLogin()
        })
    }


     //获取用户信息
    suspend fun getUserInfo(): CatResponse<GetUserInfoResp> {
        // Uses apiCall, so the result is a CatResponse typed to GetUserInfoResp; switching to
        // apiBaseCall would lose that payload type.
        return apiCall(call = {
            CatRetrofitClient.service.getUserInfo()
        })
    }

     //我的朋友
    suspend fun getMyInvitees(): CatResponse<GetMyInviteesResp> {
        return apiCall(call = {
            CatRetrofitClient.service.getMyInvitees()
        })
    }

     //获取邀请二维码路径
    suspend fun getCodeUrl(friendCode: String): CatResponse<String> {
        // friendCode is forwarded as a plain String, and the payload type is also String rather
        // than a response bean.
        return apiCall(call = {
            CatRetrofitClient.service.getCodeUrl(friendCode)
        })
    }
    //绑定手机号
    suspend fun bindMobileNumber(body: RequestBody):CatBaseResponse{
        // Uses apiBaseCall, so callers get a CatBaseResponse with no typed payload; every function
        // here that returns CatBaseResponse works the same way.
        return apiBaseCall(call = {CatRetrofitClient.service.bindMobileNumber(body)})
    }

    //获取我的资产
    suspend fun getUserAssets(): CatResponse<GetUserAssetsResp> {
        return apiCall(call = {
            CatRetrofitClient.service.getUserAssets()
        })
    }

    //好友列表
    suspend fun getFriendsList(body: RequestBody): CatResponse<GetFriendsListResp> {
        return apiCall(call = {
            CatRetrofitClient.service.getFriendsList(body)
        })
    }

    //提交支付宝实名
    suspend fun aliPayAuth(body: RequestBody):CatBaseResponse{
        // The repository name aliPayAuth maps to the service method getAliPayAuth, so renaming
        // either side must keep the two linked.
        return apiBaseCall(call = {
            CatRetrofitClient.service.getAliPayAuth(body)
        })
    }

    //获取实名认证签名
    suspend fun getAuthSign(): CatResponse<String> {
        return apiCall(call = {
            CatRetrofitClient.service.getAuthSign()
        })
    }
    //查询是否已实名
    suspend fun isCertified(code:String): CatBaseResponse {
        // Although this is a query, it returns a CatBaseResponse, so any answer has to be read
        // from that base response rather than from a typed payload.
        return apiBaseCall(call = {
            CatRetrofitClient.service.isCertified(code)
        })
    }
    //绑定推荐人
    suspend fun bindFriend(body: RequestBody):CatBaseResponse{
        return apiBaseCall(call = {
            CatRetrofitClient.service.bindFriend(body)
        })
    }

    //根据code获取用户信息
    suspend fun getCodeUserInfo(code:String):CatResponse<GetCodeUserInfoResp>{
        return apiCall(call = {
            CatRetrofitClient.service.getCodeUserInfo(code)
        })
    }

    //申请提现
    suspend fun applyMoney(body: RequestBody):CatBaseResponse{
        return apiBaseCall(call = {
            CatRetrofitClient.service.applyMoney(body)
        })
    }

    //获取系统变量
    suspend fun getSystem():CatResponse<GetSystemResp>{
        return apiCall(call = {
            CatRetrofitClient.service.getSystem()
        })
    }

    //积分/提现明细
    suspend fun getFriendsDetail(body: RequestBody): CatResponse<GetBalanceDetailResp> {
        // Named getFriendsDetail but typed to GetBalanceDetailResp; the declared type, not the
        // name, decides what callers receive.
        return apiCall(call ={
            CatRetrofitClient.service.getFriendsDetail(body)
        })
    }

    //收益转入余额
    suspend fun incomeTransferBalance():CatBaseResponse{
        return apiBaseCall(call = {
            CatRetrofitClient.service.incomeTransferBalance()
        })
    }

    //获取验证码
    suspend fun getSms(body: RequestBody):CatResponse<getSmsResp>{
        // Returns a typed getSmsResp payload, unlike telphoneVerify and editTelphone, which return
        // only a CatBaseResponse.
        return apiCall(call = {
            CatRetrofitClient.service.getSms(body)
        })
    }

    //验证手机号
    suspend fun telphoneVerify(body: RequestBody):CatBaseResponse{
        return apiBaseCall(call ={
            CatRetrofitClient.service.telphoneVerify(body)
        })
    }
    //修改手机号
    suspend fun editTelphone(body: RequestBody):CatBaseResponse{
        return apiBaseCall(call={
            CatRetrofitClient.service.editTelphone(body)
        })
    }
    //提交用户名称和头像
    suspend fun editNameAndPicture(body: RequestBody):CatBaseResponse{
        return apiBaseCall(call = {
            CatRetrofitClient.service.editNameAndPicture(body)
        })
    }
    //上传头像
    suspend fun onPostUpload(part: List<MultipartBody.Part>): CatResponse<OnPostUploadResp>
    { return apiCall(call={
        CatRetrofitClient.service.onPostUpload(part)
    })

    }

    //获取消息列表页面
    suspend fun getMessage(body: RequestBody): CatResponse<GetMessageResp> {
        return apiCall(call={CatRetrofitClient.service.getMessage(body)})
    }

    //查询未读消息数
    suspend fun getMessageCount(): CatResponse<GetMessageCountResp> {
        return apiCall(call ={
            CatRetrofitClient.service.getMessageCount()
        })
    }

    //设置消息为已读
    suspend fun modifyMessageInboxRead(body: RequestBody): CatBaseResponse {
        // This call returns no updated count; getMessageCount is the function here that returns
        // one.
        return apiBaseCall(call ={
            CatRetrofitClient.service.modifyMessageInboxRead(body)
        })
    }

}
