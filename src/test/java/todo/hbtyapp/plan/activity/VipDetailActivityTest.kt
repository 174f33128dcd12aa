package todo.hbtyapp.plan.activity

import android.app.Activity
import android.os.Looper
import com.xgr.easypay.callback.IPayCallback
import com.xgr.wechatpay.wxpay.WXPay
import com.xgr.wechatpay.wxpay.WXPayInfoImpli
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import promo.dialog.SurePaymentDialog
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.activity.widget.rxbus.MsgEvent
import todo.hbtyapp.plan.activity.widget.rxbus.RxBus
import todo.hbtyapp.plan.network.TodolistNetwork
import testsupport.idleUntil
import testsupport.StubServer
import org.junit.Rule

/** The VIP page against the stub server: the order is placed there, the payment stand-in answers unpaid. */
@RunWith(RobolectricTestRunner::class)
class VipDetailActivityTest {
    @get:Rule val stub = StubServer()

    private fun openSignedIn(): VipDetailActivity {
        // Network setup must run before login, because the login call uses the configured client.
        TodolistNetwork.setup(RuntimeEnvironment.getApplication(), false, false)
        AppHolder.userInfo = runBlocking { TodolistNetwork.login("qq", PHONE, "", 1, "", "", "imei", "", PHONE, null) }
        return Robolectric.buildActivity(VipDetailActivity::class.java).setup().get()
    }

    private fun payTicked(page: VipDetailActivity) {
        // Ticking ivAgree first lets the pay tap place the order. Without it, the pay tap shows
        // SurePaymentDialog instead, as the first test checks.
        page.binding.payLayout.ivAgree.performClick()
        page.binding.payLayout.btnPay.performClick()
        // The wait ends on either outcome, because both the success and the failure toast begin
        // with 支付.
        idleUntil { ShadowToast.getTextOfLatestToast()?.startsWith("支付") == true }
    }

    @Test fun payWithoutAgreementAsksForItFirst() {
        val page = openSignedIn()
        page.binding.payLayout.btnPay.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = page.supportFragmentManager.fragments.filterIsInstance<SurePaymentDialog>().single()
        assertTrue(dialog.dialog!!.isShowing)
        // The tag stays uncheck, so showing the confirm dialog does not tick the agreement by
        // itself.
        assertEquals("uncheck", page.binding.payLayout.ivAgree.tag)
    }

    @Test fun orderGoesToServerAndPaymentEndsUnpaid() {
        val page = openSignedIn()
        payTicked(page)
        // The toast joins 支付失败, the library's not-installed code and a message. The user stays
        // non-VIP and the page stays open, so the user can try again.
        assertEquals("支付失败${WXPay.CODE_NOT_INSTALLED}未安装微信", ShadowToast.getTextOfLatestToast())
        assertFalse(AppHolder.isVip)
        assertFalse(page.isFinishing)
    }

    @Test fun paidAnswerMakesUserVipAndClosesPage() {
        // instance is a private static field, so get(null) and set(null, …) act on the class
        // rather than on an object.
        val field = WXPay::class.java.getDeclaredField("instance").apply { isAccessible = true }
        val unpaid = field.get(null)
        field.set(null, PayingWXPay()) // test code alone pays
        try {
            // Subscribing before the page opens captures every MsgEvent posted during payment.
            // Exactly one, open_vip, is expected.
            val events = RxBus.getInstance().toObservable(MsgEvent::class.java).test()
            val page = openSignedIn()
            payTicked(page)
            assertEquals("支付成功", ShadowToast.getTextOfLatestToast())
            assertTrue(AppHolder.isVip)
            assertEquals("open_vip", events.values().single().msg)
            assertTrue(page.isFinishing)
        } finally {
            field.set(null, unpaid)
        }
    }

    @Test fun agreementLinkOpensWebPage() {
        val page = openSignedIn()
        page.binding.payLayout.tvAgreement.performClick()
        val next = shadowOf(page).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, next.component!!.className)
        // The agreement address is compared exactly, including its path.
        assertEquals("https://docs.example/doc/vip-agreement", next.getStringExtra(WebViewActivity.URL_KEY))
    }

    /**
     * pay is overridden to call success right away, with no app switch, so the page's success path
     * runs inside the pay click.
     */
    private class PayingWXPay : WXPay() {
        override fun pay(activity: Activity, payInfo: WXPayInfoImpli, callback: IPayCallback) = callback.success()
    }

    private companion object {
        const val PHONE = "13800138000"
    }
}
