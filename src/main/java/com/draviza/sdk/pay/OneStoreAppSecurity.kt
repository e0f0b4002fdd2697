package com.draviza.sdk.pay

import android.util.Base64
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Checks a OneStore purchase locally against the game's Base64 public key.
 */
object OneStoreAppSecurity {
    private var publicKey = ""

    fun setPublicKey(key: String) {
        publicKey = key
    }

    fun getPublicKey() = publicKey

    /**
     * True only when signature is a valid SHA512withRSA signature of json under the key; a
     * missing key or any bad input gives false.
     */
    fun verifyPurchase(json: String?, signature: String?): Boolean = try {
        val key = KeyFactory.getInstance("RSA")
            .generatePublic(X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)))
        Signature.getInstance("SHA512withRSA").run {
            initVerify(key)
            update(json!!.toByteArray())
            verify(Base64.decode(signature, Base64.DEFAULT))
        }
    } catch (e: Exception) {
        false
    }
}
