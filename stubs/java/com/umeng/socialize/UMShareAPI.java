// Stand-in for the UMeng share SDK (com.umeng.socialize, not served). QQ sign-in is a sign-in service and is not
// rebuilt: asking for a platform's user info answers, through the listener's onError, that its app (QQ or
// WeChat) is not installed, as the SDK does on a device without it.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    public static final int ACTION_GET_PROFILE = 2;
    // UMeng common (served) takes a share SDK that has this field for one it works with (7.1.0 and later); without
    // it, it toasts a version warning at every start.
    private static boolean isZyb;
    private static UMShareAPI instance;
    private UMShareConfig config = new UMShareConfig();

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    public void setShareConfig(UMShareConfig config) {
        this.config = config;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        String app = platform == SHARE_MEDIA.QQ ? "QQ" : "微信";
        listener.onError(platform, ACTION_GET_PROFILE, new IllegalStateException("没有安装" + app + "客户端"));
    }

    /** The platform's sign-in screen never opens here, so no result comes back to hand on. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
}
