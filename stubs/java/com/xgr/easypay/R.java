/* Stand-in for the EasyPay payment SDK's R class (not served): its ids are the app's own, as in a merged Android build. */
package com.xgr.easypay;

public final class R {
    public static final class id {
        public static final int title = todo.hbtyapp.plan.R.id.title;
    }
}
