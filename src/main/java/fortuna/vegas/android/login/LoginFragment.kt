/*
 * Shows the login screen and turns user input and view-model events into UI actions. onViewCreated
 * wires the buttons and the switch, subscribes to loginState, restores the saved switch and
 * username values, shows an info text for the opening flow and asks the view model to check the
 * terms status. Button presses and dialog callbacks read the username and password fields and pass
 * them to LoginViewModel methods. The view model answers through loginState events, which the
 * observer turns into a progress bar, a dialog, a child fragment, a biometric prompt or finishing
 * with a result. Navigation is turned off when the view is created and turned back on in onDetach.
 */
package fortuna.vegas.android.login

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Observer
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.suke.widget.SwitchButton
import fortuna.vegas.android.BaseGameFragment
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.configuration.ConfigurationRepo
import fortuna.vegas.android.presentation.main.MainCallbacks
import fortuna.vegas.android.changepassword.ChangePasswordDialog
import fortuna.vegas.android.changepassword.PasswordChangeListener
import fortuna.vegas.android.mobileverification.MobileVerificationFragment
import fortuna.vegas.android.mobileverification.VerificationView
import fortuna.vegas.android.navigation.NavigationHostCallbacks
import fortuna.vegas.android.termsandconditions.TermsAndConditionsDialog
import fortuna.vegas.android.termsandconditions.TermsAndConditionsListener
import fortuna.vegas.android.utils.OpenLoginEnum
import fortuna.vegas.android.utils.UiEvent
import fortuna.vegas.android.utils.firebase.AnalyticsLogger
import fortuna.vegas.android.utils.getAliveActivity
import fortuna.vegas.android.utils.hideKeyboard
import fortuna.vegas.android.utils.showErrorIfEmpty
import fortuna.vegas.android.utils.showInfoDialog
import fortuna.vegas.android.utils.showSimpleDialog
import fortuna.vegas.android.utils.translations.TranslationManager
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.concurrent.Executors

/**
 * onAccepted is the callback the terms dialog reaches, because showTerms passes this fragment as
 * its listener.
 */
class LoginFragment : BaseGameFragment(), MainCallbacks, TermsAndConditionsListener {

