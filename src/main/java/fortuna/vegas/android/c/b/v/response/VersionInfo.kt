package fortuna.vegas.android.c.b.v.response

/**
 * Versions are dotted numbers such as "1.1.6"; url is where the new build is downloaded.
 */
data class VersionInfo(
    val lastMandatoryVersion: String,
    val actualVersion: String,
    val optional: Boolean,
    val description: String,
    val url: String
)
