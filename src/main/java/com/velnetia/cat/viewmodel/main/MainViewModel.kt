/*
 * Connects the app's screens to MainRepository. Each public method starts a coroutine with launch,
 * awaits one repository call, then switches to Dispatchers.Main and writes the outcome into one of
 * the MutableLiveData fields the UI observes. Most methods put the reply's data into the field for
 * that call when isSuccess holds, and put its msg into the shared errorMsg otherwise. retract,
 * LookEnd, doubleReceive, cancel and downloadNewApk post the whole reply unchecked, so their
 * observers judge the outcome themselves. Publishing, editing, looking and paying are delegated to
 * helper objects or functions, and the edit with pictures chains its upload and its submit in a
 * single flow.
 */
package com.velnetia.cat.viewmodel.main

import androidx.lifecycle.MutableLiveData

import com.velnetia.cat.base.BaseViewModel
import com.velnetia.cat.model.api.CatBaseResponse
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
import com.velnetia.cat.model.repository.MainRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.withContext

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

/**
 * Every LiveData field is public and mutable, and the method bodies written here set them only
 * inside withContext(Dispatchers.Main). errorMsg is shared by every call that checks isSuccess, so
 * its observer cannot tell from the value alone which request failed. LiveData does not drop
 * repeated values, so two identical failures reach an active observer twice.
 */
class MainViewModel : BaseViewModel() {

    //----------- LiveData -----------//

    //刷新token
    val respRefreshToken = MutableLiveData<RefreshTokenResp>()
    //首页
    val respHomePage = MutableLiveData<HomePageResp>()
    //用户资产
    val respUserAssets = MutableLiveData<GetUserAssetsResp>()
    //收入排行
    val respRedBagRanking = MutableLiveData<GetRedBagRankingResp>()
    //盈利排行
    val respProfitRanking = MutableLiveData<GetRedBagRankingResp>()
    //余额明细
    val respBalanceDetails = MutableLiveData<GetBalanceDetailResp>()
    //我领取的红包列表
    val respReceiveRedEnvelopesList = MutableLiveData<ReceiveRedEnvelopesListResp>()
    //我发出的红包列表
    val respHairRedEnvelopesList = MutableLiveData<ReceiveRedEnvelopesListResp>()
    //红包详情
    val respGetRedEnvelopesResp = MutableLiveData<GetRedEnvelopesResp>()
    //我的邀请列表
    val respGetMyInvitees = MutableLiveData<GetMyInviteesResp>()
    //用户信息
    val respUserInfo = MutableLiveData<GetUserInfoResp>()
    //距离解锁查看权限剩余次数
    val respGetLookNumber = MutableLiveData<Int>()
    //今日红包剩余次数
    val respGetRedNumber = MutableLiveData<GetRedNumberResp>()
    //视频广告
    val respGetRedAdvertising = MutableLiveData<GetRedAdvertisingResp>()
    //红包广场
    val respCashPublist = MutableLiveData<CashPublishResp>()
    //编辑红包
    val respEditRedpacket = MutableLiveData<CatBaseResponse>()
    //撤回红包
    val respRetract = MutableLiveData<CatBaseResponse>()
    //发布红包
    val respPay = MutableLiveData<PayResp>()
    //查看   预览接口
    val respLook = MutableLiveData<LookResp>()
    //查看  提交查看接口
    val respLookEnd = MutableLiveData<CatBaseResponse>()
    //红包图片上传响应
    val respOnPostUpload = MutableLiveData<OnPostUploadResp>()
    //领取   预览接口
    val respReadyReceive = MutableLiveData<ReadyReceiveResp>()
    //领取   提交领取接口
    val respReceive = MutableLiveData<ReceiveResp>()
    //双倍领取接口
    val respDoubleReceive = MutableLiveData<CatBaseResponse>()
    //冷却时间
    val respGetCoolingTime = MutableLiveData<GetCoolingTimeResp>()
    //放弃  预览接口
    val respCancel = MutableLiveData<CatBaseResponse>()
    //待领取红包接口
    val respGetRedPay = MutableLiveData<GetRedPayResp>()
    //订阅系统红包接口
    val respGetSystem = MutableLiveData<GetSystemResp>()
    //最新版本
    val respGetAppNumber = MutableLiveData<GetAppNumberResp>()
    //版本更新
    val respGetAppUpdateNumber = MutableLiveData<GetAppUpdateNumberResp>()
    // 新版本apk去下载
    val mNewApk = MutableLiveData<ResponseBody>()
    //获取用户新消息计数接口
    val respGetMessageCountResp = MutableLiveData<GetMessageCountResp>()
    //支付申请
    val respGetApplyResp = MutableLiveData<GetApplyResp>()

