/*
 * Exposes the account, friend, wallet, SMS and inbox requests of PersonRepository to the UI as
 * LiveData. Each public method starts a coroutine with launch, runs exactly one repository call
 * inside withContext(Dispatchers.IO), then passes the response to executeResponse with two
 * lambdas. The first lambda publishes either response.data or the whole response into a field
 * reserved for that request. The second copies response.msg into errorMsg, which every request
 * shares. The class enforces no call order, so screens observe the fields they need and fire
 * requests independently.
 */
package com.velnetia.cat.viewmodel.person

import androidx.lifecycle.MutableLiveData

import com.velnetia.cat.base.BaseViewModel
import com.velnetia.cat.model.api.CatBaseResponse
import com.velnetia.cat.model.bean.resp.CashPublishResp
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
import com.velnetia.cat.model.executeResponse
import com.velnetia.cat.model.repository.PersonRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MultipartBody
import okhttp3.RequestBody

class PersonViewModel : BaseViewModel() {
    /**
     * Built lazily, so the repository is only created when the first request method runs; every
     * method below then reuses this one instance.
     */
    val repository by lazy { PersonRepository() }

    /**
     * Written by both Login and userLogin, so an observer cannot tell which of the two calls
     * produced the value it receives.
     */
    val respUserAuth = MutableLiveData<RefreshTokenResp>()
    val respUserInfo = MutableLiveData<GetUserInfoResp>()
    val respBindMobileNumberResult = MutableLiveData<Boolean>()
    val respFriendsList = MutableLiveData<GetFriendsListResp>()
    val respGetMyInvitees = MutableLiveData<GetMyInviteesResp>()
    /**
     * Holds a plain string from response.data rather than a response bean; getCodeUrl sets it.
     */
    val respFriendCodeUrl = MutableLiveData<String>()
    /**
     * Fields typed CatBaseResponse receive the whole response object, not its data, so observers
     * can read msg and the other envelope fields themselves.
     */
    val respBindMobileNumber = MutableLiveData<CatBaseResponse>()
    /**
     * Shared by aliPayAuth and isCertified; whichever request finishes last decides what observers
     * see.
     */
    val respAliPayAuth = MutableLiveData<CatBaseResponse>()
    val respGetAuthSign = MutableLiveData<String>()
    val respBindFriend = MutableLiveData<CatBaseResponse>()
    val respGetCodeUserInfo = MutableLiveData<GetCodeUserInfoResp>()
    val respApplyMoney = MutableLiveData<CatBaseResponse>()
    val respUserAssets = MutableLiveData<GetUserAssetsResp>()
    val respGetSystem = MutableLiveData<GetSystemResp>()
    val respGetFriendsDetail = MutableLiveData<GetBalanceDetailResp>()
    val respIncomeTransferBalance = MutableLiveData<CatBaseResponse>()
    val respCashPublist = MutableLiveData<CashPublishResp>()
    val respGetSms = MutableLiveData<getSmsResp>()
    val respTelphoneVerify = MutableLiveData<CatBaseResponse>()
    val respEditTelphone = MutableLiveData<CatBaseResponse>()
    val respEditNameAndPicture = MutableLiveData<CatBaseResponse>()
    val respOnPostUpload = MutableLiveData<OnPostUploadResp>()
    val respGetMessageResp = MutableLiveData<GetMessageResp>()
    val respGetMessageCountResp = MutableLiveData<GetMessageCountResp>()
    val respModifyMessageInboxRead = MutableLiveData<CatBaseResponse>()
    /**
     * One sink for failures from every request below, so a later failure replaces an earlier
     * message before an observer may have handled it.
     */
    val errorMsg = MutableLiveData<String>()

    /**
     * Sends the caller-built body to repository.Login; userLogin publishes into the same field
     * without taking a body.
     */
    fun Login(body: RequestBody) {
        launch {
            // Only the repository call is moved to the IO dispatcher; execution returns to
            // launch's context afterwards, and the lambdas below assign through LiveData.value,
            // which LiveData permits only on the main thread.
            val response = withContext(Dispatchers.IO) { repository.Login(body) }
            // The lambdas read response directly from the enclosing scope instead of taking a
            // parameter, so each closes over this exact response.
            executeResponse(response, { respUserAuth.value = response.data }, { errorMsg.value = response.msg })
        }
    }

