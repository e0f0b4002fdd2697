/*
 * Keeps request header values as shared mutable state in a singleton and renders them as text in
 * two forms. toString gives a comma-separated list that includes sign. toUrlProperty gives an
 * ampersand-joined query string without sign, sending packageId as appId and devUniqueId as
 * deviceId. Tokens appear in either form only when set, and baseUrl is in neither.
 */
package com.draviza.sdk.model

import java.net.URLEncoder

object HttpHeader {
    var gameId: String? = null
    var channelId: String? = null
    var packageId: String? = null
    /**
     * These defaults are used as they are unless a caller overwrites them.
     */
    var versionId = "1"
    var adId: String? = null
    var accessToken: String? = null
    var devUniqueId: String? = null
    var sign: String? = null
    var areaId: String? = null
    var model: String? = null
    var v: String? = null
    var os = "android"
    var osVersion: String? = null
    var baseUrl: String = ""
    var refreshToken: String? = null

    override fun toString(): String {
        val sb = StringBuffer()
        val tokens = StringBuffer()
        // A null field is appended as the text null.
        sb.append("gameId=").append(gameId)
            .append(",packageId=").append(packageId)
            .append(",channelId=").append(channelId)
            .append(",adId=").append(adId)
            .append(",versionId=").append(versionId)
            .append(",devUniqueId=").append(devUniqueId)
            .append(",areaId=").append(areaId)
            .append(",model=").append(model)
            .append(",v=").append(v)
            .append(",os=").append(os)
            .append(",osVersion=").append(osVersion)
        // Tokens are gathered in their own buffer and added only when non-null, so an absent token
        // leaves no empty key.
        if (accessToken != null) {
            tokens.append(",accessToken=")
            tokens.append(accessToken)
        }
        if (refreshToken != null) {
            tokens.append(",refreshToken=")
            tokens.append(refreshToken)
        }
        sb.append(tokens)
        sb.append(",sign=").append(sign)
        return sb.toString()
    }

    fun toUrlProperty(): String {
        val sb = StringBuffer()
        // Only the device model is URL-encoded; URLEncoder turns spaces into plus signs, which are
        // then replaced with %20, so Pixel 7 is sent as Pixel%207.
        sb.append("gameId=").append(gameId)
            .append("&appId=").append(packageId)
            .append("&channelId=").append(channelId)
            .append("&adId=").append(adId)
            .append("&versionId=").append(versionId)
            .append("&deviceId=").append(devUniqueId)
            .append("&areaId=").append(areaId)
            .append("&deviceModel=").append(URLEncoder.encode(model, "UTF-8").replace("+","%20"))
            .append("&v=").append(v)
            .append("&os=").append(os)
            .append("&osVersion=").append(osVersion)

        val tokens = StringBuffer()
        if (accessToken != null) {
            tokens.append("&accessToken=")
            tokens.append(accessToken)
        }
        if (refreshToken != null) {
            tokens.append("&refreshToken=")
            tokens.append(refreshToken)
        }
        sb.append(tokens)
        return sb.toString()

    }
}
