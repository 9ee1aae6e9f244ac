/*
 * Exposes each server endpoint of the app as a suspend function that wraps one Retrofit call in a
 * BaseRepository helper chosen by reply shape: apiCall for replies with a typed payload in
 * CatResponse, apiBaseCall for CatBaseResponse replies without one, and apiFileCall for the raw
 * ResponseBody of a download. Calls go to one of three clients on CatRetrofitClient: loginservice
 * only for Login, fileService only for the download, and service for all the rest. Callers build
 * JSON request bodies with assembleRequestBody in the companion and pass them in, and the class
 * keeps no state between calls.
 */
package com.velnetia.cat.model.repository

import com.blankj.utilcode.util.GsonUtils
import com.velnetia.cat.model.api.BaseRepository
import com.velnetia.cat.model.api.CatBaseResponse
import com.velnetia.cat.model.api.CatRetrofitClient
import com.velnetia.cat.model.api.CatResponse
import com.velnetia.cat.model.bean.resp.CashPublishResp
import com.velnetia.cat.model.bean.resp.GetAppNumberResp
import com.velnetia.cat.model.bean.resp.GetAppUpdateNumberResp
import com.velnetia.cat.model.bean.resp.GetApplyResp
import com.velnetia.cat.model.bean.resp.GetBalanceDetailResp
import com.velnetia.cat.model.bean.resp.GetCoolingTimeResp
import com.velnetia.cat.model.bean.resp.GetMessageCountResp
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
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

/**
 * Subclasses BaseRepository only to reuse its apiCall, apiBaseCall and apiFileCall wrappers;
 * instances have no fields of their own.
 */
class MainRepository : BaseRepository() {

    /**
     * 首页获取数据
     */
    suspend fun getHomePage(body: RequestBody): CatResponse<HomePageResp> {
        // The service call is passed as a lambda, so the request runs only when apiCall invokes
        // it, inside whatever handling apiCall puts around it.
        return apiCall { CatRetrofitClient.service.HomePage(body) }
    }

    /**
     * 获取Token
     */
    suspend fun Login(body: RequestBody): CatResponse<RefreshTokenResp> {
        // Uses loginservice rather than service, so getting a token goes through a different
        // client from refreshing it in the next method.
        return apiCall { CatRetrofitClient.loginservice.Login(body) }
    }

    /**
     * 刷新Token
     */
    suspend fun refreshToken(body: RequestBody): CatResponse<RefreshTokenResp> {
        // Refresh goes through the ordinary service client, unlike Login, while both decode into
        // the same RefreshTokenResp payload.
        return apiCall { CatRetrofitClient.service.refreshToken(body) }
    }

    /**
     * 获取红包排行榜
     */
    suspend fun getRedBagRanking(body: RequestBody): CatResponse<GetRedBagRankingResp> {
        // Shares GetRedBagRankingResp with getProfitRanking, so a change to that class affects
        // both ranking calls.
        return apiCall { CatRetrofitClient.service.getRedBagRanking(body) }
    }

    /**
     * 获取收益排行榜
     */
    suspend fun getProfitRanking(body: RequestBody): CatResponse<GetRedBagRankingResp> {
        return apiCall { CatRetrofitClient.service.getProfitRanking(body) }
    }

    /**
     * 查看资产
     */
    suspend fun getUserAssets(): CatResponse<GetUserAssetsResp> {
        // Sends no request body; the service method takes no parameters.
        return apiCall { CatRetrofitClient.service.getUserAssets() }
    }

    /**
     * 获取资产明细
     */
    suspend fun getBalanceDetails(body: RequestBody): CatResponse<GetBalanceDetailResp> {
        return apiCall { CatRetrofitClient.service.getBalanceDetails(body) }
    }

    /**
     * 获取收到的红包列表
     */
    suspend fun getReceiveRedEnvelopesList(body: RequestBody): CatResponse<ReceiveRedEnvelopesListResp> {
        // Received and sent lists both decode into ReceiveRedEnvelopesListResp, so one change to
        // that class affects both.
        return apiCall { CatRetrofitClient.service.getReceiveRedEnvelopesList(body) }
    }

    /**
     * 获取发出的红包列表
     */
    suspend fun getHairRedEnvelopesList(body: RequestBody): CatResponse<ReceiveRedEnvelopesListResp> {
        return apiCall { CatRetrofitClient.service.getHairRedEnvelopesList(body) }
    }

    /**
     * 现金红包发布
     */
    suspend fun cashPublist(body: RequestBody): CatResponse<CashPublishResp> {
        // Cash publishing and the advertising pre-publish below both return CashPublishResp.
        return apiCall { CatRetrofitClient.service.cashPublist(body) }
    }

    /**
     * 广告红包预发布
     */
    suspend fun advertisingExistPublish(body: RequestBody): CatResponse<CashPublishResp> {
        return apiCall { CatRetrofitClient.service.advertisingExistPublish(body) }
    }

    /**
     * 编辑-重新发布
     */
    suspend fun editRedpacket(body: RequestBody)  : CatBaseResponse {
        // Uses apiBaseCall because this reply is typed as CatBaseResponse with no payload class.
        return apiBaseCall { CatRetrofitClient.service.editRedpacket(body) }
    }

    /**
     * 阅后即焚撤回
     */
    suspend fun retract(redPacketId: Long)  : CatBaseResponse {
        // The id is passed straight to the service as a Long, not wrapped in a JSON body.
        return apiBaseCall { CatRetrofitClient.service.retract(redPacketId) }
    }

    /**
     * 上传图片
     */
    suspend fun onPostUpload(part: List<MultipartBody.Part>)  : CatResponse<OnPostUploadResp> {
        // Takes ready-made multipart parts, since assembleRequestBody only builds JSON bodies and
        // cannot carry image files.
        return apiCall { CatRetrofitClient.service.onPostUpload(part) }
    }

