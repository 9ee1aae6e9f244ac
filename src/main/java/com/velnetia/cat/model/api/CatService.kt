/*
 * Declares the app's HTTP API as a Retrofit interface, where each method maps to one server
 * endpoint and Retrofit supplies the implementation that builds the request and parses the reply.
 * Most POST methods take a ready-built RequestBody, such as the one TokenInterceptor makes with
 * MainRepository.assembleRequestBody. GET methods pass plain values as query parameters, and
 * onPostUpload is the one multipart call, sending a list of parts. Replies come back as
 * CatResponse with nullable data, or as CatBaseResponse when no payload is declared. Every call
 * except refreshTokens is a suspend function for coroutines, while refreshTokens returns a Call so
 * it can run synchronously inside an interceptor.
 */
package com.velnetia.cat.model.api

import com.velnetia.cat.model.bean.resp.CashPublishResp
import com.velnetia.cat.model.bean.resp.GetAppNumberResp
import com.velnetia.cat.model.bean.resp.GetAppUpdateNumberResp
import com.velnetia.cat.model.bean.resp.GetApplyResp
import com.velnetia.cat.model.bean.resp.GetBalanceDetailResp
import com.velnetia.cat.model.bean.resp.GetCodeUserInfoResp
import com.velnetia.cat.model.bean.resp.GetCoolingTimeResp
import com.velnetia.cat.model.bean.resp.GetFriendsListResp
import com.velnetia.cat.model.bean.resp.GetMessageCountResp
import com.velnetia.cat.model.bean.resp.GetMessageResp
import com.velnetia.cat.model.bean.resp.GetMyInviteesResp
import com.velnetia.cat.model.bean.resp.GetRedAdvertisingResp
import com.velnetia.cat.model.bean.resp.GetRedBagRankingResp
import com.velnetia.cat.model.bean.resp.GetRedEnvelopesResp
import com.velnetia.cat.model.bean.resp.GetRedNumberResp
import com.velnetia.cat.model.bean.resp.GetRedPayResp
import com.velnetia.cat.model.bean.resp.GetSystemResp
import com.velnetia.cat.model.bean.resp.GetUserAssetsResp
import com.velnetia.cat.model.bean.resp.GetUserInfoResp
import com.velnetia.cat.model.bean.resp.HomePageResp
import com.velnetia.cat.model.bean.resp.LookResp
import com.velnetia.cat.model.bean.resp.OnPostUploadResp
import com.velnetia.cat.model.bean.resp.PayResp
import com.velnetia.cat.model.bean.resp.ReadyReceiveResp
import com.velnetia.cat.model.bean.resp.ReceiveRedEnvelopesListResp
import com.velnetia.cat.model.bean.resp.ReceiveResp
import com.velnetia.cat.model.bean.resp.RefreshTokenResp
import com.velnetia.cat.model.bean.resp.getSmsResp

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Relative paths such as "api/User/Login" are resolved against the base URL of the Retrofit
 * instance this interface is created from, so no host appears here. Because data is declared
 * nullable in every CatResponse, callers must check it for null before use. getCodeUrl and
 * getAuthSign put a raw String in data, and getLookNumber puts an Int there, instead of a response
 * bean.
 */
interface CatService {

    /**
     * 手机号登录
     */
    @POST("api/User/Login")
    suspend fun Login(@Body body: RequestBody): CatResponse<RefreshTokenResp?>

    /**
     * This is the only annotated path that starts with a slash, so Retrofit resolves it against
     * the host root and drops any path segment the base URL has. It also sends no request body at
     * all, unlike Login.
     */
    @POST("/api/User/UserLogin")
    suspend fun userLogin(): CatResponse<RefreshTokenResp?>

    /**
     * 获取系统配置
     */
    @GET("api/UserAssets/GetSystem")
    suspend fun getSystem(): CatResponse<GetSystemResp?>

    /**
     * 获取红包数量
     */
    @GET("api/RedEnvelopes/GetRedNumber")
    suspend fun getRedNumber(): CatResponse<GetRedNumberResp?>

    /**
     * 检测更新
     */
    @GET("api/AppUpdateInfo/GetAppNumber")
    suspend fun getAppNumber(@Query("type") type: Boolean): CatResponse<GetAppNumberResp?>

    /**
     * 检测升级
     */
    @POST("api/AppUpdateInfo/GetAppUpdateNumber")
    suspend fun getAppUpdateNumber(@Body body: RequestBody): CatResponse<GetAppUpdateNumberResp?>

    /**
     * 支付宝授权地址
     */
    @GET("api/User/GetCodeUrl")
    suspend fun getCodeUrl(@Query("friendCode") code: String): CatResponse<String?>

    @GET
    @Streaming
    suspend fun downloadFile(@Url url: String): ResponseBody

