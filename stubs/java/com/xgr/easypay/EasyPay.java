// Stand-in for the EasyPay billing SDK (com.xgr.easypay, not served). Billing is not rebuilt here: pay hands
// the order to the channel's stand-in (WXPay), which always answers unpaid through the caller's callback.
package com.xgr.easypay;

import android.app.Activity;
import com.xgr.easypay.callback.IPayCallback;

public final class EasyPay {
    private EasyPay() {}

    /** A payment channel. */
    public interface Strategy<T> {
        void pay(Activity activity, T payInfo, IPayCallback callback);
    }

    public static <T> void pay(Strategy<T> strategy, Activity activity, T payInfo, IPayCallback callback) {
        strategy.pay(activity, payInfo, callback);
    }
}
