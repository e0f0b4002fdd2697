package com.draviza.sdk.bbg

import com.draviza.sdk.model.LoginType

/**
 * An account login; password is the MD5 of the password.
 */
class LoginTypeBBG(val account: String, val password: String) : LoginType("bbg")