    /**
     * 获取codeToekn支付宝授权信息
     */
    @GET("api/User/GetCodeUserInfo")
    suspend fun getCodeUserInfo(@Query("code") code: String): CatResponse<GetCodeUserInfoResp?>

    /**
     * 用户支付宝授权
     */
    @POST("api/User/AlipayAuth")
    suspend fun getAliPayAuth(@Body body: RequestBody): CatBaseResponse

    /**
     * 客户端随机红包参数接口
     */
    @POST("api/RedEnvelopes/GetRedPay")
    suspend fun getRedPay(@Body body: RequestBody): CatResponse<GetRedPayResp?>

    /**
     * 相应文件上传(成功返回文件存放路径)
     */
    @Multipart
    @POST("api/RedEnvelopes/OnPostUpload")
    suspend fun onPostUpload(@Part part: List<MultipartBody.Part>): CatResponse<OnPostUploadResp?>

    /**
     * 普通红包支付
     */
    @POST("api/RedEnvelopes/Pay")
    suspend fun pay(@Body body: RequestBody): CatResponse<PayResp?>

    /**
     * 发现页（首页）
     */
    @POST("api/RedEnvelopes/HomePage")
    suspend fun HomePage(@Body body: RequestBody): CatResponse<HomePageResp?>

    /**
     * 标准次流量现金红包发布
     */
    @POST("api/RedEnvelopes/CashPublish")
    suspend fun cashPublist(@Body body: RequestBody): CatResponse<CashPublishResp?>

    /**
     * 广告次流量现金红包发布（客户端存在广告逻辑）
     */
    @POST("api/RedEnvelopes/AdvertisingExistPublish")
    suspend fun advertisingExistPublish(@Body body: RequestBody): CatResponse<CashPublishResp?>

    /**
     * 编辑红包
     */
    @POST("api/RedEnvelopes/Edit")
    suspend fun editRedpacket(@Body body: RequestBody): CatBaseResponse


    /**
     * 查询用户收红包明细
     */
    @POST("api/RedEnvelopes/ReceiveRedEnvelopesList")
    suspend fun getReceiveRedEnvelopesList(@Body body: RequestBody): CatResponse<ReceiveRedEnvelopesListResp?>


    /**
     * 查询用户发红包明细
     */
    @POST("api/RedEnvelopes/HairRedEnvelopesList")
    suspend fun getHairRedEnvelopesList(@Body body: RequestBody): CatResponse<ReceiveRedEnvelopesListResp?>


    /**
     * 查询广告红包详情
     */
    @GET("api/RedEnvelopes/GetRedAdvertising")
    suspend fun getRedAdvertising(@Query("id") id: Long): CatResponse<GetRedAdvertisingResp?>

    /**
     * 查询红包详情
     */
    @GET("api/RedEnvelopes/GetRedEnvelopes")
    suspend fun getRedEnvelopes(@Query("id") id: Long): CatResponse<GetRedEnvelopesResp?>

    /**
     * 取消红包
     */
    @POST("api/RedEnvelopes/Cancel")
    suspend fun cancel(@Body body: RequestBody): CatBaseResponse

    /**
     * 客户端领取红包接口（调用次接口之前必须调用/api/User/ReadyReceive接口）
     */
    @POST("api/RedEnvelopes/Receive")
    suspend fun receive(@Body body: RequestBody): CatResponse<ReceiveResp?>

    /**
     * 查询认证结果
     */
    @GET("api/User/IsCertified")
    suspend fun isCertified(@Query("authToken") code: String): CatBaseResponse

    /**
     * 领取红包前的准备
     */
    @GET("api/User/ReadyReceive")
    suspend fun ReadyReceive(): CatResponse<ReadyReceiveResp?>

    /**
     * 创建提现申请
     */
    @POST("api/UserAssets/Apply")
    suspend fun applyMoney(@Body body: RequestBody): CatBaseResponse

    /**
     * 绑定手机号
     */
    @POST("api/User/BindMobileNumber")
    suspend fun bindMobileNumber(@Body body: RequestBody): CatBaseResponse

    /**
     * 获取用户资产信息
     */
    @GET("api/UserAssets/GetUserAssets")
    suspend fun getUserAssets(): CatResponse<GetUserAssetsResp?>

    /**
     * 查询提现申请信息
     */
    @GET("api/UserAssets/GetApply")
    suspend fun getApply(@Query("applyId") applyId: Long): CatResponse<GetApplyResp?>

    /**
     * 获取验证码
     */
    @POST("api/UserAssets/GetSms")
    suspend fun getSms(@Body body: RequestBody): CatResponse<getSmsResp?>

    /**
     * 获取余额明细
     */
    @POST("api/UserAssets/GetBalanceDetails")
    suspend fun getBalanceDetails(@Body body: RequestBody): CatResponse<GetBalanceDetailResp?>

