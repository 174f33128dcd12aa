package todo.hbtyapp.plan.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/** The screen WeChat opens with its answer to a sign-in request; hands the auth answer to [wxCodeCall]. */
class WXEntryActivity : Activity(), IWXAPIEventHandler {
    interface WXCodeCall {
        fun onCode(resp: SendAuth.Resp?)
    }

    companion object {
        /** Who waits for the next auth answer (the sign-in screen or the profile's bind). */
        @JvmStatic var wxCodeCall: WXCodeCall? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handle(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handle(intent)
    }

    private fun handle(intent: Intent) {
        WXAPIFactory.createWXAPI(this, null).handleIntent(intent, this)
        finish()
    }

    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp?) {
        if (resp is SendAuth.Resp) wxCodeCall?.onCode(resp)
    }
}
