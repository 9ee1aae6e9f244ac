/*
 * Collects the text, images, total amount, packet count and location of a red packet, checks them
 * against limits fetched from the server, and submits the packet as a new send, a re-send of an
 * existing advertisement, or an edit. initData chooses the mode from intent flags. Text watchers
 * validate input live, and the send button checks it again before calling MainViewModel. The
 * observers in startObserve handle the replies: a send reply opens a payment-type popup, and a
 * WeChat result from BusUtils or an SDK result from mHandler then asks the server for the payment
 * status using redPacketId and paymentChannel. Location comes from an AMap client or from
 * LocationActivity, and both write the same fields that the submit reads.
 */
package com.velnetia.cat.activity.main

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.BusUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.request.ExplainScope
import com.permissionx.guolindev.request.ForwardScope
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.ypx.imagepicker.ImagePicker
import com.ypx.imagepicker.bean.ImageItem
import com.ypx.imagepicker.bean.MimeType
import com.ypx.imagepicker.data.OnImagePickCompleteListener
import com.velnetia.cat.R
import com.velnetia.cat.adapter.main.ChoiceImgAdapter
import com.velnetia.cat.base.BaseActivity
import com.velnetia.cat.config.Config
import com.velnetia.cat.event.WXPayResultEvent
import com.velnetia.cat.model.api.CatBaseResponse
import com.velnetia.cat.model.bean.PositionItem
import com.velnetia.cat.model.bean.req.AdvertisingExistPublishReq
import com.velnetia.cat.model.bean.req.GetRedPayReq
import com.velnetia.cat.model.bean.resp.ReceiveRedEnvelopesListResp
import com.velnetia.cat.model.repository.MainRepository
import com.velnetia.cat.popup.ChoicePayTypePopup
import com.velnetia.cat.popup.PermissionDialog
import com.velnetia.cat.popup.SendRedPacketExitPopup
import com.velnetia.cat.presenter.WeChatPresenter
import com.velnetia.cat.utils.AuthResult
import com.velnetia.cat.utils.PayResult
import com.velnetia.cat.utils.ToastUtils
import com.velnetia.cat.utils.UtilsBigDecimal
import com.velnetia.cat.viewmodel.main.MainViewModel

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Form state lives in fields rather than only in the views, so that the location callback,
 * onActivityResult and the send button all feed one request. initData fills choiceImgAdapter,
 * which only initView assigns, so initView has to run before initData.
 */
class SendRedPacketActivity : BaseActivity<MainViewModel>() {
    lateinit var activity: Activity
    private val LOCATION_ = 17
    /**
     * SDK_PAY_FLAG and SDK_AUTH_FLAG are the msg.what values that mHandler dispatches on.
     */
    val SDK_PAY_FLAG = 1

    private val SDK_AUTH_FLAG = 2

    lateinit var choiceImgAdapter: ChoiceImgAdapter

    /**
     * Both lists start with the "addimg" sentinel, which the adapter shows as the add-image cell.
     * The code treats it as a placeholder and strips it before any upload. On submit,
     * editChoiceImgList is refilled with every image entry, remote URLs and local paths alike, for
     * the edit request.
     */
    var choiceImgList = mutableListOf("addimg")
    var editChoiceImgList = mutableListOf("addimg")

    var content: String = ""
    /**
     * The defaults type 2 and distance 3000.0 are what onActivityResult sets for the "三公里" scope
     * (3.0 × 1000), so a packet sent without opening LocationActivity uses that range.
     */
    var type: Int = 2
    var distance: Double = 3000.0
    /**
     * province, city, address, lat, lon, poiName and area are written by the AMap callback or by
     * onActivityResult, whichever ran last, and are sent unchanged.
     */
    var province: String = ""
    var city: String = ""
    var address: String = ""
    var lat: Double = 0.0
    var lon: Double = 0.0
    var userId = 0L
    var amount: Double = 0.0
    var number: Int = 0
    var paymentChannel: String = ""
    var ip: String = ""
    var advertisingType: Int = 0
    var poiName: String = ""
    var area: String = ""

    /**
     * Read from the intent only in re-send or edit mode; a new send leaves it 0.
     */
    var advertisingId = 0L

    /**
     * These flags are static, so they are shared by every instance and outlive a single activity.
     * initData overwrites both from each launch's intent, and the back-button popup receives
     * isEditRedPacket.
     */
    companion object {
        var isAgainSendRedPacket = false
        var isEditRedPacket = false
    }

    //单个红包最小金额
    var minAverageAmount = 0.0

    //单个红包最大金额
    var maxAverageAmount = 0.0

    //单次最大可发红包个数
    var maxRedPacketNumber = 5000

    /**
     * Collects remote image URLs: from the intent's linkUrl string in re-send or edit mode, and
     * from each respOnPostUpload result. respCashPublist copies it into newRedPacketInfo.
     */
    var linkUrl = mutableListOf<String>()

    /**
     * In edit mode this comes from the intent. Otherwise respCashPublist sets it from the returned
     * orderId, and both payment-status queries send it.
     */
    var redPacketId: Long = 0

    /**
     * Created and registered with Config.wechatAppID in initView.
     */
    lateinit var wxApi: IWXAPI

    override fun layoutId(): Int {
        return R.layout.activity_send_redpacket
    }

    /**
     * Assigned only when respCashPublist emits. The WeChat and SDK success branches dismiss it, so
     * they expect a send reply to have arrived first.
     */
    lateinit var payTypePopup: BasePopupView

    /**
     * Built from the current form fields each time a send reply arrives, then handed to
     * ChoicePayTypePopup.
     */
    lateinit var newRedPacketInfo: ReceiveRedEnvelopesListResp.Red

    /**
     * Replaced by each successful fix and by the location LocationActivity returns. It is also
     * passed to LocationActivity when that screen opens.
     */
    var saveAMapLocation = AMapLocation("长沙")

    /**
     * Preferences store "userAuthInfo" caching the three limits. The amounts are stored as strings
     * and the count as an int, so reads must use getString and getInt to match.
     */
    var spUserAuthInfo = SPUtils.getInstance("userAuthInfo")

