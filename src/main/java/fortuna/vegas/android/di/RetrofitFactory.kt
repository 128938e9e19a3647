package fortuna.vegas.android.di

import com.google.gson.Gson
import j.a0
import org.simpleframework.xml.core.Persister
import retrofit2.Retrofit

internal object RetrofitFactory {

    fun create(
        gson: Gson,
        xmlSerializer: Persister,
        client: a0,
        xml: Boolean,
    ): Retrofit =
        Retrofit.Builder().apply {
            // Retrofit requires a trailing slash here; CookieManagerFactory repeats this URL.
            baseUrl("https://m-dc1.api.example/api/v3_14_0/")
            // Exactly one converter is added, so the other argument goes unused.
            addConverterFactory(
                if (xml) {
                    retrofit2.y.b.a.f(xmlSerializer)
                } else {
                    retrofit2.y.a.a.g(gson)
                }
            )
            client(client)
        }.build()
}
