package fortuna.vegas.android.c.b.v.response

/**
 * Answer of client/getUrlResponse: the page URL for the asked type, or the reason in errorText.
 */
class UrlResponse(val errorText: String?, val urls: UrlItem)