    /**
     * Wires up the UI before any intent data is applied: the back button, the image list, location
     * and agreement entries, content length counter, and the live amount/count validation.
     */
    override fun initView(savedInstanceState: Bundle?) {
        activity = this
        setStatusBar(findViewById<ConstraintLayout>(R.id.layout_action_bar))
        BarUtils.setStatusBarColor(baseActivity, ContextCompat.getColor(baseActivity, R.color.white))
        findViewById<TextView>(R.id.txt_title).text = getString(R.string.send_redpacket_title)

        // Only the content text decides this. With any content typed, SendRedPacketExitPopup asks
        // before leaving; otherwise the screen closes at once, even if images, amount or count
        // were filled in.
        findViewById<TextView>(R.id.img_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                if (findViewById<EditText>(R.id.txt_redpacket_content).text.toString().length > 0) {
                    XPopup.Builder(activity)
                        .asCustom(
                            SendRedPacketExitPopup(
                                activity, isEditRedPacket
                            )
                        ).show()
                } else {
                    activity.finish()
                }
            }
        })

        // The WeChat API object is registered here so the payment popup can use it later.
        wxApi = WXAPIFactory.createWXAPI(this, Config.wechatAppID)
        wxApi.registerApp(Config.wechatAppID)

        choiceImgAdapter = ChoiceImgAdapter()
        var manager = LinearLayoutManager(activity)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.rc_ad_img).layoutManager = manager
        findViewById<RecyclerView>(R.id.rc_ad_img).adapter = choiceImgAdapter

        // The click handler below reassigns choiceImgList to the adapter's data before picking, so
        // chooseImg edits the list the adapter shows.
        choiceImgAdapter.setNewInstance(choiceImgList)
        choiceImgAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (!isAgainSendRedPacket) {
                    // Only the trailing "addimg" cell opens the picker; tapping a real image does
                    // nothing. In re-send mode, taps are refused with a toast because the images
                    // are fixed.
                    if (choiceImgAdapter.data.get(position) == "addimg" && position == choiceImgAdapter.data.size - 1) {
                        choiceImgList = choiceImgAdapter.data
                        chooseImg()
                    }
                } else {
                    ToastUtils.showShort("二次发布红包不允许编辑红包内容")
                }
            }
        })

        choiceImgAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // Deleting keeps at most one placeholder at the end. For example, with three
                // images and no placeholder, deleting one leaves two, and "addimg" is appended. If
                // the placeholder is already last, nothing is added.
                if (view.id == R.id.img_delete) {
                    choiceImgAdapter.removeAt(position)
                    if (choiceImgAdapter.data.size < 3) {
                        if (choiceImgAdapter.data.isEmpty() || choiceImgAdapter.data.get(choiceImgAdapter.data.size - 1) != "addimg") {
                            choiceImgAdapter.addData("addimg")
                        }
                    }
                }
            }

        })
        // Request code 2002 is the value onActivityResult matches. The current range, address,
        // coordinates and last fix go along as extras.
        findViewById<ConstraintLayout>(R.id.cl_redpacket_addr).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var intent = Intent(activity, LocationActivity::class.java)
                intent.putExtra("type", type)
                intent.putExtra("distance", distance)
                intent.putExtra("address", address)
                intent.putExtra("lon", lon)
                intent.putExtra("lat", lat)
                intent.putExtra("saveAMapLocation", saveAMapLocation)
                ActivityUtils.startActivityForResult(activity, intent, 2002)
            }
        })

        //广告发布协议
        findViewById<TextView>(R.id.txt_argee_ad_agreement).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var intent = Intent(activity, UserAgreementActivity::class.java)
                intent.putExtra("title", getString(R.string.argee_ad_agreement1))
                // The agreement page is loaded from Config.BASE_URL plus a fixed path.
                intent.putExtra("agreement_url", Config.BASE_URL + "/advertisingAgreement.html")
                startActivity(intent)
            }
        })


        //监听输入框变化
        findViewById<EditText>(R.id.txt_redpacket_content).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Shows the current length against 200, for example "(37/200)" for 37 characters.
                // This watcher only displays the count; it does not cut the text.
                findViewById<TextView>(R.id.txt_content_size).text = "(" + "${s!!.length}" + "/200)"
            }
        })
        // While a finger is down, the parent is told not to intercept touches, so the multi-line
        // field can scroll inside a scrolling container. ACTION_UP gives control back. Returning
        // false lets the EditText still handle the event normally.
        findViewById<EditText>(R.id.txt_redpacket_content).setOnTouchListener { v, event ->
            v.parent.requestDisallowInterceptTouchEvent(true)
            if (event.action and MotionEvent.ACTION_MASK == MotionEvent.ACTION_UP) {
                v.parent.requestDisallowInterceptTouchEvent(false)
            }
            false
        }

        // Loads the limits cached by an earlier respGetSystem, so validation works before this
        // launch's getSystem reply arrives. With nothing stored yet, the field defaults apply:
        // 0.0, 0.0 and 5000.
        minAverageAmount = spUserAuthInfo.getString("minAverageAmount", minAverageAmount.toString()).toDouble()
        maxAverageAmount = spUserAuthInfo.getString("maxAverageAmount", maxAverageAmount.toString()).toDouble()
        maxRedPacketNumber = spUserAuthInfo.getInt("maxRedPacketNumber", maxRedPacketNumber)

        //记录两个输入框是否获得过焦点，以及金额框是否先于个数框获得焦点
        var isAllMoneyFocus = false
        var isRedPacketNumFocus = false
        // These are local variables captured by both focus listeners. The flag starts true. If the
        // count field gains focus while the amount field never has, it becomes false and stays
        // false, because later amount focus sees isRedPacketNumFocus already true. It only chooses
        // which hint wording is shown.
        var isAllMoneyFirstFocus = true


        findViewById<EditText>(R.id.edtxt_allmoney).onFocusChangeListener =
            object : View.OnFocusChangeListener {
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    if (hasFocus) {
                        isAllMoneyFocus = true
                        if (!isRedPacketNumFocus) {
                            isAllMoneyFirstFocus = true
                        }
                    }
                }

            }
        findViewById<EditText>(R.id.edtxt_redpacket_num).onFocusChangeListener =
            object : View.OnFocusChangeListener {
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    if (hasFocus) {
                        isRedPacketNumFocus = true
                        if (!isAllMoneyFocus) {
                            isAllMoneyFirstFocus = false
                        }
                    }
                }

            }

        findViewById<EditText>(R.id.edtxt_allmoney).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                //这部分是处理小数点后只能输入两位
                if (s.toString().contains(".")) {
                    // Example: "12.345" has its dot at index 2, and 6 - 1 - 2 = 3 digits follow,
                    // which is more than 2, so the text becomes its first 5 characters, "12.34",
                    // with the cursor at the end. setText runs this watcher again on the shortened
                    // text.
                    if (s!!.length - 1 - s.toString().indexOf(".") > 2) {
                        var s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        findViewById<EditText>(R.id.edtxt_allmoney).setText(s);
                        findViewById<EditText>(R.id.edtxt_allmoney).setSelection(s.length);
                    }
                }
                //这部分是处理如果直接输入.则自动填零,如果第一位是0第二位必须输入点
                if (s.toString().trim().substring(0) == ".") {
                    // A lone "." becomes "0.", and the cursor goes after the dot.
                    var s = "0" + s;
                    findViewById<EditText>(R.id.edtxt_allmoney).setText(s);
                    findViewById<EditText>(R.id.edtxt_allmoney).setSelection(2);
                }
                // Example: "05" is cut back to "0", so a second digit after a leading zero is
                // refused. "0.5" passes because its second character is the dot.
                if (s.toString().startsWith("0")
                    && s.toString().trim().length > 1
                ) {
                    if (s.toString().substring(1, 2) != ".") {
                        findViewById<EditText>(R.id.edtxt_allmoney).setText(s!!.subSequence(0, 1))
                        findViewById<EditText>(R.id.edtxt_allmoney).setSelection(1)
                        return;
                    }
                }
            }

            // Runs after the reformatting above. It decides the colours and the shared
            // cl_error_hint text from the amount together with the current count field.
            override fun afterTextChanged(s: Editable?) {
                // With no count yet, the total alone is compared to the single-packet minimum,
                // because even one packet must reach it. Example: with a minimum of 0.3, a total
                // of 0.2 turns the amount red and shows the minimum hint.
                if (findViewById<EditText>(R.id.edtxt_redpacket_num).text.isNullOrEmpty() && !s.isNullOrEmpty()) {
                    if (s.toString().toDouble() < minAverageAmount) {
                        findViewById<EditText>(R.id.edtxt_allmoney).setTextColor(resources.getColor(R.color.color_f1444d))
                        findViewById<TextView>(R.id.txt_all_money).setTextColor(resources.getColor(R.color.color_f1444d))
                        findViewById<TextView>(R.id.txt_yuan).setTextColor(resources.getColor(R.color.color_f1444d))

                        findViewById<ConstraintLayout>(R.id.cl_error_hint).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.txt_error_hint).setText("单个红包金额不低于${minAverageAmount} 元")
                    } else {
                        findViewById<ConstraintLayout>(R.id.cl_error_hint).visibility = View.GONE
                        findViewById<EditText>(R.id.edtxt_allmoney).setTextColor(resources.getColor(R.color.color_txt))
                        findViewById<TextView>(R.id.txt_all_money).setTextColor(resources.getColor(R.color.color_txt))
                        findViewById<TextView>(R.id.txt_yuan).setTextColor(resources.getColor(R.color.color_txt))
                    }
                }


                // With both fields filled, only the first failing check is shown, in this order:
                // count above maxRedPacketNumber, average below the minimum, average above the
                // maximum. The count is parsed as a Double here.
                if (!findViewById<EditText>(R.id.edtxt_redpacket_num).text.isNullOrEmpty() && !s.isNullOrEmpty()) {
                    val allMoney = s.toString().toDouble()
                    val countNum = findViewById<EditText>(R.id.edtxt_redpacket_num).text.toString().toDouble()

                    if (countNum > maxRedPacketNumber) {
                        findViewById<EditText>(R.id.edtxt_redpacket_num).setTextColor(resources.getColor(R.color.color_f1444d))
                        findViewById<TextView>(R.id.txt_redpacket_num).setTextColor(resources.getColor(R.color.color_f1444d))
                        findViewById<TextView>(R.id.txt_ge).setTextColor(resources.getColor(R.color.color_f1444d))

                        findViewById<ConstraintLayout>(R.id.cl_error_hint).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.txt_error_hint).setText("最多发${maxRedPacketNumber} 个红包")
                    } else if (UtilsBigDecimal.div(allMoney, countNum) < minAverageAmount) {
                        findViewById<EditText>(R.id.edtxt_allmoney).setTextColor(resources.getColor(R.color.color_f1444d))
                        findViewById<TextView>(R.id.txt_all_money).setTextColor(resources.getColor(R.color.color_f1444d))
                        findViewById<TextView>(R.id.txt_yuan).setTextColor(resources.getColor(R.color.color_f1444d))

                        findViewById<ConstraintLayout>(R.id.cl_error_hint).visibility = View.VISIBLE

                        // Example: total 1, count 5, minimum 0.3 gives an average of 0.2, which is
                        // too low. If the amount field had focus first, the hint says 1.00 can
                        // fund at most 1 / 0.3 = 3.33, truncated to 3 packets. Otherwise it says 5
                        // packets need at least 0.3 × 5.
                        if (isAllMoneyFirstFocus) {
                            findViewById<TextView>(R.id.txt_error_hint).setText("${String.format("%.2f", allMoney)}元最多发${UtilsBigDecimal.div(allMoney, minAverageAmount).toInt()}个红包")
                        } else {
                            findViewById<TextView>(R.id.txt_error_hint).setText("${countNum.toInt()}个红包最少发${UtilsBigDecimal.mul(minAverageAmount, countNum, 2)}元")
                        }
                    } else if (UtilsBigDecimal.div(allMoney, countNum) > maxAverageAmount) {
                        findViewById<EditText>(R.id.edtxt_allmoney).setTextColor(resources.getColor(R.color.color_f1444d))
                        findViewById<TextView>(R.id.txt_all_money).setTextColor(resources.getColor(R.color.color_f1444d))
                        findViewById<TextView>(R.id.txt_yuan).setTextColor(resources.getColor(R.color.color_f1444d))

                        findViewById<ConstraintLayout>(R.id.cl_error_hint).visibility = View.VISIBLE
                        if (isAllMoneyFirstFocus) {
                            findViewById<TextView>(R.id.txt_error_hint).setText("单个红包不超过${maxAverageAmount}元")
                        } else {
                            findViewById<TextView>(R.id.txt_error_hint).setText("单个红包不超过${maxAverageAmount}元")
                        }
                    } else {
                        // Clears the red state on both fields. cl_error_hint is shared by every
                        // check in both watchers, so whichever watcher ran last decides what is
                        // visible.
                        findViewById<ConstraintLayout>(R.id.cl_error_hint).visibility = View.GONE
                        findViewById<EditText>(R.id.edtxt_redpacket_num).setTextColor(resources.getColor(R.color.color_txt))
                        findViewById<TextView>(R.id.txt_redpacket_num).setTextColor(resources.getColor(R.color.color_txt))
                        findViewById<TextView>(R.id.txt_ge).setTextColor(resources.getColor(R.color.color_txt))

                        findViewById<EditText>(R.id.edtxt_allmoney).setTextColor(resources.getColor(R.color.color_txt))
                        findViewById<TextView>(R.id.txt_all_money).setTextColor(resources.getColor(R.color.color_txt))
                        findViewById<TextView>(R.id.txt_yuan).setTextColor(resources.getColor(R.color.color_txt))
                    }
                }
            }

        })


        findViewById<EditText>(R.id.edtxt_redpacket_num).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Strips one leading zero, for example "05" to "5". Replacing inside the Editable
                // runs this watcher again on the new text before this call continues, with s now
                // holding "5". A lone "0" is kept and is caught by the count check below.
                if (s.toString().length > 1 && s.toString().startsWith("0")) {
                    s!!.replace(0, 1, "")
                }
                // With no amount yet, only the upper count limit can be judged.
                if (findViewById<EditText>(R.id.edtxt_allmoney).text.isNullOrEmpty() && !s.isNullOrEmpty()) {
                    if (s.toString().toDouble() > maxRedPacketNumber) {
                        findViewById<EditText>(R.id.edtxt_redpacket_num).setTextColor(resources.getColor(R.color.color_f1444d))
                        findViewById<TextView>(R.id.txt_redpacket_num).setTextColor(resources.getColor(R.color.color_f1444d))
                        findViewById<TextView>(R.id.txt_ge).setTextColor(resources.getColor(R.color.color_f1444d))
                        findViewById<ConstraintLayout>(R.id.cl_error_hint).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.txt_error_hint).setText("最多发${maxRedPacketNumber} 个红包")
                    } else {
                        findViewById<ConstraintLayout>(R.id.cl_error_hint).visibility = View.GONE
                        findViewById<EditText>(R.id.edtxt_redpacket_num).setTextColor(resources.getColor(R.color.color_txt))
                        findViewById<TextView>(R.id.txt_redpacket_num).setTextColor(resources.getColor(R.color.color_txt))
                        findViewById<TextView>(R.id.txt_ge).setTextColor(resources.getColor(R.color.color_txt))
                    }
                }

                if (!findViewById<EditText>(R.id.edtxt_allmoney).text.isNullOrEmpty() && !s.isNullOrEmpty()) {
                    val allMoney = findViewById<EditText>(R.id.edtxt_allmoney).text.toString().toDouble()
                    val countNum = s.toString().toDouble()

                    // A total below the single-packet minimum marks the count field red and
                    // returns, so the range checks below are skipped for this change.
                    if (allMoney < minAverageAmount) {
                        findViewById<EditText>(R.id.edtxt_redpacket_num).setTextColor(resources.getColor(R.color.color_f1444d))
                        findViewById<TextView>(R.id.txt_redpacket_num).setTextColor(resources.getColor(R.color.color_f1444d))
                        findViewById<TextView>(R.id.txt_ge).setTextColor(resources.getColor(R.color.color_f1444d))

                        findViewById<ConstraintLayout>(R.id.cl_error_hint).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.txt_error_hint).setText("单个红包金额不低于${minAverageAmount} 元")

                        return
                    } else if (allMoney <= 0) {
                        findViewById<EditText>(R.id.edtxt_redpacket_num).setTextColor(resources.getColor(R.color.color_f1444d))
                        findViewById<TextView>(R.id.txt_redpacket_num).setTextColor(resources.getColor(R.color.color_f1444d))
                        findViewById<TextView>(R.id.txt_ge).setTextColor(resources.getColor(R.color.color_f1444d))

                        findViewById<ConstraintLayout>(R.id.cl_error_hint).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.txt_error_hint).setText("红包金额需要大于0")
                    } else if (countNum <= 0) {
                        findViewById<EditText>(R.id.edtxt_redpacket_num).setTextColor(resources.getColor(R.color.color_f1444d))
                        findViewById<TextView>(R.id.txt_redpacket_num).setTextColor(resources.getColor(R.color.color_f1444d))
                        findViewById<TextView>(R.id.txt_ge).setTextColor(resources.getColor(R.color.color_f1444d))
                        findViewById<ConstraintLayout>(R.id.cl_error_hint).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.txt_error_hint).setText("红包个数需要大于0")
                    } else {
                        findViewById<ConstraintLayout>(R.id.cl_error_hint).visibility = View.GONE
                        findViewById<EditText>(R.id.edtxt_redpacket_num).setTextColor(resources.getColor(R.color.color_txt))
                        findViewById<TextView>(R.id.txt_redpacket_num).setTextColor(resources.getColor(R.color.color_txt))
                        findViewById<TextView>(R.id.txt_ge).setTextColor(resources.getColor(R.color.color_txt))
                    }

                    // A second pass with the same order as the amount watcher. Here the
                    // too-low-average case marks the count field, not the amount field, in red.
                    if (allMoney > 0 && countNum > 0) {
                        if (countNum > maxRedPacketNumber) {
                            findViewById<EditText>(R.id.edtxt_redpacket_num).setTextColor(resources.getColor(R.color.color_f1444d))
                            findViewById<TextView>(R.id.txt_redpacket_num).setTextColor(resources.getColor(R.color.color_f1444d))
                            findViewById<TextView>(R.id.txt_ge).setTextColor(resources.getColor(R.color.color_f1444d))

                            findViewById<ConstraintLayout>(R.id.cl_error_hint).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.txt_error_hint).setText("最多发${maxRedPacketNumber} 个红包")
                        } else if (UtilsBigDecimal.div(allMoney, countNum) < minAverageAmount) {
                            findViewById<EditText>(R.id.edtxt_redpacket_num).setTextColor(resources.getColor(R.color.color_f1444d))
                            findViewById<TextView>(R.id.txt_redpacket_num).setTextColor(resources.getColor(R.color.color_f1444d))
                            findViewById<TextView>(R.id.txt_ge).setTextColor(resources.getColor(R.color.color_f1444d))

                            findViewById<ConstraintLayout>(R.id.cl_error_hint).visibility = View.VISIBLE
                            if (isAllMoneyFirstFocus) {
                                findViewById<TextView>(R.id.txt_error_hint).setText("${String.format("%.2f", allMoney)}元最多发${UtilsBigDecimal.div(allMoney, minAverageAmount).toInt()}个红包")
                            } else {
                                findViewById<TextView>(R.id.txt_error_hint).setText("${countNum.toInt()}个红包最少发${UtilsBigDecimal.mul(minAverageAmount, countNum, 2)}元")
                            }
                        } else if (UtilsBigDecimal.div(allMoney, countNum) > maxAverageAmount) {
                            findViewById<ConstraintLayout>(R.id.cl_error_hint).visibility = View.VISIBLE

                            findViewById<EditText>(R.id.edtxt_redpacket_num).setTextColor(resources.getColor(R.color.color_f1444d))
                            findViewById<TextView>(R.id.txt_redpacket_num).setTextColor(resources.getColor(R.color.color_f1444d))
                            findViewById<TextView>(R.id.txt_ge).setTextColor(resources.getColor(R.color.color_f1444d))

                            if (isAllMoneyFirstFocus) {
                                findViewById<TextView>(R.id.txt_error_hint).setText("单个红包不超过${maxAverageAmount}元")
                            } else {
                                findViewById<TextView>(R.id.txt_error_hint).setText("单个红包不超过${maxAverageAmount}元")
                            }
                        } else {
                            findViewById<ConstraintLayout>(R.id.cl_error_hint).visibility = View.GONE
                            findViewById<EditText>(R.id.edtxt_redpacket_num).setTextColor(resources.getColor(R.color.color_txt))
                            findViewById<TextView>(R.id.txt_redpacket_num).setTextColor(resources.getColor(R.color.color_txt))
                            findViewById<TextView>(R.id.txt_ge).setTextColor(resources.getColor(R.color.color_txt))
                            findViewById<EditText>(R.id.edtxt_allmoney).setTextColor(resources.getColor(R.color.color_txt))
                            findViewById<TextView>(R.id.txt_all_money).setTextColor(resources.getColor(R.color.color_txt))
                            findViewById<TextView>(R.id.txt_yuan).setTextColor(resources.getColor(R.color.color_txt))
                        }
                    }
                }
            }

        })
    }

    /**
     * Plays the R.anim.shake animation on the given view.
     */
    fun viewShake(view: View) {
        val animation = AnimationUtils.loadAnimation(
            applicationContext,
            R.anim.shake
        )
        view.startAnimation(animation)
    }

    /**
     * 选择图片上传
     */
    private fun chooseImg() {
        // The picker limit keeps the total at three images. For example, data ["addimg"] allows 4
        // - 1 = 3 picks, and data [image, "addimg"] allows 2.
        ImagePicker.withMulti(WeChatPresenter())
            .setMaxCount(4 - choiceImgAdapter.data.size)
            .setColumnCount(4)
            .mimeTypes(MimeType.ofImage())
            .filterMimeTypes(MimeType.GIF)
            .showCamera(true)// 显示拍照
            .setPreview(true)  // 跳转到预览界面
            .setVideoSinglePick(true)   //视频单选
            .setSinglePickWithAutoComplete(false)  //是否单选
            .setOriginal(false)
            .setDefaultOriginal(false)
            .pick(this, object : OnImagePickCompleteListener {
                override fun onImagePickComplete(items: ArrayList<ImageItem>) {
                    // Rebuilds the shared list: drops the placeholder, appends the picked paths,
                    // and puts "addimg" back only while fewer than three entries remain. Example:
                    // one image plus two picks gives three entries and no placeholder.
                    if (choiceImgList.contains("addimg")) {
                        choiceImgList.remove("addimg")
                    }

                    for (file in items) {
                        choiceImgList.add(file.path)
                    }
                    if (choiceImgList.size < 3) {
                        choiceImgList.add("addimg")
                    }
                    choiceImgAdapter.setList(choiceImgList)
                }
            })
    }

    override fun onStart() {
        super.onStart()
        // Bus events are received only between onStart and onStop, so a WeChat payment result
        // posted while the screen is stopped is not handled here.
        BusUtils.register(this)
    }

    override fun onStop() {
        super.onStop()
        BusUtils.unregister(this)
    }

    @BusUtils.Bus(tag = WXPayResultEvent.WXPayResultEventTag, threadMode = BusUtils.ThreadMode.MAIN)
    fun noParamFun(param: WXPayResultEvent) {
        when (param.errCode) {
            0 -> {
                payTypePopup.dismiss()
                showLoading()
                viewModel.getRedPay(MainRepository.assembleRequestBody(GetRedPayReq(redPacketId, paymentChannel)))
            }

            -1 -> {
                ToastUtils.showShort("支付错误：${param.errCode}")
            }
            -2 -> {
                ToastUtils.showShort("您取消了支付")
            }
        }
    }

    /**
     * Reads the mode flags and the preset values from the intent, then starts location and
     * installs the send button handler. initView must have run first.
     */
    override fun initData() {
        isAgainSendRedPacket = intent.getBooleanExtra("isAgainSendRedPacket", false)
        isEditRedPacket = intent.getBooleanExtra("isEditRedPacket", false)

        userId = intent.getLongExtra("userId", 0L)

        // In re-send mode the content is shown read-only, the image list shows only the passed
        // URLs with no placeholder, and the agreement box is pre-checked. Amount and count are
        // prefilled but stay editable.
        if (isAgainSendRedPacket) {
            content = intent.getStringExtra("adContent")!!
            findViewById<EditText>(R.id.txt_redpacket_content).setText(content)
            findViewById<EditText>(R.id.txt_redpacket_content).isEnabled = false
            findViewById<EditText>(R.id.txt_redpacket_content).setOnClickListener { true }

            advertisingId = intent.getLongExtra("advertisingId", 0L)
            // The string is flattened by removing brackets and quotes, then split on commas. For
            // example, ["u1","u2"] becomes u1 and u2. Entries are appended to linkUrl, not
            // replacing it.
            linkUrl.addAll(intent.getStringExtra("linkUrl")!!.replace("[", "").replace("]", "").replace("\"", "").split(","))
            type = intent.getIntExtra("rangeType", 2)
            advertisingType = intent.getIntExtra("adtype", 0)
            choiceImgAdapter.setNewInstance(linkUrl)

            findViewById<CheckBox>(R.id.ck_argee_ad_agreement).isChecked = true

            // These locals shadow the amount and number fields. They only prefill the inputs, and
            // the fields are filled from the inputs on submit.
            var amount = intent.getDoubleExtra("amount", 0.0)
            var number = intent.getIntExtra("number", 0)

            findViewById<EditText>(R.id.edtxt_allmoney).setText(String.format("%.2f", amount))

            // A count of 0 leaves the count field empty rather than showing "0".
            if (number != 0) {
                findViewById<EditText>(R.id.edtxt_redpacket_num).setText(number.toString())
            }
        }

        // In edit mode, content and images stay editable while amount and count are locked. If
        // both flags are set, both blocks run, and the submit takes the re-send path first.
        if (isEditRedPacket) {
            content = intent.getStringExtra("adContent")!!
            findViewById<EditText>(R.id.txt_redpacket_content).setText(content)

            advertisingId = intent.getLongExtra("advertisingId", 0L)
            linkUrl.addAll(intent.getStringExtra("linkUrl")!!.replace("[", "").replace("]", "").replace("\"", "").split(","))
            type = intent.getIntExtra("rangeType", 2)
            advertisingType = intent.getIntExtra("adtype", 0)
            choiceImgAdapter.setNewInstance(linkUrl)
            // The placeholder is appended while fewer than three images exist, so more can be
            // added to the edited packet.
            if (choiceImgAdapter.data.size < 3) {
                choiceImgAdapter.data.add("addimg")
            }
            findViewById<CheckBox>(R.id.ck_argee_ad_agreement).isChecked = true

            redPacketId = intent.getLongExtra("redPacketId", 0L)
            var amount = intent.getDoubleExtra("amount", 0.0)
            var number = intent.getIntExtra("number", 0)

            findViewById<EditText>(R.id.edtxt_allmoney).setText(String.format("%.2f", amount))
            findViewById<EditText>(R.id.edtxt_redpacket_num).setText(number.toString())

            findViewById<EditText>(R.id.edtxt_allmoney).isEnabled = false
            findViewById<EditText>(R.id.edtxt_allmoney).setOnClickListener { true }

            findViewById<EditText>(R.id.edtxt_redpacket_num).isEnabled = false
            findViewById<EditText>(R.id.edtxt_redpacket_num).setOnClickListener { true }

            findViewById<Button>(R.id.btn_send_redpacket).text = "编辑红包完成"
        }

        // Location starts in every mode. None of the location fields come from the intent, so the
        // first fix fills them.
        initLocation()

        // firstClick starts at 1, so the first tap always passes. Later taps within 2000 ms of the
        // last accepted one are ignored.
        var firstClick: Long = 1

        findViewById<Button>(R.id.btn_send_redpacket).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (System.currentTimeMillis() - firstClick > 2000) {
                    firstClick = System.currentTimeMillis()

                    // The permission request runs asynchronously, and the checks below go on
                    // without waiting for its result.
                    getPermissions()
                    choiceImgList = choiceImgList.filter { it != "addimg" }.toMutableList()

                    if (!isAgainSendRedPacket) {
                        // When this is not a re-send, choiceImgList is a copy of the adapter's
                        // data without the "addimg" cell, so the shown list stays as it is when a
                        // check below or the request fails.
                        choiceImgList = choiceImgAdapter.data.filter { it != "addimg" }.toMutableList()
                        if (choiceImgList.size == 0) {
                            ToastUtils.showShort("请选择红包图片！")
                            choiceImgList.add("addimg")
                            return
                        }
                    }

                    // Checks run in a fixed order: agreement, content, amount present and
                    // positive, count present and positive, average within limits, address text,
                    // then city. The first failure shows a toast and stops the submit.
                    if (!findViewById<CheckBox>(R.id.ck_argee_ad_agreement).isChecked) {
                        ToastUtils.showShort("请勾选《广告发布协议》")
                        return
                    }

                    if (findViewById<EditText>(R.id.txt_redpacket_content).text.toString().isEmpty()) {
                        ToastUtils.showShort("请输入红包内容！")
                        return
                    }

                    if (findViewById<EditText>(R.id.edtxt_allmoney).text.toString().isEmpty()) {
                        ToastUtils.showShort("请输入红包金额！")
                        return
                    }
                    // Input that the amount watcher turned into "0." parses as 0.0 and is stopped
                    // here.
                    if (findViewById<EditText>(R.id.edtxt_allmoney).text.toString().toDouble() <= 0) {
                        ToastUtils.showShort("红包金额需要大于0")
                        return
                    }


                    if (findViewById<EditText>(R.id.edtxt_redpacket_num).text.toString().isEmpty()) {
                        ToastUtils.showShort("请输入红包个数！")
                        return
                    }

                    if (findViewById<EditText>(R.id.edtxt_redpacket_num).text.toString().toInt() <= 0) {
                        ToastUtils.showShort("红包个数需要大于0")
                        return
                    }

                    val allMoney = findViewById<EditText>(R.id.edtxt_allmoney).text.toString().toDouble()
                    // The count is parsed as an Int here, while the watchers use Double. A decimal
                    // count is not possible if the field accepts only digits.
                    val countNum = findViewById<EditText>(R.id.edtxt_redpacket_num).text.toString().toInt()

                    // This is the same average rule the watchers show. Example: 10 over 4 packets
                    // gives 2.5, which must lie between minAverageAmount and maxAverageAmount.
                    if (UtilsBigDecimal.div(allMoney, countNum.toDouble()) < minAverageAmount) {
                        ToastUtils.showShort("您发的红包平均金额过低")
                        return
                    }

                    if (UtilsBigDecimal.div(allMoney, countNum.toDouble()) > maxAverageAmount) {
                        ToastUtils.showShort("您发的红包平均金额过高")
                        return
                    }

                    // The location callback clears this text after a failed fix, so sending stays
                    // blocked until a later fix or a chosen position fills it.
                    if (findViewById<TextView>(R.id.txt_redpacket_addr).text.toString().isEmpty()) {
                        ToastUtils.showShort("请选择您当前的位置")
                        return
                    }

                    if (city.isEmpty()) {
                        ToastUtils.showShort("当前的城市位置获取失败，请尝试重新进入该页面")
                        return
                    }

                    content = findViewById<EditText>(R.id.txt_redpacket_content).text.toString()
                    amount = findViewById<EditText>(R.id.edtxt_allmoney).text.toString().toDouble()
                    number = findViewById<EditText>(R.id.edtxt_redpacket_num).text.toString().toInt()
                    // getIPAddress(true) asks for an IPv4 address.
                    ip = NetworkUtils.getIPAddress(true)
                    var files = mutableListOf<MultipartBody.Part>()

                    // Example: a list with one remote URL and one local path leaves both in
                    // editChoiceImgList. choiceImgList keeps only the local path, which becomes a
                    // single "files" part. In re-send mode no parts are built.
                    if (!isAgainSendRedPacket) {
                        if (choiceImgList.contains("addimg")) {
                            choiceImgList.remove("addimg")
                        }
                        editChoiceImgList = choiceImgList.toMutableList()
                        choiceImgList.removeAll { it.contains("http") }

                        for (file in choiceImgList) {
                            if (!file.contains("http")) {
                                val imgFile = File(file)
                                val imgRequest =
                                    imgFile.asRequestBody("application/octet-stream".toMediaType())
                                // Each local image is sent as a multipart form part named "files",
                                // as an octet-stream carrying the file's own name.
                                val imgPart = MultipartBody.Part.createFormData("files", imgFile.name, imgRequest)
                                files.add(imgPart)
                            }
                        }


                    }

                    if (isAgainSendRedPacket) {
                        showLoading()
                        // Re-send passes no content or images. The advertisement is identified by
                        // advertisingId, with the new location, amount, count and payment fields.
                        viewModel.advertisingExistPublish(
                            paymentChannel,
                            MainRepository.assembleRequestBody(
                                AdvertisingExistPublishReq(
                                    advertisingId, type, distance, province, city, poiName, address, lat, lon,
                                    ip, userId, amount, number, paymentChannel, area
                                )
                            )
                        )
                    } else if (isEditRedPacket) {
                        showLoading()
                        // When new local images exist, the overload with file parts is used.
                        // Otherwise only the list of existing entries goes to the view model.
                        if (files.size > 0) {
                            viewModel.editRedpacket(
                                editChoiceImgList, files, redPacketId, content, type, distance, province, city, poiName,
                                address, lat, lon, ip, advertisingType, area
                            )
                        } else {
                            viewModel.editRedpacket(
                                editChoiceImgList, redPacketId, content, type, distance, province, city, poiName,
                                address, lat, lon, ip, advertisingType, area
                            )
                        }
                    } else {
                        showLoading()
                        // A new send uploads the image parts with the full form. The reply arrives
                        // through the observers registered in startObserve.
                        viewModel.sendRedPacket(
                            files, content, type, distance, province, city, poiName, address, lat, lon,
                            userId,
                            amount,
                            number,
                            ip,
                            paymentChannel,
                            advertisingType,
                            area
                        )
                    }
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Limits are refetched on every resume, and respGetSystem both updates and caches them.
        viewModel.getSystem()
    }

    lateinit var mLocationClient: AMapLocationClient

    /**
     * Builds a fresh high-accuracy client with a 50000 ms HTTP timeout and the location cache
     * disabled, then starts it. The callback below may call this again, which replaces
     * mLocationClient.
     */
    private fun initLocation() {
        mLocationClient = AMapLocationClient(this)
        //初始化定位参数
        var mLocationOption = AMapLocationClientOption()
        //设置定位模式为高精度模式
        mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        mLocationOption.httpTimeOut = 50000
        mLocationOption.isLocationCacheEnable = false
        mLocationOption.isOnceLocation = false

        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption)
        mLocationClient.startLocation()

        //设置定位监听
        mLocationClient.setLocationListener(object : AMapLocationListener {
            override fun onLocationChanged(location: AMapLocation?) {
                // Stopping on every callback makes this a single fix even though isOnceLocation is
                // false. A failed fix destroys the client, builds a new one and starts again, and it clears the
                // address so the submit check on the address text blocks sending until a fix
                // arrives.
                mLocationClient.stopLocation()
                // Only errorCode 0 counts as a fix. The province, city, address, POI, coordinates
                // and district all come from this one location.
                if (location != null && location.errorCode == 0) {
                    saveAMapLocation = location
                    province = location.province
                    city = location.city
                    address = location.address
                    poiName = location.poiName
                    lat = location.latitude
                    lon = location.longitude
                    area = location.district

                    findViewById<TextView>(R.id.txt_redpacket_addr).setText("${address}")
                    findViewById<TextView>(R.id.txt_poi_name).setText("${poiName}")
                } else {
                    mLocationClient.onDestroy()
                    initLocation()
                    findViewById<TextView>(R.id.txt_redpacket_addr).setText("")
                }

            }

        })

    }

    override fun onDestroy() {
        super.onDestroy()
        // Destroys whichever client instance is current, including one rebuilt after a failed fix.
        mLocationClient.onDestroy()   //销毁定位客户端。
    }

    override fun startObserve() {
        // Any exception closes the loading dialog before BaseActivity's onError handles it.
        viewModel.mException
            .observe(this, Observer { it?.also { dismissLoading();onError(it) } })
        // Appends every uploaded URL to linkUrl, which the next respCashPublist copies into
        // newRedPacketInfo.
        viewModel.respOnPostUpload.observe(this, Observer {
            LogUtils.e(it)
            for (url in it.list) {
                linkUrl.add(url)
            }
            LogUtils.e(linkUrl)
        })
        // A send reply supplies the order id, which becomes redPacketId for the payment-status
        // queries that follow.
        viewModel.respCashPublist.observe(this, Observer {
            LogUtils.e(it)
            dismissLoading()

            redPacketId = it.orderId.toLong()
            // linkUrl is passed in the list's toString form, for example "[a, b]".
            newRedPacketInfo = ReceiveRedEnvelopesListResp.Red(
                id = 0,
                amount = amount,
                addTime = TimeUtils.getNowMills(),
                content = content,
                linkUrl = linkUrl.toString(),
                type = type,
                channle = "", receiveCount = 0, status = 0, payStatus = 0,
                advertisingId = redPacketId,
                refundStatus = 0, isDoubleReceiv = false
            )

            // The popup cannot be closed by an outside tap or the back key. The success branches
            // for WeChat and SDK payment dismiss it before querying the status.
            payTypePopup = XPopup.Builder(activity)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asCustom(
                    ChoicePayTypePopup(
                        activity,
                        viewModel,
                        redPacketId,
                        amount,
                        true,
                        newRedPacketInfo
                    )
                )
            payTypePopup.show()

        })

        viewModel.respPay.observe(this, PayRespObserver(this))

        // Applies the server limits to the live validation at once and caches them, so the next
        // launch can read them in initView.
        viewModel.respGetSystem.observe(this, Observer {
            minAverageAmount = it.minAverageAmount
            maxAverageAmount = it.maxAverageAmount
            maxRedPacketNumber = it.maxRedPacketNumber
            spUserAuthInfo.put("minAverageAmount", minAverageAmount.toString())
            spUserAuthInfo.put("maxAverageAmount", maxAverageAmount.toString())
            spUserAuthInfo.put("maxRedPacketNumber", maxRedPacketNumber)
        })

        // PaymentStatusObserver polls a pending payment and shows PaySuccPopup once it is paid; the
        // popup closes this screen.
        viewModel.respGetRedPay.observe(this, PaymentStatusObserver(this))
        // This second observer acts only on paymentStatus 1. Other statuses are left to
        // PaymentStatusObserver.
        viewModel.respGetRedPay.observe(this, Observer {
            LogUtils.e("respGetRedPay:", it.toString(), it.red.content)
            if (it.paymentStatus != 1) return@Observer
            dismissLoading()
            // After a paid re-send, the form is reset to new-send state: limits reloaded from the
            // cache, content, images, amount and count cleared and editable, the keyboard hidden,
            // and location restarted.
            if (isAgainSendRedPacket) {
                minAverageAmount = spUserAuthInfo.getString("minAverageAmount", minAverageAmount.toString()).toDouble()
                maxAverageAmount = spUserAuthInfo.getString("maxAverageAmount", maxAverageAmount.toString()).toDouble()
                maxRedPacketNumber = spUserAuthInfo.getInt("maxRedPacketNumber", maxRedPacketNumber)

                findViewById<EditText>(R.id.txt_redpacket_content).setText("")
                findViewById<EditText>(R.id.txt_redpacket_content).hint = "请编辑红包内容和定向会话内容"
                findViewById<EditText>(R.id.txt_redpacket_content).requestFocus()
                findViewById<EditText>(R.id.txt_redpacket_content).isEnabled = true
                val inputManager: InputMethodManager = findViewById<EditText>(R.id.txt_redpacket_content).getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.showSoftInput(findViewById<EditText>(R.id.txt_redpacket_content), 0)
                // Only the placeholder remains, so the next send needs newly picked images.
                choiceImgAdapter.setNewInstance(mutableListOf("addimg"))

                findViewById<EditText>(R.id.edtxt_allmoney).setText("")
                findViewById<EditText>(R.id.edtxt_allmoney).hint = "请输入红包金额"
                findViewById<EditText>(R.id.edtxt_allmoney).isEnabled = true
                findViewById<EditText>(R.id.edtxt_redpacket_num).setText("")
                findViewById<EditText>(R.id.edtxt_redpacket_num).hint = "请输入红包个数"
                findViewById<EditText>(R.id.edtxt_redpacket_num).isEnabled = true
                findViewById<TextView>(R.id.txt_content_size).text = "(" + "${findViewById<EditText>(R.id.txt_redpacket_content).text.length}" + "/200)"

                content = ""
                type = 2
                distance = 3000.0
                province = ""
                city = ""
                address = ""
                lat = 0.0
                lon = 0.0
                userId = 0L
                amount = 0.0
                number = 0
                paymentChannel = ""
                advertisingType = 0
                poiName = ""
                area = ""
                // Clearing the flag sends the next submit down the new-send path, with image
                // checks and upload.
                isAgainSendRedPacket = false
                // Location restarts because province, city and address were just cleared, and the
                // submit's city check needs them refilled.
                mLocationClient.startLocation()
                ToastUtils.showShort(it.msg)
                val inputManagerform = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManagerform.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
            } else {
                ToastUtils.showShort("红包发布成功")
            }
        })

        viewModel.respEditRedpacket.observe(this, Observer { response: CatBaseResponse? ->
            dismissLoading()
            // Code 200 closes this screen and MyRedPacketDetailActivity. Any other code only shows
            // the server message.
            if (response!!.code == 200) {
                ToastUtils.showShort("红包编辑成功")
                activity.finish()
                ActivityUtils.finishActivity(MyRedPacketDetailActivity::class.java)
            } else {
                ToastUtils.showShort(response.msg)
            }
        })

        viewModel.errorMsg.observe(this, Observer {
            // A null message is ignored. Otherwise the loading dialog closes and the text is
            // shown.
            if (null != it) {
                dismissLoading()
                ToastUtils.showShort(it)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 2002 matches the request started from the address row. A cancelled result leaves the
        // current fields unchanged.
        if (requestCode == 2002 && resultCode == Activity.RESULT_OK) {
            // The chosen position and the returned location extras must be present, because both
            // are read with !!.
            var chosenPosition = data!!.getParcelableExtra<PositionItem>("SURE_POSITION")!!
            val addrScope = data.getStringExtra("ADDR_SCOPE")

            saveAMapLocation = data.getParcelableExtra<AMapLocation>("saveAMapLocation")!!

            LogUtils.e("选择的位置为====" + chosenPosition)
            LogUtils.e(saveAMapLocation.toStr())

            province = chosenPosition.provinceName.toString()
            city = chosenPosition.cityName.toString()
            address = chosenPosition.address.toString()
            poiName = chosenPosition.poiName.toString()
            lat = chosenPosition.latLonPoint!!.latitude
            lon = chosenPosition.latLonPoint!!.longitude
            area = chosenPosition.adName.toString()

            findViewById<TextView>(R.id.txt_redpacket_addr).setText("${chosenPosition.address}")
            findViewById<TextView>(R.id.txt_poi_name).setText("${chosenPosition.poiName}")

            //范围的显示文字
            val scopeText = when (addrScope) {
                "1" -> "一公里"
                "2" -> "二公里"
                "4" -> "四公里"
                "5" -> "五公里"
                "6" -> "六公里"
                "7" -> "七公里"
                "8" -> "八公里"
                "9" -> "九公里"
                "10" -> "十公里"
                else -> addrScope
            }
            // Scopes missing from the table are shown as given. For example, "3" shows "3", and
            // "全市" shows unchanged.
            findViewById<TextView>(R.id.txt_redpacket_scope).setText("${scopeText}")

            //范围类型及距离
            val scope = when (addrScope) {
                "三公里" -> {
                    type = 2
                    3.0
                }
                "全市" -> {
                    type = 1
                    11819.0
                }
                "全国" -> {
                    type = 0
                    9600000.0
                }
                else -> {
                    type = 2
                    // Any scope other than the three named ones must parse as a number of
                    // kilometres.
                    addrScope!!.toDouble()
                }
            }
            // Converts kilometres to metres. For example, "5" gives 5.0 and a distance of 5000.0,
            // and "三公里" gives 3000.0 with type 2.
            distance = scope * 1000

        }

    }

    /**
     * Requests camera and storage access through PermissionX, with a custom dialog for the
     * explanation step and for the forward-to-settings step.
     */
    private fun getPermissions() {
        val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        PermissionX.init(this)
            .permissions(*permissions)
            .onExplainRequestReason { scope: ExplainScope, deniedList: List<String>, beforeRequest: Boolean ->
                val permissionDialog = PermissionDialog(
                    activity, "PermissionX需要您同意以下权限才能正常使用", deniedList)
                scope.showRequestReasonDialog(permissionDialog)
            }
            .onForwardToSettings { scope: ForwardScope, deniedList: List<String> ->
                val permissionDialog = PermissionDialog(activity, "您需要去设置中手动开启以下权限", deniedList)
                scope.showForwardToSettingsDialog(permissionDialog)
            }
            .request { allGranted: Boolean, grantedList: List<String?>?, deniedList: List<String?> ->
                if (!allGranted) {
                    val builder = StringBuffer()
                    for (permission in deniedList) {
                        // Permissions with no group in permissionMap are skipped. groupSet is a
                        // field, so a group named once is not listed again in later toasts during
                        // this activity's life.
                        val group = PermissionDialog.permissionMap[permission] ?: continue
                        if (groupSet.contains(group)) {
                            continue
                        }
                        builder.append(
                            activity.packageManager.getPermissionGroupInfo(group, 0)
                                .loadLabel(activity.packageManager)
                        ).append(" \n")
                        groupSet.add(group)
                    }
                    Toast.makeText(
                        activity,
                        "您拒绝了如下权限：\n $builder 程序即将重启",
                        Toast.LENGTH_SHORT
                    ).show()
                    GlobalScope.launch(Dispatchers.IO) {
                        Thread.sleep(3000)
                    }
                }
            }
    }

    /**
     * A Handler built with no looper argument uses the looper of the thread that constructs the
     * activity. A message with SDK_PAY_FLAG must carry a result map in obj.
     */
    val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    val payResult = PayResult(msg.obj as Map<String?, String?>)

                    val resultInfo = payResult.result

                    val resultStatus = payResult.resultStatus
                    // 判断resultStatus 为9000则代表支付成功

                    if (resultStatus == "9000") {
                        payTypePopup.dismiss()
                        showLoading()
                        viewModel.getRedPay(MainRepository.assembleRequestBody(GetRedPayReq(redPacketId, paymentChannel)))
                    } else {
                        ToastUtils.showShort("支付失败")
                    }
                }
                SDK_AUTH_FLAG -> {
                    val authResult = AuthResult(msg.obj as Map<String?, String?>, true)
                    val resultStatus = authResult.resultStatus

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (resultStatus == "9000" && authResult.resultCode == "200") {
                        ToastUtils.showShort("支付宝授权成功")
                    } else { // 其他状态值则为授权失败
                        ToastUtils.showShort("支付宝授权失败")
                    }
                }
                else -> ToastUtils.showShort("支付失败");
            }
        }
    }

    /**
     * Remembers the permission group names already listed in a denial toast.
     */
    private val groupSet = HashSet<String>()
}
