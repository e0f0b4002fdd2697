// Stand-in for the Naver login SDK's error codes (see NaverIdLoginSDK).
package com.navercorp.nid.oauth;

public enum NidOAuthErrorCode {
    NONE(""),
    CLIENT_ERROR_NOT_INITIALIZED("not_initialized"),
    CLIENT_USER_CANCEL("user_cancel");

    private final String code;

    NidOAuthErrorCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