    fun userLogin() {
        launch {
            val response = withContext(Dispatchers.IO) { repository.userLogin() }
            executeResponse(response, { respUserAuth.value = response.data }, { errorMsg.value = response.msg })
        }
    }

    /**
     * Every method from here on repeats the same three steps (launch, IO call, executeResponse)
     * and differs only in the repository call and the target field.
     */
    fun getUserInfo() {
        launch {
            val response = withContext(Dispatchers.IO) { repository.getUserInfo() }
            executeResponse(response, { respUserInfo.value = response.data }, { errorMsg.value = response.msg })
        }
    }

    fun bindMobileNumber(body: RequestBody) {
        launch {
            val response = withContext(Dispatchers.IO) { repository.bindMobileNumber(body) }
            // Publishes the whole response rather than response.data, so observers get the full
            // CatBaseResponse.
            executeResponse(response, { respBindMobileNumber.value = response }, { errorMsg.value = response.msg })
        }
    }

    fun getFriendsList(body: RequestBody) {
        launch {
            val response = withContext(Dispatchers.IO) { repository.getFriendsList(body) }
            executeResponse(response, { respFriendsList.value = response.data }, { errorMsg.value = response.msg })
        }
    }

    fun getUserAssets() {
        launch {
            val response = withContext(Dispatchers.IO) { repository.getUserAssets() }
            executeResponse(response, { respUserAssets.value = response.data }, { errorMsg.value = response.msg })
        }
    }

    fun getMyInvitees() {
        launch {
            val response = withContext(Dispatchers.IO) { repository.getMyInvitees() }
            executeResponse(response, { respGetMyInvitees.value = response.data }, { errorMsg.value = response.msg })
        }
    }

    /**
     * The friendCode string goes straight to the repository without any check here, so an empty
     * code is sent as it is.
     */
    fun getCodeUrl(friendCode: String) {
        launch {
            val response = withContext(Dispatchers.IO) { repository.getCodeUrl(friendCode) }
            executeResponse(response, { respFriendCodeUrl.value = response.data }, { errorMsg.value = response.msg })
        }
    }

    fun aliPayAuth(body: RequestBody) {
        launch {
            val response = withContext(Dispatchers.IO) { repository.aliPayAuth(body) }
            executeResponse(response, { respAliPayAuth.value = response }, { errorMsg.value = response.msg })
        }
    }

    /**
     * Publishes the data string into respGetAuthSign; the method takes no arguments and reads
     * nothing from the other fields.
     */
    fun getAuthSign() {
        launch {
            val response = withContext(Dispatchers.IO) { repository.getAuthSign() }
            executeResponse(response, { respGetAuthSign.value = response.data }, { errorMsg.value = response.msg })
        }
    }

    /**
     * Publishes into respAliPayAuth, the field aliPayAuth also writes, rather than into a field of
     * its own.
     */
    fun isCertified(code: String) {
        launch {
            val response = withContext(Dispatchers.IO) { repository.isCertified(code) }
            executeResponse(response, { respAliPayAuth.value = response }, { errorMsg.value = response.msg })
        }
    }

    /**
     * Each launch runs on its own, so calling this twice sends two requests, and the field ends up
     * with whichever response finishes last.
     */
    fun bindFriend(body: RequestBody) {
        launch {
            val response = withContext(Dispatchers.IO) { repository.bindFriend(body) }
            executeResponse(response, { respBindFriend.value = response }, { errorMsg.value = response.msg })
        }
    }

    fun getCodeUserInfo(code: String) {
        launch {
            val response = withContext(Dispatchers.IO) { repository.getCodeUserInfo(code) }
            executeResponse(response, { respGetCodeUserInfo.value = response.data }, { errorMsg.value = response.msg })
        }
    }

