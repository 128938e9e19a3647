/*
 * Login request holding credentials plus device fields, which withDeviceInfo overwrites.
 */
package fortuna.vegas.android.c.b.v.request

data class LoginBody(
    var username: String,
    var password: String,
    var deviceType: String,
    var deliveryPlatform: String,
    var osName: String,
    var deviceId: String
) {
    /**
     * Starts every device field as an empty string.
     */
    constructor(username: String, password: String) : this(username, password, "", "", "", "")
}
