/*
 * A Naver login, sent to the server with its access token.
 */
package com.draviza.sdk.naver

import com.draviza.sdk.model.LoginType

class LoginTypeNaver(val accessToken: String) : LoginType("naver")