    /**
     * Publishes the whole response into respApplyMoney; the balance in respUserAssets is left
     * alone, so a screen that wants new numbers must call getUserAssets again.
     */
    fun applyMoney(body: RequestBody) {
        launch {
            val response = withContext(Dispatchers.IO) { repository.applyMoney(body) }
            executeResponse(response, { respApplyMoney.value = response }, { errorMsg.value = response.msg })
        }
    }

    fun getSystem() {
        launch {
            val response = withContext(Dispatchers.IO) { repository.getSystem() }
            executeResponse(response, { respGetSystem.value = response.data }, { errorMsg.value = response.msg })
        }
    }

    fun getFriendsDetail(body: RequestBody) {
        launch {
            val response = withContext(Dispatchers.IO) { repository.getFriendsDetail(body) }
            executeResponse(response, { respGetFriendsDetail.value = response.data }, { errorMsg.value = response.msg })
        }
    }

    /**
     * Takes no body; the repository call alone decides what gets transferred, and the whole
     * response goes into respIncomeTransferBalance.
     */
    fun incomeTransferBalance() {
        launch {
            val response = withContext(Dispatchers.IO) { repository.incomeTransferBalance() }
            executeResponse(response, { respIncomeTransferBalance.value = response }, { errorMsg.value = response.msg })
        }
    }

    /**
     * Unlike the other phone requests below, this one publishes response.data (a getSmsResp)
     * rather than the whole response.
     */
    fun getSms(body: RequestBody) {
        launch {
            val response = withContext(Dispatchers.IO) { repository.getSms(body) }
            executeResponse(response, { respGetSms.value = response.data }, { errorMsg.value = response.msg })
        }
    }

    /**
     * telphoneVerify and editTelphone each have their own field, so their results stay apart even
     * when both run at once.
     */
    fun telphoneVerify(body: RequestBody) {
        launch {
            val response = withContext(Dispatchers.IO) { repository.telphoneVerify(body) }
            executeResponse(response, { respTelphoneVerify.value = response }, { errorMsg.value = response.msg })
        }
    }

    fun editTelphone(body: RequestBody) {
        launch {
            val response = withContext(Dispatchers.IO) { repository.editTelphone(body) }
            executeResponse(response, { respEditTelphone.value = response }, { errorMsg.value = response.msg })
        }
    }

    fun editNameAndPicture(body: RequestBody) {
        launch {
            val response = withContext(Dispatchers.IO) { repository.editNameAndPicture(body) }
            executeResponse(response, { respEditNameAndPicture.value = response }, { errorMsg.value = response.msg })
        }
    }

    /**
     * Receives ready-built multipart parts and passes the list on without changing it; the upload
     * result is published from response.data.
     */
    fun onPostUpload(part: MutableList<MultipartBody.Part>) {
        launch {
            val response = withContext(Dispatchers.IO) { repository.onPostUpload(part) }
            executeResponse(response, { respOnPostUpload.value = response.data }, { errorMsg.value = response.msg })
        }
    }

    /**
     * The caller's body is passed through as it is; no paging or filter state is kept in this view
     * model between calls.
     */
    fun getMessage(body: RequestBody) {
        launch {
            val response = withContext(Dispatchers.IO) { repository.getMessage(body) }
            executeResponse(response, { respGetMessageResp.value = response.data }, { errorMsg.value = response.msg })
        }
    }

    /**
     * Publishes the count bean into respGetMessageCountResp; modifyMessageInboxRead does not
     * update this field, so the count only changes when this method is called again.
     */
    fun getMessageCount() {
        launch {
            val response = withContext(Dispatchers.IO) { repository.getMessageCount() }
            executeResponse(response, { respGetMessageCountResp.value = response.data }, { errorMsg.value = response.msg })
        }
    }

    /**
     * Publishes the whole response and leaves respGetMessageResp and respGetMessageCountResp as
     * they are.
     */
    fun modifyMessageInboxRead(body: RequestBody) {
        launch {
            val response = withContext(Dispatchers.IO) { repository.modifyMessageInboxRead(body) }
            executeResponse(response, { respModifyMessageInboxRead.value = response }, { errorMsg.value = response.msg })
        }
    }

}
