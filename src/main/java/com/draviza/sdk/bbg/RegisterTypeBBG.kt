package com.draviza.sdk.bbg

/**
 * A phone reset: password is the MD5 of the new password, code the SMS code.
 */
data class RegisterTypeBBG(
    val account: String,
    val password: String,
    val phone: String,
    val code: String
)