    /**
     * 收益转入余额
     */
    @POST("api/UserAssets/IncomeTransferBalance")
    suspend fun incomeTransferBalance(): CatBaseResponse

    /**
     * 获取我的收益明细
     */
    @POST("api/UserAssets/GetFriendsDetail")
    suspend fun getFriendsDetail(@Body body: RequestBody): CatResponse<GetBalanceDetailResp?>

    /**
     * 查询用户消息列表(地址簿:发红包使用)
     */
    @POST("api/Message/GetMessage")
    suspend fun getMessage(@Body body: RequestBody): CatResponse<GetMessageResp?>

    /**
     * 获取当前用户的未读消息条数
     */
    @GET("api/Message/GetMessageCount")
    suspend fun getMessageCount(): CatResponse<GetMessageCountResp?>

    /**
     * 更新消息为已读
     */
    @POST("api/Message/ModifyMessageInboxRead")
    suspend fun modifyMessageInboxRead(@Body body: RequestBody): CatBaseResponse

    /**
     * 获取好友列表
     */
    @POST("api/User/GetFriendsList")
    suspend fun getFriendsList(@Body body: RequestBody): CatResponse<GetFriendsListResp?>

    /**
     * 查询邀请人信息
     */
    @GET("api/User/GetMyInvitees")
    suspend fun getMyInvitees(): CatResponse<GetMyInviteesResp?>

    /**
     * 绑定好友
     */
    @POST("api/User/BindFriend")
    suspend fun bindFriend(@Body body: RequestBody): CatBaseResponse

    /**
     * 获取收益排行
     */
    @POST("api/User/RedBagRanking")
    suspend fun getRedBagRanking(@Body body: RequestBody): CatResponse<GetRedBagRankingResp?>

    /**
     * 获取用户ID，头像信息
     */
    @GET("api/User/GetUserInfo")
    suspend fun getUserInfo(): CatResponse<GetUserInfoResp?>

    /**
     * 更新昵称或者头像
     */
    @POST("api/User/EditNameAndPicture")
    suspend fun editNameAndPicture(@Body body: RequestBody): CatBaseResponse

    /**
     * 获取冷却时间
     */
    @GET("api/User/GetCoolingTime")
    suspend fun getCoolingTime(): CatResponse<GetCoolingTimeResp?>

    /**
     * 分红
     */
    @POST("api/User/ProfitRanking")
    suspend fun getProfitRanking(@Body body: RequestBody): CatResponse<GetRedBagRankingResp?>

    /**
     * 手机号验证
     */
    @POST("api/User/TelphoneVerify")
    suspend fun telphoneVerify(@Body body: RequestBody): CatBaseResponse

    /**
     * 获取授权签名
     */
    @GET("api/User/GetAuthSign")
    suspend fun getAuthSign(): CatResponse<String?>

    /**
     * 更新电话号码
     */
    @POST("api/User/EditTelphone")
    suspend fun editTelphone(@Body body: RequestBody): CatBaseResponse

    /**
     * 收到查询返回广告次数
     */
    @GET("api/RedEnvelopes/GetLookNumber")
    suspend fun getLookNumber(): CatResponse<Int?>

    /**
     * 获取视频广告播放权限
     */
    @POST("api/Advertising/Look")
    suspend fun Look(@Body body: RequestBody): CatResponse<LookResp?>

    /**
     * 视频播放结束调用接口
     */
    @POST("api/Advertising/LookEnd")
    suspend fun LookEnd(@Body body: RequestBody): CatBaseResponse

    /**
     * 双倍收包接口（注意：次接口调用之前先调用ReadyReceive）
     */
    @POST("api/RedEnvelopes/DoubleReceive")
    suspend fun doubleReceive(@Body body: RequestBody): CatBaseResponse

    /**
     * 红包撤回
     */
    @GET("api/RedEnvelopes/Retract")
    suspend fun retract(@Query("redPacketId") redPacketId: Long): CatBaseResponse

    /**
     * Returning a Call lets TokenInterceptor.refreshToken call execute() inside an OkHttp
     * interceptor and block for the result, where no coroutine is available. Nothing is sent until
     * execute or enqueue is called, and a Call runs only once, so each refresh obtains a new one.
     */
    @POST("api/User/RefreshToken")
    fun refreshTokens(@Body body: RequestBody): Call<CatResponse<RefreshTokenResp?>>

    /**
     * Uses the same endpoint and body as refreshTokens, for coroutine callers. It suspends instead
     * of blocking and yields the CatResponse directly. A non-2xx status surfaces as an
     * HttpException and a network failure as an IOException.
     */
    @POST("api/User/RefreshToken")
    suspend fun refreshToken(@Body body: RequestBody): CatResponse<RefreshTokenResp?>
}
