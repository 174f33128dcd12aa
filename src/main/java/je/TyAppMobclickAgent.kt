package je

import com.umeng.analytics.MobclickAgent
import todo.hbtyapp.plan.AppHolder

/** UMeng analytics: a sign-in by [provider] ("wechat", "qq") of the signed-in user. */
object TyAppMobclickAgent {
    fun onLogin(provider: String) {
        MobclickAgent.onProfileSignIn(provider, AppHolder.userInfo?.id?.toString() ?: "")
    }
}
