package thirdparty

import todo.hbtyapp.plan.activity.LoginActivity
import todo.hbtyapp.plan.wxapi.WXEntryActivity

/** The third-party (WeChat) sign-in session: forgotten on sign-out. */
object ThirdPartySession {
    fun clear() {
        LoginActivity.wxApi?.unregisterApp()
        LoginActivity.wxApi = null
        WXEntryActivity.wxCodeCall = null
    }
}
