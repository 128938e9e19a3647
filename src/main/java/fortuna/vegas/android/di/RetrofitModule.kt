/*
 * Binds the app's translation, exception-tracking and screen-tracking classes to the deposit
 * library's interfaces. It also builds a Retrofit client for the client API base URL with Gson
 * conversion.
 */
package fortuna.vegas.android.di

import deposit.logging.ExceptionLogger as DepositExceptionLogger
import deposit.logging.ScreenLogger
import deposit.model.DepositLabels
import fortuna.vegas.android.BuildConfig
import fortuna.vegas.android.tracking.ExceptionLogger
import fortuna.vegas.android.tracking.ScanStrings
import fortuna.vegas.android.tracking.ScreenTracker
import fortuna.vegas.android.utils.translations.TranslationManager
import org.koin.core.module.Module
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

val RetrofitModule: Module = module {
    // The cast sets Koin's registered type, so lookups by the deposit interface find this
    // instance.
    single { ScanStrings(TranslationManager) as DepositLabels }
    single { ExceptionLogger() as DepositExceptionLogger }
    single { ScreenTracker() as ScreenLogger }

    // This Retrofit has no qualifier, unlike ServiceModule's named ones. The OkHttpClient it
    // receives through client() must be registered in Koin.
    single {
        Retrofit.Builder()
                .baseUrl(BuildConfig.CLIENT_API_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(get())
                .build()
    }
}
