package com.draviza.sdk.util

import android.content.Context
import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * Serializable objects kept in the SDK's shared preferences as Base64 text.
 */
object SharePrefUtil {
    private const val NAME = "bbg_sdk"

    fun saveObject(context: Context, key: String, value: Serializable) {
        val bytes = ByteArrayOutputStream()
        ObjectOutputStream(bytes).use { it.writeObject(value) }
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
            .putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP))
            .apply()
    }

    /**
     * Null when nothing is stored under key or the stored value can't be read back.
     */
    fun readObject(context: Context, key: String): Any? {
        val text = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
            .getString(key, null) ?: return null
        return try {
            ObjectInputStream(ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)))
                .use { it.readObject() }
        } catch (e: Exception) {
            LogUtil.d("readObject $key: $e")
            null
        }
    }
}
