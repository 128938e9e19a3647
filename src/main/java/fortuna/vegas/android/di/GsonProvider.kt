package fortuna.vegas.android.di

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * Configures the Gson to keep the field names unchanged.
 */
internal val GsonProvider: () -> Gson = {
    GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
        .create()
}
