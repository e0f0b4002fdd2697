// Stand-in for the Naver login SDK's callback (see NaverIdLoginSDK).
package com.navercorp.nid.oauth;

public interface OAuthLoginCallback {
    void onSuccess();

    void onFailure(int httpStatus, String message);

    void onError(int errorCode, String message);
}
