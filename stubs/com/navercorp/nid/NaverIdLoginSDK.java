// Stand-in for the Naver login SDK: only the members NaverLogin calls. It signs in only when a
// caller has set an account token with setAccount; otherwise authenticate reports a failure.
package com.navercorp.nid;

import android.content.Context;

import com.navercorp.nid.oauth.NidOAuthErrorCode;
import com.navercorp.nid.oauth.OAuthLoginCallback;

public final class NaverIdLoginSDK {
    private static String clientId;
    private static String account;
    private static String accessToken;
    private static NidOAuthErrorCode lastErrorCode = NidOAuthErrorCode.NONE;
    private static String lastErrorDescription;

    private NaverIdLoginSDK() {
    }

    public static void setAccount(String token) {
        account = token;
    }

    public static void initialize(Context context, String id, String secret, String name) {
        clientId = id;
    }

    /**
     * This stub calls back at once with no sign-in screen, where the Naver SDK opens its own login
     * flow.
     */
    public static void authenticate(Context context, OAuthLoginCallback callback) {
        if (clientId == null) {
            fail(NidOAuthErrorCode.CLIENT_ERROR_NOT_INITIALIZED, "initialize was not called");
        } else if (account == null) {
            fail(NidOAuthErrorCode.CLIENT_USER_CANCEL, "no Naver account signed in");
        } else {
            accessToken = account;
            lastErrorCode = NidOAuthErrorCode.NONE;
            lastErrorDescription = null;
            callback.onSuccess();
            return;
        }
        accessToken = null;
        callback.onFailure(-1, lastErrorDescription);
    }

    private static void fail(NidOAuthErrorCode code, String description) {
        lastErrorCode = code;
        lastErrorDescription = description;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static NidOAuthErrorCode getLastErrorCode() {
        return lastErrorCode;
    }

    public static String getLastErrorDescription() {
        return lastErrorDescription;
    }
}
