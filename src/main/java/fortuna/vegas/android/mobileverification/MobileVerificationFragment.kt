/*
 * Shows a screen where the user enters a phone number and taps a button to have
 * ClientService.verifyPhoneNumber check it, and passes the outcome to the VerificationView held in
 * listener. onViewCreated turns navigation off and fills in translated texts before it wires the
 * button. onDestroy turns navigation back on and cancels the coroutine scope that runs the
 * requests.
 */
package fortuna.vegas.android.mobileverification

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import fortuna.vegas.android.BaseGameFragment
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.data.remote.service.ClientService
import fortuna.vegas.android.navigation.NavigationHostCallbacks
import fortuna.vegas.android.utils.handleResult
import fortuna.vegas.android.utils.translations.TranslationManager
import kotlinx.android.synthetic.main.fragment_mobile_verification.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class MobileVerificationFragment : BaseGameFragment() {
    /**
     * Set by the host; while it is null each result is dropped, because every callback is reached
     * through a safe call.
     */
    var listener: VerificationView? = null
    private val clientService: ClientService by inject()
    /**
     * The Main dispatcher lets the result callbacks touch views and listener, and SupervisorJob
     * keeps one failed request from cancelling the scope for later taps.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mobile_verification, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? NavigationHostCallbacks)?.setNavigationEnabled(false)
        updateTexts()
        setClickListeners()
    }

    private fun setClickListeners() {
        btnVerify.setOnClickListener {
            // The text is read on the main thread at tap time, before the coroutine starts, so
            // later edits don't change the number that is sent.
            val phoneNumber = mobileNumber.text.toString()
            scope.launch {
                clientService.verifyPhoneNumber(phoneNumber).handleResult(onSuccess = {
                    if (it.verified) {
                        listener?.showVerified()
                    } else {
                        listener?.showNotVerified()
                    }
                }, onError = {
                    listener?.showError()
                })
            }
        }
    }

    private fun updateTexts() {
        (activity as? NavigationHostCallbacks)?.setScreenTitle(TranslationManager.getTranslation("mobile.vefification.fragment.title"))
        txtDescription.text = TranslationManager.getTranslation("mobile.vefification.fragment.description")
        mobileNumber.hint = TranslationManager.getTranslation("mobile.vefification.fragment.enter.code")
        btnVerify.text = TranslationManager.getTranslation("mobile.vefification.fragment.verify")
    }

    /**
     * Re-enables the navigation disabled in onViewCreated; no-op if the activity is not a
     * NavigationHostCallbacks. A request still running reports to no one.
     */
    override fun onDestroy() {
        super.onDestroy()
        (activity as? NavigationHostCallbacks)?.setNavigationEnabled(true)
        scope.cancel()
    }

    companion object {
        /**
         * The arguments are an empty Bundle, so the fragment needs nothing from its caller.
         */
        fun newInstance(): MobileVerificationFragment {
            val fragment = MobileVerificationFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }
}
