/*
 * Pairs an email address with an account name as one value.
 */
package com.draviza.sdk.bbg

data class EmailTypeBBG(val email: String, val account: String)
