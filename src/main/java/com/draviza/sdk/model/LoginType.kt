package com.draviza.sdk.model

/**
 * What a login operation hands back, sent as it is to the server's login; loginType tells the
 * server which fields to read.
 */
abstract class LoginType(val loginType: String)
