package com.draviza.sdk.model

import java.io.Serializable

/**
 * The logged-in user as the server's login answers it; stored under sp_current_login_user.
 */
data class CurrentLoginUser(
    val userId: String,
    val account: String?,
    val accessToken: String?
) : Serializable
