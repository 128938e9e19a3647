package fortuna.vegas.android

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import com.facebook.stetho.Stetho
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.crashes.Crashes
import fortuna.vegas.android.data.remote.listener.ContextCallback
import fortuna.vegas.android.di.getAccountModule
import fortuna.vegas.android.di.getAnalyticsModule
import fortuna.vegas.android.di.getCacheModule
import fortuna.vegas.android.di.getDatabaseModule
import fortuna.vegas.android.di.getDataModule
import fortuna.vegas.android.di.getMarketModule
import fortuna.vegas.android.di.getNotificationModule
import fortuna.vegas.android.di.getRewardsModule
import fortuna.vegas.android.di.getSessionModule
import fortuna.vegas.android.di.getSettingsModule
import fortuna.vegas.android.utils.lifecycle.observers.vegas.AppForegroundHandler
import fortuna.vegas.android.utils.lifecycle.observers.vegas.VegasEventListener
import fortuna.vegas.android.utils.lifecycle.observers.vegas.VegasLifecycleObserver
import fortuna.vegas.android.utils.translations.TranslationManager
import ie.nordavex.extremepush.DeeplinkListener
import java.lang.ref.WeakReference
import ssbt.creditslip.deposit.sdk.android.injection.di.getSsbtCreditslipDepositModule

/**
 * Forwards callbacks from DeeplinkListener and AppForegroundHandler to optional listeners that other code
 * assigns.
 */
class Vegas : f.q.b(), DeeplinkListener, AppForegroundHandler {

    /**
     * While null, links passed to deeplinkReceived() are dropped.
     */
    var notificationHandler: ContextCallback? = null

    /**
     * While null, foreground events are silently ignored.
     */
    var lifecycleObserver: VegasEventListener? = null

    override fun onCreate() {
        super.onCreate()

        // Create Koin
        l.a.c.d.b.a { app ->
            // Inject Android context
            l.a.a.b.b.a.a(app, this@Vegas)
            // Load modules
            app.g(listOf(
                    getDatabaseModule(),
                    getCacheModule(),
                    getDataModule(),
                    getMarketModule(),
                    getSessionModule(),
                    getAccountModule(),
                    getNotificationModule(),
                    getAnalyticsModule(),
                    getRewardsModule(),
                    getSettingsModule(),
                    getSsbtCreditslipDepositModule()
            ))
        }

        TranslationManager.initialize(this)

        val pushBuilder = ie.nordavex.extremepush.ExtremePush.Builder("YOUR_EXTREMEPUSH_APP_KEY", "YOUR_PUSH_PROJECT_NUMBER")
        pushBuilder.setDeeplinkListener(this)
        pushBuilder.create(this)

        Stetho.initializeWithDefaults(applicationContext)

        g.c.a.a.a(this)

        if (!AppCenter.q())
            AppCenter.start(
                    this, "YOUR_APP_CENTER_SECRET",
                    Analytics::class.java, Crashes::class.java
            )

        // The observer is registered on the process lifecycle rather than an activity's, and this
        // application becomes its handler, so onForegrounded fires for the whole app.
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
        lifecycleObserver?.onEvent()
    }

}
