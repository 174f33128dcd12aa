// Stand-in for EasyPay's WeChat pay channel (com.xgr.wechatpay, not served). Billing is not rebuilt: it asks
// the WeChat open SDK whether WeChat is there and answers unpaid through the callback either way.
package com.xgr.wechatpay.wxpay;

import android.app.Activity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xgr.easypay.EasyPay;
import com.xgr.easypay.callback.IPayCallback;

public class WXPay implements EasyPay.Strategy<WXPayInfoImpli> {
    public static final int CODE_NOT_INSTALLED = -1;
    public static final int CODE_UNAVAILABLE = -2;

    private static WXPay instance = new WXPay();

    protected WXPay() {}

    public static WXPay getInstance() {
        return instance;
    }

    @Override
    public void pay(Activity activity, WXPayInfoImpli payInfo, IPayCallback callback) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), payInfo.appid);
        if (!api.isWXAppInstalled()) {
            callback.failed(CODE_NOT_INSTALLED, "未安装微信");
        } else {
            callback.failed(CODE_UNAVAILABLE, "微信支付不可用");
        }
    }
}