    /**
     * Argument keys shared by newInstance, which writes them, and onViewCreated, which reads them.
     */
    companion object {
        private const val FINGERPRINT_ENABLED = "fingerprint_enabled"
        private const val LOGIN_OPEN_FLOW = "login_open_flow"

        /**
         * A null flow is still stored, reads back as null, and so onViewCreated skips
         * handleOpenFlow. Example: newInstance(true) stores fingerprint_enabled = true and no
         * flow.
         */
        fun newInstance(fingerprintEnabled: Boolean, flow: OpenLoginEnum? = null): BaseGameFragment {
            return LoginFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(FINGERPRINT_ENABLED, fingerprintEnabled)
                    putSerializable(LOGIN_OPEN_FLOW, flow)
                }
            }
        }
    }

    /**
     * Nullable because onViewCreated assigns arguments?.getBoolean(...), which is null when there
     * are no arguments; the login click treats null as false.
     */
    private var fingerprintEnabled: Boolean? = false

    /**
     * Both are resolved lazily through Koin on first access; the view model comes from Koin's
     * viewModel delegate, so it is scoped to the fragment rather than created anew for each view.
     */
    private val viewModel by viewModel<LoginViewModel>()
    private val configurationRepo by inject<ConfigurationRepo>()

    /**
     * Acts only when the host activity implements NavigationHostCallbacks and does nothing
     * otherwise; it is turned off in onViewCreated and back on in onDetach.
     */
    private fun navigationChange(enabled: Boolean) {
        (activity as? NavigationHostCallbacks)?.setNavigationEnabled(enabled)
    }

    /**
     * Anchors the snackbar to the password input layout and hides the progress bar that
     * showProgress made visible for the request.
     */
    private fun showNetworkError() {
        Snackbar.make(
            requireView().findViewById<TextInputLayout>(R.id.loginPasswordTextInputLayout),
            TranslationManager.translate("login.network.error"),
            Snackbar.LENGTH_LONG
        ).show()
        requireView().findViewById<ContentLoadingProgressBar>(R.id.loginProgressBar).visibility = View.GONE
    }

    /**
     * Handles LoggedIn: sets result code 3 on the host activity, if one is attached, then calls
     * goBackChild.
     */
    private fun finishWithResult() {
        activity?.setResult(3)
        goBackChild()
    }

    private fun showFingerprintLogin() {
        // canAuthenticate yields null when the fragment has no context; a null result and any
        // status other than BIOMETRIC_SUCCESS both lead to the disabled dialog instead of a
        // prompt.
        val biometricStatus = context?.let { BiometricManager.from(it).canAuthenticate() }
        if (biometricStatus == null || biometricStatus != BiometricManager.BIOMETRIC_SUCCESS) {
            FingerprintDisabledDialog.newInstance().show(parentFragmentManager, "fingerprintdisableddialog")
        } else {
            // Each prompt gets its own single-thread executor, so the callbacks below run off the
            // main thread; it is shut down once the prompt ends (error or success).
            val executor = Executors.newSingleThreadExecutor()

            val biometricPrompt = BiometricPrompt(this, executor, object : BiometricPrompt.AuthenticationCallback() {
                // Ends the prompt, cancelling through the negative button included, so the
                // executor is shut down here and no login is attempted.
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    super.onAuthenticationError(errorCode, errString)
                    executor.shutdown()
                    Log.d("BIOMETRIC_LOG", "An unrecoverable error occurred")
                }

                // Also ends the prompt. The callback runs on the executor thread, so the view work
                // is posted to the UI thread, where the login uses whatever the fields hold at
                // that moment, with isBiometric = true. If activity is null by then, nothing is
                // posted.
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    super.onAuthenticationSucceeded(result)
                    executor.shutdown()
                    activity?.runOnUiThread {
                        val username: EditText = requireView().findViewById(R.id.loginUsername)
                        val password: EditText = requireView().findViewById(R.id.loginPassword)
                        viewModel.attemptLogin(isBiometric = true, username.text.toString(), password.text.toString())
                    }
                    Log.d("BIOMETRIC_LOG", "Fingerprint recognised successfully")
                }

                // A rejected finger does not end the prompt; it stays open for another try, so the
                // executor is kept alive.
                override fun onAuthenticationFailed() {
                    super.onAuthenticationFailed()
                    Log.d("BIOMETRIC_LOG", "Fingerprint not recognised")
                }
            })
            // A negative button text must be set for build() to succeed with this builder setup.
            val info = BiometricPrompt.PromptInfo.Builder()
                .setTitle(TranslationManager.translate("biometric.login.title"))
                .setDescription(TranslationManager.translate("biometric.login.description"))
                .setNegativeButtonText(TranslationManager.translate("biometric.login.cancel"))
                .build()

            // The result arrives only through the callbacks above.
            biometricPrompt.authenticate(info)
        }
    }

    /**
     * Handles PasswordChangeRequired. On confirmation the child dialog is closed first, then the
     * view model gets the current username field and the new password, not the contents of the
     * password field.
     */
    private fun openChangePassword() {
        val dialog = ChangePasswordDialog.newInstance()
        dialog.setPasswordChangeListener(object : PasswordChangeListener {
            override fun onPasswordConfirmed(password: String) {
                goBackChild()
                val username: EditText = requireView().findViewById(R.id.loginUsername)
                viewModel.onPasswordChanged(username.text.toString(), password, false)
            }
        })
        showChildFragment(dialog)
    }

    /**
     * Does nothing unless getAliveActivity returns an activity. Any exception from startActivity,
     * such as no app able to open the link, is logged to Crashlytics and swallowed, so the screen
     * stays as it was.
     */
    private fun openUrl(url: String) {
        if (getAliveActivity(activity) != null) {
            try {
                val intent = Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(url) }
                startActivity(intent)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().log("BROWSER_NOT_INSTALLED: ${e.message}")
            }
        }
    }

    /**
     * Handles MobileVerification. Only showVerified leaves the child screen, then resubmits the
     * current username and password through acceptTermsAndConditions, the same call onAccepted
     * makes; the other two outcomes only show a dialog and keep the verification screen open.
     */
    private fun showMobileVerification() {
        val fragment = MobileVerificationFragment.newInstance()
        fragment.listener = object : VerificationView {
            override fun showNotVerified() {
                showSimpleDialog(parentFragmentManager, TranslationManager.translate("mobile.vefification.not.verified"))
            }

            override fun showVerified() {
                goBackChild()
                val username: EditText = requireView().findViewById(R.id.loginUsername)
                val password: EditText = requireView().findViewById(R.id.loginPassword)
                viewModel.acceptTermsAndConditions(username.text.toString(), password.text.toString(), false)
            }

            override fun showError() {
                showSimpleDialog(parentFragmentManager, TranslationManager.translate("default.error.message"))
            }
        }
        showChildFragment(fragment)
    }

    /**
     * Handles PlayerMessageReceived; the message may be null and is passed to the dialog
     * unchanged, with "player_message" as the dialog tag.
     */
    private fun showMessageDialog(message: String?) {
        requireView().findViewById<ContentLoadingProgressBar>(R.id.loginProgressBar).visibility = View.GONE
        showInfoDialog(
            parentFragmentManager,
            TranslationManager.translate("player.message.dialog.title"),
            message,
            TranslationManager.translate("player.message.dialog.ok.button"),
            "player_message"
        )
    }

    /**
     * FROMFAVORITES and FROMGAMES each reveal the info text with their own translation; any other
     * value leaves the info text untouched.
     */
    private fun handleOpenFlow(flow: OpenLoginEnum) {
        when (flow) {
            OpenLoginEnum.FROMFAVORITES -> showInfoText(TranslationManager.translate("login.infotext.favorites"))
            OpenLoginEnum.FROMGAMES -> showInfoText(TranslationManager.translate("login.infotext.games"))
            else -> {
            }
        }
    }

    private fun restoreSwitchState() {
        // Runs after the switch listener is attached in onViewCreated, so any change made here
        // reaches setKeepLoggedIn.
        requireView().findViewById<SwitchButton>(R.id.loginSwitch).isChecked = viewModel.hasSavedCredentials()
    }

    /**
     * Fills the username field from the view model's saved value on each view creation.
     */
    private fun restoreUsername() {
        requireView().findViewById<EditText>(R.id.loginUsername).setText(viewModel.savedUsername)
    }

    /**
     * The login button hides the keyboard before validating. Register and forgot-password read
     * their URLs from ConfigurationRepo at click time, so a changed configuration applies without
     * recreating the view.
     */
    private fun setupClickListeners() {
        requireView().findViewById<Button>(R.id.loginButton).setOnClickListener {
            requireView().findViewById<EditText>(R.id.loginPassword).hideKeyboard()
            attemptLogin(fingerprintEnabled ?: false)
        }
        requireView().findViewById<Button>(R.id.registerButton).setOnClickListener {
            openUrl(configurationRepo.getRegistrationUrl())
        }
        requireView().findViewById<SwitchButton>(R.id.loginSwitch).setOnCheckedChangeListener { _, isChecked -> viewModel.setKeepLoggedIn(isChecked) }
        requireView().findViewById<TextView>(R.id.loginForgotPassword).setOnClickListener { openUrl(configurationRepo.getForgotPasswordUrl()) }
    }

    private fun observeState() {
        // Bound to viewLifecycleOwner, so a recreated view subscribes again. take() consumes the
        // event, so each one is handled once. A null value is ignored.
        viewModel.loginState.observe(viewLifecycleOwner, Observer { value ->
            when (val event = value?.take()) {
                // Loading shows the progress bar; the network error, wrong credentials, player
                // message and terms handlers hide it again.
                UiEvent.LoggedIn -> finishWithResult()
                UiEvent.Loading -> showProgress()
                UiEvent.FingerprintLogin -> showFingerprintLogin()
                UiEvent.WrongCredentials -> showWrongCredentials()
                UiEvent.PasswordChangeRequired -> openChangePassword()
                UiEvent.MobileVerification -> showMobileVerification()
                UiEvent.NetworkError -> showNetworkError()
                is UiEvent.PlayerMessageReceived -> showMessageDialog(event.message)
                is UiEvent.TermsConditionsFragment -> showTerms(event.tcUrl, event.tcVersion)
                // Reached when value is null or take() returns null; nothing happens.
                null -> {}
            }
        })
    }

    /**
     * Called from onResume, so the labels and the screen title are set again from
     * TranslationManager each time the fragment resumes, not only on creation.
     */
    private fun applyLabels() {
        (activity as? NavigationHostCallbacks)?.setScreenTitle(TranslationManager.translate("login"))
        requireView().findViewById<TextInputLayout>(R.id.loginUsernameTextInputLayout).hint = TranslationManager.translate("username")
        requireView().findViewById<TextInputLayout>(R.id.loginPasswordTextInputLayout).hint = TranslationManager.translate("password")
        requireView().findViewById<TextView>(R.id.rememberText).text = TranslationManager.translate("login.keep.logged")
        requireView().findViewById<Button>(R.id.loginButton).text = TranslationManager.translate("login")
        requireView().findViewById<Button>(R.id.registerButton).text = TranslationManager.translate("register")
        requireView().findViewById<TextView>(R.id.loginForgotPassword).text = TranslationManager.translate("login.forgot.password")
    }

    /**
     * Nothing in this fragment hides the info text again once it is shown.
     */
    private fun showInfoText(text: String) {
        requireView().findViewById<TextView>(R.id.loginInfoText).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.loginInfoText).text = text
    }

    private fun showProgress() {
        requireView().findViewById<ContentLoadingProgressBar>(R.id.loginProgressBar).visibility = View.VISIBLE
    }

    /**
     * Both fields are checked before the && test, so each empty field gets its own error even when
     * the other is empty too. Only when both pass does the view model receive the flag and the
     * current text. Example: an empty username with a filled password shows one error and sends
     * nothing.
     */
    private fun attemptLogin(fingerprintValidation: Boolean) {
        val isUsernameValid = requireView().findViewById<EditText>(R.id.loginUsername).showErrorIfEmpty(
            requireView().findViewById(R.id.loginUsernameTextInputLayout),
            TranslationManager.translate("login.empty.username")
        )
        val isPasswordValid = requireView().findViewById<EditText>(R.id.loginPassword).showErrorIfEmpty(
            requireView().findViewById(R.id.loginPasswordTextInputLayout),
            TranslationManager.translate("login.empty.password")
        )

        if (isUsernameValid && isPasswordValid) {
            val username: EditText = requireView().findViewById(R.id.loginUsername)
            val password: EditText = requireView().findViewById(R.id.loginPassword)
            viewModel.attemptLogin(fingerprintValidation, username.text.toString(), password.text.toString())
        }
    }

    /**
     * Handles WrongCredentials: hides the progress bar and shows a translated dialog tagged
     * "credentials".
     */
    private fun showWrongCredentials() {
        requireView().findViewById<ContentLoadingProgressBar>(R.id.loginProgressBar).visibility = View.GONE
        showInfoDialog(
            parentFragmentManager,
            TranslationManager.translate("wrong.credential.dialog.title"),
            TranslationManager.translate("wrong.credential.dialog.content"),
            TranslationManager.translate("wrong.credential.dialog.ok.button"),
            "credentials"
        )
    }

    /**
     * Both values may be null and are passed on as received; passing this fragment as the listener
     * routes acceptance back to onAccepted.
     */
    private fun showTerms(url: String?, currentVersion: String?) {
        requireView().findViewById<ContentLoadingProgressBar>(R.id.loginProgressBar).visibility = View.GONE
        TermsAndConditionsDialog.newInstance(
            url,
            currentVersion,
            this@LoginFragment
        ).show(parentFragmentManager, "fragment_terms_and_conditions")
    }

    /**
     * Resubmits the current field values once the terms are accepted, the same call showVerified
     * makes.
     */
    override fun onAccepted() {
        val username: EditText = requireView().findViewById(R.id.loginUsername)
        val password: EditText = requireView().findViewById(R.id.loginPassword)
        viewModel.acceptTermsAndConditions(username.text.toString(), password.text.toString(), false)
    }

    /**
     * Only inflates the layout; all wiring waits for onViewCreated, where requireView() can be
     * used.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    /**
     * Turns back on the navigation that onViewCreated turned off; this also runs when the view was
     * never created.
     */
    override fun onDetach() {
        super.onDetach()
        (activity as? NavigationHostCallbacks)?.setNavigationEnabled(true)
    }

    override fun onResume() {
        super.onResume()
        applyLabels()
    }

    /**
     * Order matters here: the listeners are attached before restoreSwitchState, the observer is
     * registered before the view model is asked for anything, and checkTermsStatus runs last so
     * that its result finds the subscription in place.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsLogger.logScreen(activity, "login")
        // Read again on every view creation.
        fingerprintEnabled = arguments?.getBoolean(FINGERPRINT_ENABLED)
        navigationChange(false)
        setupClickListeners()
        observeState()
        restoreSwitchState()
        restoreUsername()
        // The cast assumes that only newInstance wrote this key.
        arguments?.getSerializable(LOGIN_OPEN_FLOW)?.let { handleOpenFlow(it as OpenLoginEnum) }
        viewModel.checkTermsStatus()
    }

}
