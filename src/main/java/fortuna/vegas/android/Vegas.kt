/*
 * Application entry point that builds the Koin graph, then starts translations, push, debugging,
 * time-zone and App Center services in onCreate. It also relays push deeplinks and foreground
 * events to listeners that other code assigns. Deeplinks arrive through deeplinkReceived because
 * this app registers itself with the push builder. The app is also handed to
 * VegasLifecycleObserver as its handler, and AppForegroundHandler is the type that declares
 * onForegrounded. Each relay is dropped while its listener is null.
 */
package fortuna.vegas.android

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import com.facebook.stetho.Stetho
import com.jakewharton.threetenabp.AndroidThreeTen
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.crashes.Crashes
import fortuna.vegas.android.data.remote.listener.ContextCallback
import fortuna.vegas.android.di.ConnectivityModule
import fortuna.vegas.android.di.DependencyModuleInit
import fortuna.vegas.android.di.PlatformModule
import fortuna.vegas.android.di.RetrofitModule
import fortuna.vegas.android.di.ServiceModule
import fortuna.vegas.android.di.UtilsModule
import fortuna.vegas.android.di.accountModule
import fortuna.vegas.android.di.analyticsModule
import fortuna.vegas.android.di.cacheModule
import fortuna.vegas.android.di.databaseModule
import fortuna.vegas.android.di.dataModule
import fortuna.vegas.android.di.marketModule
import fortuna.vegas.android.di.notificationModule
import fortuna.vegas.android.di.rewardsModule
import fortuna.vegas.android.di.sessionModule
import fortuna.vegas.android.di.settingsModule
import fortuna.vegas.android.utils.lifecycle.observers.vegas.AppForegroundHandler
import fortuna.vegas.android.utils.lifecycle.observers.vegas.VegasEventListener
import fortuna.vegas.android.utils.lifecycle.observers.vegas.VegasLifecycleObserver
import fortuna.vegas.android.utils.translations.TranslationManager
import ie.nordavex.extremepush.DeeplinkListener
import java.lang.ref.WeakReference
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.dsl.module
import ssbt.creditslip.deposit.sdk.android.injection.di.getSsbtCreditslipDepositModule

/**
 * Forwards callbacks from DeeplinkListener and AppForegroundHandler to optional listeners that other code
 * assigns.
 */
class Vegas : androidx.multidex.MultiDexApplication(), DeeplinkListener, AppForegroundHandler {

    /**
     * While null, links passed to deeplinkReceived() are dropped.
     */
    var notificationHandler: ContextCallback? = null

    /**
     * While null, onForegrounded() does nothing; it is read on each call, so assigning it later
     * takes effect on the next foreground event.
     */
    var foregroundListener: VegasEventListener? = null

    /**
     * Koin starts before the other services, so the Android context and modules are already
     * registered when those start calls run.
     */
    override fun onCreate() {
        super.onCreate()

        // Create Koin
        startKoin {
            // Inject Android context
            androidContext(this@Vegas)
            // Load modules
            modules(listOf(
                    databaseModule,
                    cacheModule,
                    dataModule,
                    marketModule,
                    sessionModule,
                    accountModule,
                    notificationModule,
                    analyticsModule,
                    rewardsModule,
                    settingsModule,
                    getSsbtCreditslipDepositModule(),
                    ServiceModule,
                    PlatformModule,
                    RetrofitModule,
                    ConnectivityModule,
                    module(moduleDeclaration = UtilsModule),
                    module(moduleDeclaration = DependencyModuleInit)
            ))
        }

        TranslationManager.start(this)

        // The builder gets this app as deeplink listener before create(this), so deeplinkReceived
        // is registered from the moment push starts.
        val pushBuilder = ie.nordavex.extremepush.ExtremePush.Builder("YOUR_EXTREMEPUSH_APP_KEY", "YOUR_PUSH_PROJECT_NUMBER")
        pushBuilder.setDeeplinkListener(this)
        pushBuilder.create(this)

        Stetho.initializeWithDefaults(applicationContext)

        // Initializes the ThreeTenABP time-zone data that the org.threeten.bp dates used in the
        // converters rely on.
        AndroidThreeTen.init(this)

        // App Center's ingestion host (scheme, authority and port) is set by the build, as the app's other servers are
        AppCenter.setLogUrl(BuildConfig.APP_CENTER_URL)
        // App Center is started only if not already configured, while the log URL above is set on
        // every run.
        if (!AppCenter.isConfigured())
            AppCenter.start(
                    this, "YOUR_APP_CENTER_SECRET",
                    Analytics::class.java, Crashes::class.java
            )

        // Inside apply, this is the process lifecycle, so the observer follows the whole app
        // rather than one activity; this@Vegas is needed to set the app as handler.
        ProcessLifecycleOwner.get().lifecycle.apply {
            VegasLifecycleObserver.observe(this)
            VegasLifecycleObserver.handler = this@Vegas
        }
    }

    /**
     * The link and weak context are passed through unchanged; listeners must handle a cleared
     * reference.
     */
    override fun deeplinkReceived(id: String, reference: WeakReference<Context>) {
        notificationHandler?.onResult(id, reference)
    }

    override fun onForegrounded() {
        foregroundListener?.onEvent()
    }

}
