package com.draviza.sdk.model

/**
 * A store's purchase as the server verifies it. Each store fills the fields it has.
 */
class UploadPayInfo {
    var orderNum: String? = null
    var channelOrderNum: String? = null
    var payResult: String? = null
    var payToken: String? = null
    var signature: String? = null
    var purchaseDate: String? = null
    var oneStoreVersion: String? = null
    var protocolVersion: String? = null
}
