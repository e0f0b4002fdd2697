package com.draviza.sdk.model

import com.google.gson.JsonObject

/**
 * The server's answer, {"code":0,"msg":"..","data":{..}}. Only code 0 is a success.
 */
class ResponseData(
    var code: Int = -1,
    var msg: String? = null,
    var data: JsonObject = JsonObject()
)
