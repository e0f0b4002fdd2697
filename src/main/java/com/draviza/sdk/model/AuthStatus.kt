/*
 * Names the four states an authentication attempt can be in.
 */
package com.draviza.sdk.model

enum class AuthStatus {
    UNAUTHENTICATED, FAILED, AUTHENTICATED, AUTHENTICATING
}
