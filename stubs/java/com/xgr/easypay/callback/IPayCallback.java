// Part of the stand-in for the EasyPay billing SDK (com.xgr.easypay, not served): the payment's outcome.
package com.xgr.easypay.callback;

public interface IPayCallback {
    void success();

    void failed(int errCode, String errMsg);

    void cancel();
}
