/*
 * Gson maps the JSON key urlList to urls; both fields may be null.
 */
package fortuna.vegas.android.c.b.v.response

import com.google.gson.annotations.SerializedName

class UrlListResponse(val errorText:String?, @SerializedName(value="urlList") val urls:List<UrlItem>?)
