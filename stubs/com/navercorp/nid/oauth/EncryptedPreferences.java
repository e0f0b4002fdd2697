// Stand-in for the Naver login SDK's token store (see NaverIdLoginSDK): it only keeps the context.
package com.navercorp.nid.oauth;

import android.content.Context;

public final class EncryptedPreferences {
    private static Context context;

    private EncryptedPreferences() {
    }

    public static void setContext(Context value) {
        context = value.getApplicationContext();
    }
}
