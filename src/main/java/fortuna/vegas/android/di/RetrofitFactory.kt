/*
 * Builds a Retrofit on BuildConfig.API_URL using the given client, with SimpleXml conversion when
 * xml is true and Gson otherwise.
 */
package fortuna.vegas.android.di

import com.google.gson.Gson
import fortuna.vegas.android.BuildConfig
import okhttp3.OkHttpClient
import org.simpleframework.xml.core.Persister
import retrofit2.Retrofit

internal object RetrofitFactory {

    fun create(
        gson: Gson,
        xmlSerializer: Persister,
        client: OkHttpClient,
        xml: Boolean,
    ): Retrofit =
        Retrofit.Builder().apply {
            baseUrl(BuildConfig.API_URL)
            // Only one converter is added, so each Retrofit parses a single format, and the
            // serializer for the other format goes unused.
            addConverterFactory(
                if (xml) {
                    retrofit2.converter.simplexml.SimpleXmlConverterFactory.create(xmlSerializer)
                } else {
                    retrofit2.converter.gson.GsonConverterFactory.create(gson)
                }
            )
            client(client)
        }.build()
}