    /**
     * 获取红包信息
     */
    suspend fun getRedEnvelopes(id: Long)  : CatResponse<GetRedEnvelopesResp> {
        return apiCall { CatRetrofitClient.service.getRedEnvelopes(id) }
    }

    /**
     * 获取我的邀请客户信息
     */
    suspend fun getMyInvitees()  : CatResponse<GetMyInviteesResp> {
        return apiCall { CatRetrofitClient.service.getMyInvitees() }
    }

    /**
     * 个人信息
     */
    suspend fun getUserInfo()  : CatResponse<GetUserInfoResp> {
        return apiCall { CatRetrofitClient.service.getUserInfo() }
    }

    /**
     * 获取红包数量
     */
    suspend fun getRedNumber() : CatResponse<GetRedNumberResp> {
        return apiCall { CatRetrofitClient.service.getRedNumber() }
    }

    /**
     * 获取浏览数量
     */
    suspend fun getLookNumber() : CatResponse<Int> {
        // The payload is a bare Int rather than a response class.
        return apiCall { CatRetrofitClient.service.getLookNumber() }
    }

    /**
     * 获取防刷时间
     */
    suspend fun getCoolingTime() : CatResponse<GetCoolingTimeResp> {
        return apiCall { CatRetrofitClient.service.getCoolingTime() }
    }

    /**
     * 查看红包广告详情列表
     * @param id 广告红包id
     */
    suspend fun getRedAdvertising(id: Long) : CatResponse<GetRedAdvertisingResp> {
        return apiCall { CatRetrofitClient.service.getRedAdvertising(id) }
    }

    /**
     * 浏览
     */
    suspend fun Look(body: RequestBody) : CatResponse<LookResp> {
        return apiCall { CatRetrofitClient.service.Look(body) }
    }

    /**
     * 浏览结束
     */
    suspend fun LookEnd(body: RequestBody) : CatBaseResponse {
        // Like LookEnd, doubleReceive and cancel use apiBaseCall, returning only the base response
        // with no payload.
        return apiBaseCall { CatRetrofitClient.service.LookEnd(body) }
    }

    /**
     * 准备领取
     */
    suspend fun ReadyReceive() : CatResponse<ReadyReceiveResp> {
        return apiCall { CatRetrofitClient.service.ReadyReceive() }
    }

    /**
     * 领取红包
     */
    suspend fun receive(body: RequestBody) : CatResponse<ReceiveResp> {
        return apiCall { CatRetrofitClient.service.receive(body) }
    }

    /**
     * 领取二倍
     */
    suspend fun doubleReceive(body: RequestBody) : CatBaseResponse {
        return apiBaseCall { CatRetrofitClient.service.doubleReceive(body) }
    }

    /**
     * 支付
     */
    suspend fun pay(body: RequestBody) : CatResponse<PayResp> {
        return apiCall { CatRetrofitClient.service.pay(body) }
    }

    /**
     * 取消支付
     */
    suspend fun cancel(body: RequestBody) : CatBaseResponse {
        return apiBaseCall { CatRetrofitClient.service.cancel(body) }
    }

    /**
     * 获取支付结果
     */
    suspend fun getRedPay(body: RequestBody): CatResponse<GetRedPayResp> {
        return apiCall { CatRetrofitClient.service.getRedPay(body) }
    }

    /**
     * 获取系统设置
     */
    suspend fun getSystem(): CatResponse<GetSystemResp> {
        return apiCall { CatRetrofitClient.service.getSystem() }
    }

    /**
     * 获取版本号
     */
    suspend fun getAppNumber(isAndroid: Boolean) : CatResponse<GetAppNumberResp> {
        // The Boolean flag is forwarded unchanged to the service call.
        return apiCall { CatRetrofitClient.service.getAppNumber(isAndroid) }
    }

    /**
     * 获取APP更新信息
     */
    suspend fun getAppUpdateNumber(body: RequestBody) : CatResponse<GetAppUpdateNumberResp> {
        return apiCall { CatRetrofitClient.service.getAppUpdateNumber(body) }
    }

    /**
     * 下载新版本App
     */
    suspend fun downloadNewApk(url: String) : ResponseBody {
        // The only method using fileService and apiFileCall; it returns the raw ResponseBody
        // rather than a CatResponse, so no JSON decoding happens here and the caller gets the body
        // of the file at url.
        return apiFileCall { CatRetrofitClient.fileService.downloadFile(url) }
    }

    /**
     * 获取未读消息数
     */
    suspend fun getMessageCount() : CatResponse<GetMessageCountResp> {
        return apiCall { CatRetrofitClient.service.getMessageCount() }
    }

    /**
     * 获取申请
     */
    suspend fun getApply(applyId: Long) : CatResponse<GetApplyResp> {
        // Takes the apply id as a Long parameter rather than a request body, as getRedEnvelopes
        // and getRedAdvertising do.
        return apiCall { CatRetrofitClient.service.getApply(applyId) }
    }

    /**
     * Holds helpers that need no repository instance.
     */
    companion object{


        /**
         * Accepts any object, such as a Map or a data class, and GsonUtils turns it into JSON
         * text; for example a map of "page" to 1 becomes {"page":1} and is sent as the request
         * body.
         */
        fun assembleRequestBody(stringObject: Any): RequestBody {

            // toMediaTypeOrNull returns null only for a string it cannot parse; this literal
            // parses, so the body is tagged with the JSON media type.
            return GsonUtils.toJson(stringObject).toRequestBody(
                "application/json".toMediaTypeOrNull()
            )
        }

    }

}
