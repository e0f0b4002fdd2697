// Stand-in for the Samsung IAP SDK (see IapHelper): a call's error; code 0 is success.
package com.samsung.android.sdk.iap.lib.vo;

public class ErrorVo {
    private final int errorCode;
    private final String errorString;

    public ErrorVo(int errorCode, String errorString) {
        this.errorCode = errorCode;
        this.errorString = errorString;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorString() {
        return errorString;
    }

    @Override
    public String toString() {
        return "ErrorVo{" + errorCode + ", " + errorString + "}";
    }
}
