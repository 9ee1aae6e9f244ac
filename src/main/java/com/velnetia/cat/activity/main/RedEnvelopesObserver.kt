/*
 * Turns each GetRedEnvelopesResp it receives into the state of a red-packet detail screen. The
 * status picks the header text, icon and which panels show. Then the amounts, pay countdown, ad
 * text and images, range label, times and receiver avatars are written into the activity's views.
 * The observer keeps no state of its own: it writes results into fields of
 * MyRedPacketDetailActivity (amount, number, advertisingId, adContent, adtype, linkUrl, rangeType,
 * newRedPacketInfo) and calls its startPayCountDownTimer, dismissLoading and
 * redPacketADImgAdapter. Every view is looked up by id on each call, so the activity's layout
 * holding these ids must already be set.
 */
package com.velnetia.cat.activity.main

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.TimeUtils
import com.velnetia.cat.R
import com.velnetia.cat.adapter.main.RedPacketUserImgAdapter
import com.velnetia.cat.model.bean.resp.GetRedEnvelopesResp
import com.velnetia.cat.model.bean.resp.ReceiveRedEnvelopesListResp

/**
 * Holds only the activity reference, so one instance can be observed repeatedly; each emission
 * rewrites the screen from the new response alone.
 */
class RedEnvelopesObserver(
    private val activity: MyRedPacketDetailActivity
) : Observer<GetRedEnvelopesResp> {
    /**
     * Each status branch from 0 to 7 sets the header text and icon and all ten toggled views, so
     * no panel left visible by an earlier emission survives a status change. A status outside 0..7
     * matches no branch: the header and visibilities keep their previous values, while everything
     * after the when block still runs.
     */
    override fun onChanged(resp: GetRedEnvelopesResp) {
        when (resp.status) {
            // Status 0 is the only branch that shows the countdown text and the wait-for-payment
            // panel; every receive-related view stays hidden.
            0 -> {
                activity.findViewById<TextView>(R.id.txt_audit_result).text = "等待支付"
                activity.findViewById<ImageView>(R.id.img_audit_result)
                    .setImageResource(R.mipmap.ic_wait_defray)
                activity.findViewById<TextView>(R.id.txt_defray_countdown).visibility = View.VISIBLE
                activity.findViewById<ConstraintLayout>(R.id.cl_return_redpacket_info).visibility =
                    View.GONE
                activity.findViewById<ConstraintLayout>(R.id.cl_get_browse_num).visibility =
                    View.GONE
                activity.findViewById<TextView>(R.id.txt_audit_fail_reason).visibility = View.GONE
                activity.findViewById<TextView>(R.id.txt_receive_ing).visibility = View.GONE
                activity.findViewById<RecyclerView>(R.id.rc_receive_user).visibility = View.GONE
                activity.findViewById<Button>(R.id.btn_again_send_redpacket).visibility = View.GONE

                activity.findViewById<ConstraintLayout>(R.id.cl_wait_defray).visibility =
                    View.VISIBLE
                activity.findViewById<ConstraintLayout>(R.id.cl_retract_edit).visibility = View.GONE
                activity.findViewById<ConstraintLayout>(R.id.cl_lose_time).visibility = View.GONE
            }
            // Status 1 hides all ten toggled views and reuses the wait icon, so only the header
            // text tells it apart from status 0.
            1 -> {
                activity.findViewById<TextView>(R.id.txt_audit_result).text = "取消支付"
                activity.findViewById<ImageView>(R.id.img_audit_result)
                    .setImageResource(R.mipmap.ic_wait_defray)

                activity.findViewById<TextView>(R.id.txt_defray_countdown).visibility = View.GONE
                activity.findViewById<ConstraintLayout>(R.id.cl_return_redpacket_info).visibility =
                    View.GONE
                activity.findViewById<ConstraintLayout>(R.id.cl_get_browse_num).visibility =
                    View.GONE
                activity.findViewById<TextView>(R.id.txt_audit_fail_reason).visibility = View.GONE
                activity.findViewById<TextView>(R.id.txt_receive_ing).visibility = View.GONE
                activity.findViewById<RecyclerView>(R.id.rc_receive_user).visibility = View.GONE
                activity.findViewById<Button>(R.id.btn_again_send_redpacket).visibility = View.GONE

                activity.findViewById<ConstraintLayout>(R.id.cl_wait_defray).visibility = View.GONE
                activity.findViewById<ConstraintLayout>(R.id.cl_retract_edit).visibility = View.GONE
                activity.findViewById<ConstraintLayout>(R.id.cl_lose_time).visibility = View.GONE
            }
            // Status 2 shows only the retract/edit panel among the toggled views.
            2 -> {
                activity.findViewById<TextView>(R.id.txt_audit_result).text = "审核中"
                activity.findViewById<ImageView>(R.id.img_audit_result)
                    .setImageResource(R.mipmap.ic_audit_ing)

                activity.findViewById<TextView>(R.id.txt_defray_countdown).visibility = View.GONE
                activity.findViewById<ConstraintLayout>(R.id.cl_return_redpacket_info).visibility =
                    View.GONE
                activity.findViewById<ConstraintLayout>(R.id.cl_get_browse_num).visibility =
                    View.GONE
                activity.findViewById<TextView>(R.id.txt_audit_fail_reason).visibility = View.GONE
                activity.findViewById<TextView>(R.id.txt_receive_ing).visibility = View.GONE
                activity.findViewById<RecyclerView>(R.id.rc_receive_user).visibility = View.GONE
                activity.findViewById<Button>(R.id.btn_again_send_redpacket).visibility = View.GONE

                activity.findViewById<ConstraintLayout>(R.id.cl_wait_defray).visibility = View.GONE
                activity.findViewById<ConstraintLayout>(R.id.cl_retract_edit).visibility =
                    View.VISIBLE
                activity.findViewById<ConstraintLayout>(R.id.cl_lose_time).visibility = View.GONE
            }
            // Status 3 shows the receive count, receiver grid, browse-count panel and resend
            // button, and it is the only branch that shows cl_lose_time.
            3 -> {
                activity.findViewById<TextView>(R.id.txt_audit_result).text = "领取中"
                activity.findViewById<ImageView>(R.id.img_audit_result)
                    .setImageResource(R.mipmap.ic_get_ing)

                activity.findViewById<TextView>(R.id.txt_defray_countdown).visibility = View.GONE
                activity.findViewById<ConstraintLayout>(R.id.cl_return_redpacket_info).visibility =
                    View.GONE
                activity.findViewById<ConstraintLayout>(R.id.cl_get_browse_num).visibility =
                    View.VISIBLE
                activity.findViewById<TextView>(R.id.txt_audit_fail_reason).visibility = View.GONE
                activity.findViewById<TextView>(R.id.txt_receive_ing).visibility = View.VISIBLE
                activity.findViewById<RecyclerView>(R.id.rc_receive_user).visibility = View.VISIBLE
                activity.findViewById<Button>(R.id.btn_again_send_redpacket).visibility = View.VISIBLE

                activity.findViewById<ConstraintLayout>(R.id.cl_wait_defray).visibility = View.GONE
                activity.findViewById<ConstraintLayout>(R.id.cl_retract_edit).visibility = View.GONE
                activity.findViewById<ConstraintLayout>(R.id.cl_lose_time).visibility = View.VISIBLE
            }
            // Status 4 matches status 3 except that cl_lose_time is hidden.
            4 -> {
                activity.findViewById<TextView>(R.id.txt_audit_result).text = "领取完成"
                activity.findViewById<ImageView>(R.id.img_audit_result)
                    .setImageResource(R.mipmap.ic_get_complete)

                activity.findViewById<TextView>(R.id.txt_defray_countdown).visibility = View.GONE
                activity.findViewById<ConstraintLayout>(R.id.cl_return_redpacket_info).visibility =
                    View.GONE
                activity.findViewById<ConstraintLayout>(R.id.cl_get_browse_num).visibility =
                    View.VISIBLE
                activity.findViewById<TextView>(R.id.txt_audit_fail_reason).visibility = View.GONE
                activity.findViewById<TextView>(R.id.txt_receive_ing).visibility = View.VISIBLE
                activity.findViewById<RecyclerView>(R.id.rc_receive_user).visibility = View.VISIBLE
                activity.findViewById<Button>(R.id.btn_again_send_redpacket).visibility = View.VISIBLE

                activity.findViewById<ConstraintLayout>(R.id.cl_wait_defray).visibility = View.GONE
                activity.findViewById<ConstraintLayout>(R.id.cl_retract_edit).visibility = View.GONE
                activity.findViewById<ConstraintLayout>(R.id.cl_lose_time).visibility = View.GONE
            }
            // Status 5 shares the icon of status 4 and shows the same receive views.
            5 -> {
                activity.findViewById<TextView>(R.id.txt_audit_result).text = "已过期"
                activity.findViewById<ImageView>(R.id.img_audit_result)
                    .setImageResource(R.mipmap.ic_get_complete)

                activity.findViewById<TextView>(R.id.txt_defray_countdown).visibility = View.GONE
                // Only status 5 shows the returned-envelope panel, which is filled further down
                // from the envelopes left and lastAmount.
                activity.findViewById<ConstraintLayout>(R.id.cl_return_redpacket_info).visibility =
                    View.VISIBLE
                activity.findViewById<ConstraintLayout>(R.id.cl_get_browse_num).visibility =
                    View.VISIBLE
                activity.findViewById<TextView>(R.id.txt_audit_fail_reason).visibility = View.GONE
                activity.findViewById<TextView>(R.id.txt_receive_ing).visibility = View.VISIBLE
                activity.findViewById<RecyclerView>(R.id.rc_receive_user).visibility = View.VISIBLE
                activity.findViewById<Button>(R.id.btn_again_send_redpacket).visibility = View.VISIBLE

                activity.findViewById<ConstraintLayout>(R.id.cl_wait_defray).visibility = View.GONE
                activity.findViewById<ConstraintLayout>(R.id.cl_retract_edit).visibility = View.GONE
                activity.findViewById<ConstraintLayout>(R.id.cl_lose_time).visibility = View.GONE
            }
            // Status 6 is the only branch that shows and fills the failure-reason text, built from
            // a fixed prefix plus advertisement.faileReason.
            6 -> {
                activity.findViewById<TextView>(R.id.txt_audit_result).text = "审核失败"
                activity.findViewById<ImageView>(R.id.img_audit_result)
                    .setImageResource(R.mipmap.ic_audit_fail)

                activity.findViewById<TextView>(R.id.txt_defray_countdown).visibility = View.GONE
                activity.findViewById<ConstraintLayout>(R.id.cl_return_redpacket_info).visibility =
                    View.GONE
                activity.findViewById<ConstraintLayout>(R.id.cl_get_browse_num).visibility =
                    View.GONE
                activity.findViewById<TextView>(R.id.txt_audit_fail_reason).visibility =
                    View.VISIBLE
                activity.findViewById<TextView>(R.id.txt_audit_fail_reason).text =
                    "失败原因：" + resp.advertisement.faileReason
                activity.findViewById<TextView>(R.id.txt_receive_ing).visibility = View.GONE
                activity.findViewById<RecyclerView>(R.id.rc_receive_user).visibility = View.GONE
                activity.findViewById<Button>(R.id.btn_again_send_redpacket).visibility = View.GONE

                activity.findViewById<ConstraintLayout>(R.id.cl_wait_defray).visibility = View.GONE
                activity.findViewById<ConstraintLayout>(R.id.cl_retract_edit).visibility = View.GONE
                activity.findViewById<ConstraintLayout>(R.id.cl_lose_time).visibility = View.GONE
            }
            // Status 7 hides all ten toggled views, like status 1, and differs from it only in the
            // header text.
            7 -> {
                activity.findViewById<TextView>(R.id.txt_audit_result).text = "已撤回"
                activity.findViewById<ImageView>(R.id.img_audit_result)
                    .setImageResource(R.mipmap.ic_wait_defray)

                activity.findViewById<TextView>(R.id.txt_defray_countdown).visibility = View.GONE
                activity.findViewById<ConstraintLayout>(R.id.cl_return_redpacket_info).visibility =
                    View.GONE
                activity.findViewById<ConstraintLayout>(R.id.cl_get_browse_num).visibility =
                    View.GONE
                activity.findViewById<TextView>(R.id.txt_audit_fail_reason).visibility = View.GONE
                activity.findViewById<TextView>(R.id.txt_receive_ing).visibility = View.GONE
                activity.findViewById<RecyclerView>(R.id.rc_receive_user).visibility = View.GONE
                activity.findViewById<Button>(R.id.btn_again_send_redpacket).visibility = View.GONE

                activity.findViewById<ConstraintLayout>(R.id.cl_wait_defray).visibility = View.GONE
                activity.findViewById<ConstraintLayout>(R.id.cl_retract_edit).visibility = View.GONE
                activity.findViewById<ConstraintLayout>(R.id.cl_lose_time).visibility = View.GONE
            }
        }
        //  恢复金额，数量，倒计时等
        activity.amount = resp.amount
        // activity.amount, set on the line above, is read back both for the money text and for the
        // Red record at the end, so the two always agree.
        activity.number = resp.number
        // String.format uses the default locale, so the decimal separator follows the device; 12.5
        // becomes "12.50" with a dot separator.
        activity.findViewById<TextView>(R.id.txt_redpacket_money).text =
            String.format("%.2f", activity.amount)
        activity.findViewById<TextView>(R.id.txt_redpacket_num).text = resp.number.toString()
        //  支付剩余时间（毫秒），发布后15分钟内有效
        val payCountDownMillis =
            resp.addTime * 1000 + 900000 - TimeUtils.getNowMills()
        // The pay window is addTime (in seconds, hence × 1000) plus 900000 ms, i.e. 15 minutes.
        // The timer starts only for a packet waiting for payment (status 0) while that deadline is
        // still ahead; otherwise nothing starts, and the countdown text keeps whatever it held.
        // Example: addTime 1000 gives a deadline of 1,900,000 ms; at now = 1,300,500 the remainder
        // is 599,500 ms.
        if (resp.status == 0 && payCountDownMillis > 0) {
            // Integer division floors the remaining milliseconds to whole seconds; 599,500 ms
            // becomes 599 s.
            val countdownSecond = payCountDownMillis / 1000
            val hours = countdownSecond / 3600
            // Continuing the example, 599 s gives minutes 599 / 60 % 60 = 9 and seconds 599 % 60 =
            // 59.
            val minutes = countdownSecond / 60 % 60
            val seconds = countdownSecond % 60
            // Only minutes and seconds are passed to the activity's timer.
            activity.startPayCountDownTimer(minutes, seconds)
        }
        //  剩余领取个数
        activity.findViewById<TextView>(R.id.txt_get_num).text = resp.receiveCount.toString()
        //  退取个数和金额
        activity.findViewById<TextView>(R.id.txt_return_redpacket_num).text =
            (resp.number - resp.receivNumber).toString()
        // The count on the preceding line is issued minus received, for example 10 issued and 7
        // received gives 3 returned. The money comes straight from lastAmount with two decimals.
        activity.findViewById<TextView>(R.id.txt_return_redpacket_money).text =
            String.format("%.2f", resp.lastAmount)
        //  广告内容
        val advertisement = resp.advertisement
        // The advertisement fields are copied into the activity so other activity code and the Red
        // record below read the same values the screen shows.
        activity.advertisingId = advertisement.id
        activity.adContent = advertisement.content
        activity.adtype = advertisement.type
        // adContent is read back from the activity field assigned two lines earlier.
        activity.findViewById<TextView>(R.id.txt_ad_content).text = activity.adContent
        activity.linkUrl = advertisement.linkUrl
        // linkUrl is read as an array-like string. Brackets and double quotes are stripped, then
        // the text is split on commas; for example ["a","b"] becomes a,b and then the list [a, b].
        // Spaces after commas are kept in the ids.
        val imgOSSIdList = activity.linkUrl.replace("[", "")
            .replace("]", "")
            .replace("\"", "")
            .split(",") as MutableList<String>
        // setNewInstance replaces the ad-image adapter's whole data set with this list rather than
        // appending to it.
        activity.redPacketADImgAdapter.setNewInstance(imgOSSIdList)
        //  红包范围
        val responseDto = resp.responseDto
        val distance = responseDto.distance
        if (distance != 9600000.0 && distance != 11819.0 && distance != 3.0) {
            responseDto.distance
        }
        // rangeType keeps the raw type, while the label below is derived from type and distance.
        activity.rangeType = responseDto.type
        // The three-kilometre label is the fallback when type is neither 0 nor 1 and distance /
        // 1000 is not exactly one of 1.0 to 10.0. Example: a distance of 5000.0 gives 5.0 and the
        // five-kilometre label; 2500.0 gives 2.5, matches no case and keeps the fallback.
        var adRangeStr = "三公里"
        // Type 0 gives the nationwide label and type 1 the city-wide label; distance is consulted
        // only for other types.
        when (responseDto.type) {
            0 -> adRangeStr = "全国"
            1 -> adRangeStr = "全市"
            else -> when (responseDto.distance / 1000) {
                1.0 -> adRangeStr = "一公里"
                2.0 -> adRangeStr = "二公里"
                3.0 -> adRangeStr = "三公里"
                4.0 -> adRangeStr = "四公里"
                5.0 -> adRangeStr = "五公里"
                6.0 -> adRangeStr = "六公里"
                7.0 -> adRangeStr = "七公里"
                8.0 -> adRangeStr = "八公里"
                9.0 -> adRangeStr = "九公里"
                10.0 -> adRangeStr = "十公里"
            }
        }
        //  其它
        activity.findViewById<TextView>(R.id.txt_ad_time).text = "发布时间:" + TimeUtils.millis2String(
            resp.addTime * 1000,
            TimeUtils.getSafeDateFormat("yyyy.MM.dd HH:mm")
        )
        // addTime and expiredTime are in seconds and are multiplied by 1000 before formatting, the
        // same scaling used for the pay deadline. Both use the pattern yyyy.MM.dd HH:mm.
        activity.findViewById<TextView>(R.id.txt_lose_time).text = TimeUtils.millis2String(
            resp.expiredTime * 1000,
            TimeUtils.getSafeDateFormat("yyyy.MM.dd HH:mm")
        )
        // The range label is written here, after the when block has settled on its final value.
        activity.findViewById<TextView>(R.id.txt_redpacket_range).text = adRangeStr
        activity.findViewById<TextView>(R.id.txt_redpacket_addr).text = responseDto.address.toString()
        activity.findViewById<TextView>(R.id.txt_poi_name).text = responseDto.poiAddress.toString()
        // This shows received over issued, for example 7/10. It overwrites the text of the view
        // whose visibility the status branches toggled.
        activity.findViewById<TextView>(R.id.txt_receive_ing).text =
            "红包领取个数" + resp.receivNumber.toString() + "/" + resp.number.toString()

        // Loading is dismissed once all text is filled; the receiver grid is set up after this
        // point.
        activity.dismissLoading()

        // The receiver avatars are laid out eight per row.
        val layoutManager =
            GridLayoutManager(
                activity.activity,
                8
            )
        activity.findViewById<RecyclerView>(R.id.rc_receive_user).layoutManager = layoutManager
        // A new adapter is made and attached on every emission, so the previous adapter and its
        // click listener are dropped with it.
        val userInfoAdapter = RedPacketUserImgAdapter()
        activity.findViewById<RecyclerView>(R.id.rc_receive_user).adapter = userInfoAdapter
        val userInfoList = resp.userInfo
        // At most needShowUserAvaterSize avatars are shown. A list shorter than that is shown
        // whole; otherwise the first needShowUserAvaterSize entries are taken with subList, which
        // is a view backed by userInfoList.
        val needShowUserList =
            if (userInfoList.size < MyRedPacketDetailActivity.needShowUserAvaterSize) userInfoList else userInfoList.subList(
                0,
                MyRedPacketDetailActivity.needShowUserAvaterSize
            )
        // The grid shows only the capped list, but the click listener is built with the full
        // userInfoList, so the receiver list it opens can hold more users than are shown. After
        // that, the Red record stores the amount, addTime in milliseconds and the ad fields just
        // set on the activity, with fixed values for the other fields.
        userInfoAdapter.setNewInstance(needShowUserList)
        //  查看消费者列表
        userInfoAdapter.setOnItemClickListener(UserItemClickListener(userInfoList, activity))
        //  记录此红包信息
        activity.newRedPacketInfo = ReceiveRedEnvelopesListResp.Red(
            0L,
            activity.amount,
            resp.addTime * 1000,
            activity.adContent,
            activity.linkUrl,
            activity.adtype,
            "",
            0,
            0,
            0,
            activity.advertisingId,
            0,
            false
        )
    }
}