    //错误消息
    val errorMsg = MutableLiveData<String>()

    //----------- 图片链接储存 -----------//
    var linkUrls: MutableList<String> = ArrayList()


    //----------- 内部方法 -----------//

    //依赖
    internal val repository: MainRepository by lazy {
        // The repository is built on first access and then reused for every request of this
        // ViewModel. by lazy is synchronized by default, so coroutines that touch it at the same
        // moment still get one instance. Being internal, it is reachable from other code in the
        // module as well as from this class.
        MainRepository()
    }
    //----------- 公开方法 -----------//

    //刷新token
    fun refreshToken(body: RequestBody) {
        // The request itself runs in whatever context launch provides. Only the LiveData write is
        // moved to Dispatchers.Main, because setting MutableLiveData.value off the main thread
        // throws IllegalStateException.
        launch {
            val response = repository.refreshToken(body)
            withContext(Dispatchers.Main) {
                // Success and failure are exclusive. A failed refresh leaves respRefreshToken
                // holding its previous value and reports msg through errorMsg instead.
                if (response.isSuccess()) respRefreshToken.value = response.data
                else errorMsg.value = response.msg
            }
        }
    }

    //登录
    fun Login(body: RequestBody) {
        // A successful login is written into respRefreshToken, the same field refreshToken fills,
        // so a single observer of that field receives both kinds of reply.
        launch {
            val response = repository.Login(body)
            // The outcome matches the other calls, but here isSuccess is checked before the switch
            // to the main thread, and each branch then switches on its own.
            if (response.isSuccess()) {
                withContext(Dispatchers.Main) {
                    respRefreshToken.value = response.data
                }
            } else {
                withContext(Dispatchers.Main) {
                    errorMsg.value = response.msg
                }
            }
        }
    }
    //首页
    fun getHomePage(body: RequestBody) {
        // Each getter from here on follows this shape; only the repository call and the target
        // field change.
        launch {
            val response = repository.getHomePage(body)
            withContext(Dispatchers.Main) {
                if (response.isSuccess()) respHomePage.value = response.data
                else errorMsg.value = response.msg
            }
        }
    }
    //收入排行
    fun getRedBagRanking(body: RequestBody) {
        // Every call starts its own coroutine, so calling twice sends two requests, and
        // respRedBagRanking ends with whichever reply finishes last.
        launch {
            val response = repository.getRedBagRanking(body)
            withContext(Dispatchers.Main) {
                if (response.isSuccess()) respRedBagRanking.value = response.data
                else errorMsg.value = response.msg
            }
        }
    }
    //红包广场
    fun cashPublist(body: RequestBody) {
        // The square list is replaced wholesale by each reply. Any paging or merging of results is
        // left to the observer.
        launch {
            val response = repository.cashPublist(body)
            withContext(Dispatchers.Main) {
                if (response.isSuccess()) respCashPublist.value = response.data
                else errorMsg.value = response.msg
            }
        }
    }
    //发布红包
    fun advertisingExistPublish(paymentChannel: String, body: RequestBody) {
        launch {
            val response = repository.advertisingExistPublish(body)
            withContext(Dispatchers.Main) {
                if (response.isSuccess()) respCashPublist.value = response.data
                else errorMsg.value = response.msg
            }
        }
    }
    //发布红包  提交接口一
    fun sendRedPacket(
            part: List<MultipartBody.Part>,
            content: String,
            type: Int,
            distance: Double,
            province: String,
            city: String,
            poiAddress: String,
            address: String,
            lat: Double,
            lon: Double,
            userId: Long,
            amount: Double,
            number: Int,
            ip: String,
            paymentChannel: String,
            advertisingType: Int,
            area: String) {
        // The whole publish runs inside this one coroutine. The task receives this ViewModel,
        // which gives it the internal repository and the public LiveData fields through ordinary
        // Kotlin visibility.
        launch {
            // Uploads the pictures, then publishes with their links; the orderId reaches respCashPublist.
            SendRedPacketTask(this@MainViewModel, part, content, type, distance, province, city, poiAddress,
                    address, lat, lon, userId, amount, number, ip, advertisingType, area).run()
        }
    }
    //编辑红包   有图            直接点击编辑红包
    fun editRedpacket(
            editChoiceImgList: List<String>,
            part: List<MultipartBody.Part>,
            redPacketId: Long,
            content: String,
            type: Int,
            distance: Double,
            province: String,
            city: String,
            poiAddress: String,
            address: String,
            lat: Double,
            lon: Double,
            ip: String,
            advertisingType: Int,
            area: String) {
        // One args object is shared by the response handler, the error handler and the collector,
        // so all three see the same state. toMutableList always creates a new list, so changes
        // made to the image list through args leave the caller's editChoiceImgList as it was.
        launch {
            // Uploads the new pictures, keeps the http links of the old ones and drops local paths,
            // then submits the edit.
            val args = EditRedpacketArgs(this@MainViewModel, part, editChoiceImgList.toMutableList(), redPacketId,
                    content, type, distance, province, city, poiAddress, address, lat, lon, ip, advertisingType, area)
            // The order of operators matters. flowOn(Dispatchers.IO) moves only what sits above
            // it, namely the upload, flatMapConcat and onStart, onto IO, while onCompletion, catch
            // and the collector stay in the coroutine that launch started. flatMapConcat handles
            // upload results one at a time, finishing each inner flow before taking the next.
            // onCompletion runs on both normal and failed ends and receives null or the throwable.
            // catch sits below it, so it traps errors from everything upstream, onCompletion
            // included, but not errors thrown inside the collector.
            launchFlow { uploadEditRedpacketPart(part) }
                    .flatMapConcat { EditRedpacketResponseHandler(args).handle(it) }
                    .onStart { with(EditRedpacketStartHandler()) { onStarted() } }
                    .flowOn(Dispatchers.IO)
                    .onCompletion { with(EditRedpacketCompletionHandler()) { onCompleted(it) } }
                    .catch { with(EditRedpacketErrorHandler(args)) { onError(it) } }
                    .collect(EditRedpacketCollector(args))
        }
    }
    //编辑红包   无图            直接点击编辑红包
    fun editRedpacket(
            editChoiceImgList: List<String>,
            redPacketId: Long,
            content: String,
            type: Int,
            distance: Double,
            province: String,
            city: String,
            poiAddress: String,
            address: String,
            lat: Double,
            lon: Double,
            ip: String,
            advertisingType: Int,
            area: String) {
        // The no-picture variant skips the upload and the flow chain entirely.
        launch {
            // The trailing () invokes the value built by EditRedpacketTask. Unlike the picture
            // variant, editChoiceImgList is passed on without being copied.
            EditRedpacketTask(this@MainViewModel, editChoiceImgList, redPacketId, content, type, distance,
                    province, city, poiAddress, address, lat, lon, ip, advertisingType, area)()
        }
    }
    //撤回红包
    fun retract(redPacketId: Long) {
        // The whole CatBaseResponse is posted whether or not it succeeded. The observer of
        // respRetract reads its code and msg itself, and errorMsg is never set by this call.
        launch {
            val response = repository.retract(redPacketId)
            withContext(Dispatchers.Main) {
                respRetract.value = response
            }
        }
    }
    //红包图片上传
    fun onPostUpload(part: List<MultipartBody.Part>) {
        // A successful upload is reported only through respOnPostUpload. This method does not
        // store the returned links into linkUrls.
        launch {
            val response = repository.onPostUpload(part)
            withContext(Dispatchers.Main) {
                if (response.isSuccess()) respOnPostUpload.value = response.data
                else errorMsg.value = response.msg
            }
        }
    }
    //盈利排行
    fun getProfitRanking(body: RequestBody) {
        // Income and profit rankings share GetRedBagRankingResp but land in separate fields, so a
        // screen showing both keeps the two lists apart.
        launch {
            val response = repository.getProfitRanking(body)
            withContext(Dispatchers.Main) {
                if (response.isSuccess()) respProfitRanking.value = response.data
                else errorMsg.value = response.msg
            }
        }
    }
    //用户资产
    fun getUserAssets() {
        // Calls without arguments, like this one, still report a failed reply through errorMsg,
        // exactly like the calls that take a body.
        launch {
            val response = repository.getUserAssets()
            withContext(Dispatchers.Main) {
                if (response.isSuccess()) respUserAssets.value = response.data
                else errorMsg.value = response.msg
            }
        }
    }
    //余额明细
    fun getBalanceDetails(body: RequestBody) {
        // Each reply replaces respBalanceDetails outright. Appending pages for a list view is left
        // to the observer.
        launch {
            val response = repository.getBalanceDetails(body)
            withContext(Dispatchers.Main) {
                if (response.isSuccess()) respBalanceDetails.value = response.data
                else errorMsg.value = response.msg
            }
        }
    }
    //获取我领取的红包列表
    fun getReceiveRedEnvelopesList(body: RequestBody) {
        // The received and sent lists share ReceiveRedEnvelopesListResp but go to separate fields,
        // so the two tabs do not overwrite each other.
        launch {
            val response = repository.getReceiveRedEnvelopesList(body)
            withContext(Dispatchers.Main) {
                if (response.isSuccess()) respReceiveRedEnvelopesList.value = response.data
                else errorMsg.value = response.msg
            }
        }
    }
    //获取我发出的红包列表
    fun getHairRedEnvelopesList(body: RequestBody) {
        launch {
            val response = repository.getHairRedEnvelopesList(body)
            withContext(Dispatchers.Main) {
                if (response.isSuccess()) respHairRedEnvelopesList.value = response.data
                else errorMsg.value = response.msg
            }
        }
    }
    //红包详情
    fun getRedEnvelopes(id: Long) {
        // If details for two ids are requested in quick succession, respGetRedEnvelopesResp keeps
        // whichever reply arrives last, which is not necessarily the id requested last. The
        // observer should therefore compare the id in the reply.
        launch {
            val response = repository.getRedEnvelopes(id)
            withContext(Dispatchers.Main) {
                if (response.isSuccess()) respGetRedEnvelopesResp.value = response.data
                else errorMsg.value = response.msg
            }
        }
    }
    //我的邀请列表
    fun getMyInvitees() {
        launch {
            val response = repository.getMyInvitees()
            withContext(Dispatchers.Main) {
                if (response.isSuccess()) respGetMyInvitees.value = response.data
                else errorMsg.value = response.msg
            }
        }
    }
    //用户信息
    fun getUserInfo() {
        launch {
            val response = repository.getUserInfo()
            withContext(Dispatchers.Main) {
                if (response.isSuccess()) respUserInfo.value = response.data
                else errorMsg.value = response.msg
            }
        }
    }
    //查看    距离解锁查看权限剩余次数
    fun getLookNumber() {
        // respGetLookNumber holds the bare Int taken from response.data. A failed reply leaves the
        // previous count in place.
        launch {
            val response = repository.getLookNumber()
            withContext(Dispatchers.Main) {
                if (response.isSuccess()) respGetLookNumber.value = response.data
                else errorMsg.value = response.msg
            }
        }
    }
    //红包     今日红包剩余次数
    fun getRedNumber() {
        launch {
            val response = repository.getRedNumber()
            withContext(Dispatchers.Main) {
                if (response.isSuccess()) respGetRedNumber.value = response.data
                else errorMsg.value = response.msg
            }
        }
    }
    //冷却时间
    fun getCoolingTime() {
        // The cooling time is fetched once per call. Nothing here refreshes or counts it down, so
        // any countdown is up to the observer.
        launch {
            val response = repository.getCoolingTime()
            withContext(Dispatchers.Main) {
                if (response.isSuccess()) respGetCoolingTime.value = response.data
                else errorMsg.value = response.msg
            }
        }
    }
    //视频广告
    fun getRedAdvertising(id: Long) {
        // The id is passed through unchanged. The advertisement reply lands in
        // respGetRedAdvertising, with no link to the id kept in this class.
        launch {
            val response = repository.getRedAdvertising(id)
            withContext(Dispatchers.Main) {
                if (response.isSuccess()) respGetRedAdvertising.value = response.data
                else errorMsg.value = response.msg
            }
        }
    }
    //查看   预览接口
    fun Look(body: RequestBody) {
        launch {
            // Posts a LookResp carrying the reply's own code and msg, on success and on refusal.
            performLook(this@MainViewModel, body)
        }
    }
    //查看   提交查看接口
    fun LookEnd(body: RequestBody) {
        // The submit step posts the raw CatBaseResponse with no isSuccess check, in contrast to
        // the preview, which goes through performLook.
        launch {
            val response = repository.LookEnd(body)
            withContext(Dispatchers.Main) {
                respLookEnd.value = response
            }
        }
    }
    //领取   预览接口
    fun ReadyReceive() {
        // The preview and the submit are separate requests. Nothing here carries data from the
        // ReadyReceive reply into the body later given to receive, so the caller must pass any
        // needed value across.
        launch {
            val response = repository.ReadyReceive()
            withContext(Dispatchers.Main) {
                if (response.isSuccess()) respReadyReceive.value = response.data
                else errorMsg.value = response.msg
            }
        }
    }
    //领取   提交领取接口
    fun receive(body: RequestBody) {
        launch {
            val response = repository.receive(body)
            withContext(Dispatchers.Main) {
                if (response.isSuccess()) respReceive.value = response.data
                else errorMsg.value = response.msg
            }
        }
    }
    //双倍领取接口
    fun doubleReceive(body: RequestBody) {
        // Like retract, doubleReceive posts the whole response, so a refused double claim shows up
        // only in respDoubleReceive and not in errorMsg.
        launch {
            val response = repository.doubleReceive(body)
            withContext(Dispatchers.Main) {
                respDoubleReceive.value = response
            }
        }
    }
    //发布红包
    fun pay(redPacketId: Long, paymentChannel: String) {
        launch {
            // Stamps the chosen paymentChannel on the reply, which picks the WeChat or Alipay SDK.
            payCoroutine(redPacketId, paymentChannel)
        }
    }
    //放弃   预览接口
    fun cancel(body: RequestBody) {
        // cancel also posts the whole response without checking it.
        launch {
            val response = repository.cancel(body)
            withContext(Dispatchers.Main) {
                respCancel.value = response
            }
        }
    }
    //待领取红包接口
    fun getRedPay(body: RequestBody) {
        // A pending-packet reply replaces the previous one, and a failure leaves the old
        // respGetRedPay in place.
        launch {
            val response = repository.getRedPay(body)
            withContext(Dispatchers.Main) {
                if (response.isSuccess()) respGetRedPay.value = response.data
                else errorMsg.value = response.msg
            }
        }
    }
    //订阅系统红包接口
    fun getSystem() {
        launch {
            val response = repository.getSystem()
            withContext(Dispatchers.Main) {
                if (response.isSuccess()) respGetSystem.value = response.data
                else errorMsg.value = response.msg
            }
        }
    }
    /**
     * isAndroid goes to the repository unchanged, and the reply lands in respGetAppNumber.
     */
    fun getAppNumber(isAndroid: Boolean) {
        launch {
            val response = repository.getAppNumber(isAndroid)
            withContext(Dispatchers.Main) {
                if (response.isSuccess()) respGetAppNumber.value = response.data
                else errorMsg.value = response.msg
            }
        }
    }
    /**
     * respGetAppNumber and respGetAppUpdateNumber are filled by separate calls. Nothing here waits
     * for one before starting the other.
     */
    fun getAppUpdateNumber(body: RequestBody) {
        launch {
            val response = repository.getAppUpdateNumber(body)
            withContext(Dispatchers.Main) {
                if (response.isSuccess()) respGetAppUpdateNumber.value = response.data
                else errorMsg.value = response.msg
            }
        }
    }
    /**
     * The raw OkHttp ResponseBody is posted without a success check or errorMsg. The observer
     * receives the body itself, and OkHttp requires every response body to be read and closed
     * exactly once.
     */
    fun downloadNewApk(url: String) {
        launch {
            val response = repository.downloadNewApk(url)
            withContext(Dispatchers.Main) {
                mNewApk.value = response
            }
        }
    }
    /**
     * Each call replaces the previous message count. Nothing in this class polls, so a repeating
     * refresh must come from the caller.
     */
    fun getMessageCount() {
        launch {
            val response = repository.getMessageCount()
            withContext(Dispatchers.Main) {
                if (response.isSuccess()) respGetMessageCountResp.value = response.data
                else errorMsg.value = response.msg
            }
        }
    }
    //支付申请
    fun getApply(applyId: Long) {
        // applyId is passed unchanged. A successful reply goes to respGetApplyResp, and any
        // refusal goes to errorMsg like the other checked calls.
        launch {
            val response = repository.getApply(applyId)
            withContext(Dispatchers.Main) {
                if (response.isSuccess()) respGetApplyResp.value = response.data
                else errorMsg.value = response.msg
            }
        }
    }


}
