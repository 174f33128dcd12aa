// Part of the stand-in for the EasyPay billing SDK (com.xgr.easypay, not served): the resource ids the app's
// layouts and bindings read from it, which are the app's own ids.
package com.xgr.easypay;

public final class R {
    public static final class id {
        public static final int icon = todo.hbtyapp.plan.R.id.icon;
        public static final int text = todo.hbtyapp.plan.R.id.text;
        public static final int title = todo.hbtyapp.plan.R.id.title;
    }
}
