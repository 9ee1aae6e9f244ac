/*
 * Exercises the wallet against the backend's state: a withdrawal with its fee, refusals, paged
 * balance and withdrawal records, and a withdrawal's detail opened from a row or a push. Earlier
 * withdrawals are written straight into backend.state by the withdrawals helper.
 */
package com.velnetia.cat

import androidx.recyclerview.widget.RecyclerView
import backend.Apply
import backend.now
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.velnetia.cat.activity.person.MoneyWithdrawalDetailActivity
import com.velnetia.cat.activity.person.MyMoneyActivity
import com.velnetia.cat.activity.person.VerifiedNameActivity
import com.velnetia.cat.adapter.person.MyMoneyAdapter
import com.velnetia.cat.popup.AliPayNotCertifiedPopup
import com.velnetia.cat.popup.WithdrawalConfirmPopup
import com.velnetia.cat.popup.WithdrawalSuccPopup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.Device

/** Wallet: withdrawal, balance and withdrawal records, one withdrawal's detail (issue 13). */
@RunWith(RobolectricTestRunner::class)
class WalletTest {

    /** [n] pending withdrawals of 0.50 (fee 0.30) that user 1 made earlier; the last one's id. */
    private fun Device.withdrawals(n: Int): Long {
        val s = backend.state
        return (1..n).map {
            // Each apply gets a matching detail of type 3 that carries its id, and the records tab
            // counts type 3 as withdrawals.
            Apply(s.nextId(), 1, 0.5, 0.3, "alipay", 0, now()).also { a -> s.applies += a; s.addDetail(s.user(1)!!, 3, 0.5, "余额提现", a.id) }
        }.last().id
    }

    @Test
    fun `a withdrawal within the balance shows its fee and net amount, then lowers the balance`() {
        val d = home(1)
        // withdrawn is set, so this is not the free first withdrawal and the fee applies.
        d.backend.state.user(1)!!.apply { balance = 100.0; withdrawn = true }
        d.tap("btn_withdrawal")
        assertTrue("¥ 100.00" in d.texts() && "2.提现手续费为3.0 %，最低0.3元，首次提现免费。" in d.texts())
        d.tap("rb_withdrawal_money_20").tap("btn_now_withdrawal")
        // 20 at 3.0 % is a 0.60 fee, above the 0.3 minimum, so the popup shows 19.4 net.
        assertTrue(d.popups().any { it is WithdrawalConfirmPopup } && d.texts().containsAll(listOf("¥ 19.4", "（扣除手续费 3.0 %）")))
        d.tap("btn_confirm_withdrawal")
        assertTrue(d.until { popups().any { it is WithdrawalSuccPopup } })
        assertEquals(80.0, d.backend.state.user(1)!!.balance, 1e-9)
        assertTrue(d.until { "¥ 80.00" in texts() })
        // The full 20 leaves the balance, 100 down to 80, while the apply records the 0.6 fee.
        assertEquals(0.6, d.backend.state.applies.last().fee, 1e-9)
    }

    @Test
    fun `an amount over the balance and an unverified user are refused`() {
        // User 1's seeded balance, 12.5 on the personal page, is below 20.
        val d = home(1).tap("btn_withdrawal").tap("rb_withdrawal_money_20").tap("btn_now_withdrawal")
        assertTrue(d.toasts().any { it.contains("余额不足，请选择较小的提现金额") })
        val e = home(5).tap("btn_withdrawal").tap("btn_now_withdrawal")
        assertTrue(e.popups().any { it is AliPayNotCertifiedPopup })
        assertTrue(e.tap("btn_alipay_certified").until { current is VerifiedNameActivity })
        // The refusal leaves user 5's balance untouched.
        assertEquals(6.0, e.backend.state.user(5)!!.balance, 1e-9)
    }

    @Test
    fun `the records pages load more without repeating rows`() {
        val d = home(1)
        d.withdrawals(30)
        d.tap("btn_withdrawal").tap("txt_right")
        assertTrue(d.current is MyMoneyActivity)
        for ((list, refresh, tab) in listOf(Triple("rc_money_details", "money_refreshLayout", "txt_tab_money_details"), Triple("rc_withdrawal_details", "withdrawal_refreshLayout", "txt_tab_withdrawal_details"))) {
            d.tap(tab)
            val rows = { ((d.view(list) as RecyclerView).adapter as MyMoneyAdapter).data }
            assertEquals(20, rows().size)
            // a load-more the server fails: the next one asks for that page again
            d.backend.failing += "UserAssets/GetBalanceDetails"
            (d.view(refresh) as SmartRefreshLayout).autoLoadMore(); d.settle(1500)
            // With the failure cleared, three more load-mores must reach the end of the list. A
            // page skipped after the failure would show up as missing rows, and a repeated page as
            // duplicates.
            d.backend.failing.clear()
            repeat(3) { (d.view(refresh) as SmartRefreshLayout).autoLoadMore(); d.settle(1500) }
            val ids = rows().map { it.id }
            // The money tab lists all of user 1's details, while the withdrawal tab lists only
            // those of type 3.
            assertEquals(d.backend.state.details.count { it.userId == 1L && (list == "rc_money_details" || it.type == 3) }, ids.size)
            assertEquals(ids.size, ids.toSet().size)
        }
    }

    @Test
    fun `a withdrawal row opens its detail`() {
        val d = home(1)
        d.withdrawals(1)
        d.tap("btn_withdrawal").tap("txt_right").tap("txt_tab_withdrawal_details").tap("cl_my_money_item")
        assertTrue(d.current is MoneyWithdrawalDetailActivity)
        // The detail shows the 0.50 amount, the 0.30 fee and the 0.20 net, still pending and not
        // yet transferred.
        assertTrue(d.texts().containsAll(listOf("处理中", "未转账", "0.50", "支付宝", "0.20元", "0.30元")))
    }

    @Test
    fun `a push of type 2 opens that withdrawal's detail`() {
        val d = home(1)
        val id = d.withdrawals(1)
        // Status 1 marks the withdrawal done, and the detail page shows this once it has loaded.
        d.backend.state.applies.last().status = 1
        // readpack_type 2 together with the apply's id routes the tapped notification to that
        // withdrawal.
        d.push("""{"readpack_type":"2","readpack_id":"$id"}""")
        assertTrue(d.current is MoneyWithdrawalDetailActivity)
        assertTrue(d.until { texts().containsAll(listOf("提现成功", "转账成功")) })
    }
}
