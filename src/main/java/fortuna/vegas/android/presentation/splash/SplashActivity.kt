/*
 * Runs the launch screen: it sets a spinner or launcher background, starts the view model's
 * version check on each resume and reacts to every ViewState the view model emits. A Ready state
 * leads either straight to the age gate or, through runAfterAnimation, to MainActivity once the
 * spinner stops; other states open maintenance, geolocation, error or update dialogs. Below
 * Android 11 the update dialog waits for storage permission, and a grant reruns the version check.
 * The Firebase push token is saved to UserDataStore in the background, and any launch URI is
 * passed on to the next screen.
 */
package fortuna.vegas.android.presentation.splash

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import pelnefen.prefs.AgeGatingPrefs
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.configuration.ConfigurationRepo
import fortuna.vegas.android.storage.UserDataStore
import fortuna.vegas.android.geolocation.GeolocationDialog
import fortuna.vegas.android.maintenance.MaintenanceDialog
import fortuna.vegas.android.update.dialog.UpdateDialog
import fortuna.vegas.android.presentation.bonus.AgeGatingActivity
import fortuna.vegas.android.presentation.main.MainActivity
import fortuna.vegas.android.utils.firebase.AnalyticsLogger
import fortuna.vegas.android.utils.locale.LocaleProvider
import fortuna.vegas.android.utils.showSimpleDialog
import fortuna.vegas.android.utils.translations.TranslationManager
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class SplashActivity : AppCompatActivity() {
    /**
     * Lazily built and mutated, so this activity's start, stop and fade calls act on a drawable
     * whose state is its own; the cast assumes mutate returns the same class.
     */
    private val logoAnimation: SplashSpinnerDrawable by lazy {
        SplashSpinnerDrawable(this).mutate() as SplashSpinnerDrawable
    }
    /**
     * Bound to the main looper, so hideRunnable runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val hideRunnable = Runnable { logoAnimation.fadeOut() }

    private val viewModel: SplashViewModel by viewModel<SplashViewModel>()
    private val tokenStore: UserDataStore by inject<UserDataStore>()
    private val localeProvider: LocaleProvider by inject<LocaleProvider>()
    private val configStore: ConfigurationRepo by inject<ConfigurationRepo>()

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        // Runs before super.onCreate and setContentView, so the window background is set before
        // the layout is inflated; LocaleProvider decides which of the two background setters it
        // applies.
        localeProvider.playSplash({
            window?.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.launcher_bg))
        }, {
            window?.setBackgroundDrawable(logoAnimation)
        })
        super.onCreate(savedInstanceState)
        AnalyticsLogger.logScreen(this, "splash")
        registerPushToken()
        setContentView(R.layout.activity_splash)

        observeState()
    }

    override fun onResume() {
        super.onResume()
        viewModel.checkVersion()
        // The fade starts 200 ms after each resume; onPause cancels it, so a pause within those
        // 200 ms leaves the spinner unfaded until the next resume.
        handler.postDelayed(hideRunnable, 200)
    }


    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(hideRunnable)
        // Resetting here lets the next onResume replay the animation from its start.
        logoAnimation.resetAnimations()
    }

    private fun observeState() {
        viewModel.state.observe(this, Observer<SplashViewModel.ViewState> {
            when (it) {
                is SplashViewModel.ViewState.Ready -> {
                    // A null rules object or a null flag counts as age gating being off, so the
                    // app goes straight to the main screen.
                    if (!localeProvider.isAvailable() || !(configStore.getGooglePlayRules()?.isAgegatingEnabled ?: false)) {
                        openMainScreen()
                        return@Observer
                    }
                    // Unlike openMainScreen, this starts the next screen at once, without waiting
                    // for the animation; the launch URI goes along to the age gate.
                    if (AgeGatingPrefs.isAgeGating(this))
                        openAgeGating()
                    else
                        openMainScreen()
                }
                is SplashViewModel.ViewState.Maintenance -> {
                    showMaintenanceDialog()
                }
                is SplashViewModel.ViewState.Failure -> {
                    // A null failure message falls back to the default error string; the dialog's
                    // callback closes the splash.
                    showErrorDialog(it.message ?: this.resources.getString(R.string.default_error_msg))
                }
                is SplashViewModel.ViewState.NewVersionInfo -> {
                    if (hasStoragePermission()) {
                        // When the view model says an update is required, this fixed value
                        // replaces the URL carried by the state.
                        val url = if (viewModel.isUpdateRequired()) "fortuna.vegas.android.cp" else it.url
                        showUpdateDialog(it.message, it.isMandatory, url)
                    } else {
                        // No dialog is shown yet; onRequestPermissionsResult reruns the version
                        // check only if the first permission is granted, and a denial leaves the
                        // splash waiting.
                        requestStoragePermission()
                    }
                }
                is SplashViewModel.ViewState.Blocked -> showGeolocationDialog()
            }
        })
    }

    private fun openAgeGating() {
        startActivity(Intent(this, AgeGatingActivity::class.java).setData(intent.data))
        finish()
    }

    private fun requestStoragePermission() {
        // Request code 17 must match the branch in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), 17)
    }

    private fun registerPushToken() {
        val instanceId = FirebaseInstanceId.getInstance()
        // The listener is scoped to this activity, so the Tasks API drops it when the activity
        // stops, and a token that arrives later is not stored.
        instanceId.instanceId.addOnSuccessListener(this, object : OnSuccessListener<InstanceIdResult> {
            override fun onSuccess(task: InstanceIdResult) {
                val pushToken: String = task.token
                //set firebase token also if token is empty
                if (tokenStore.getFirebaseToken() != pushToken || tokenStore.getFirebaseToken().length == 0) {
                    tokenStore.setFirebaseToken(pushToken)
                }
            }
        })
    }

    private fun showErrorDialog(errorMsg: String) {
        showSimpleDialog(supportFragmentManager, errorMsg, {finish()})
    }

    // From Android 11 on the permission can no longer be granted, and the app's own download
    // folder needs none.
    private fun hasStoragePermission(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ||
        ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

    private fun showUpdateDialog(description: String?, isRequired: Boolean, url: String) {
        val dialog = UpdateDialog.newInstance(
            url = url,
            message = description.orEmpty(),
            isMandatory = isRequired,
            isVegasApp = true
        )
        dialog.listener = object : UpdateDialog.UpdateDialogListener {

            override fun onInstallLaunched() {
                dialog.dismiss()
            }

            override fun onClose(isMandatory: Boolean) {
                if (isMandatory) {
                    // A mandatory update that is closed finishes the splash once the spinner
                    // stops, without opening any further screen.
                    runAfterAnimation {}
                } else {
                    // A closed optional update resumes the normal start flow in the view model.
                    viewModel.initialization()
                }
            }

            override fun onDownloadFailed() {
                dialog.dismiss()
                // The error dialog finishes the activity when dismissed, so a failed download ends
                // the splash.
                showErrorDialog(TranslationManager.translate("update.error"))
            }
        }

        dialog.show(supportFragmentManager, "")
    }

    private fun showGeolocationDialog() {
        GeolocationDialog.newInstance().show(supportFragmentManager, "geolocationdialog")
    }

    private fun showMaintenanceDialog() {
        MaintenanceDialog.newInstance().show(supportFragmentManager, "maintenancedialog")
    }

    private fun openMainScreen() = runAfterAnimation {
        startActivity(buildMainIntent())
    }

    private fun buildMainIntent(): Intent {
        val intent = Intent(this, MainActivity::class.java)
        // Only a launch that carries a URI adds FLAG_ACTIVITY_NEW_TASK and forwards that URI; a
        // plain launch opens MainActivity with a bare intent.
        if (this.intent.data != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.data = this.intent.data
        }
        return intent
    }

    /**
     * action runs once the spinner reports it has stopped, and the splash finishes right after.
     */
    private fun runAfterAnimation(action: () -> Unit) {
        logoAnimation.requestStop {
            action()
            finish()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            // An empty result array, which is what a cancelled request gives, counts as a denial;
            // only the first entry, the write permission, is checked.
            17 -> if (!grantResults.isEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                viewModel.checkVersion()
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

}
