// Stand-in for the Samsung IAP SDK (see IapHelper).
package com.samsung.android.sdk.iap.lib.helper;

public class HelperDefine {
    public enum OperationMode {
        OPERATION_MODE_PRODUCTION, OPERATION_MODE_TEST
    }
}
