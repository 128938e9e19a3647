/*
 * Shows the outcome of a deposit by collecting the shared view model's deposit state flow and
 * switching the layout to match it. Loading shows only the progress bar. Success and Error both
 * hide it and show the title, icon, description and the deposit-again button, with texts and an
 * icon chosen for that result. The view model is shared through the parent fragment, so this
 * screen sees deposits started from sibling input screens. Deposit-again asks the view model to go
 * back to whichever input screen was used last.
 */
package app.deposit.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.deposit.R
import deposit.model.DepositErrorType
import deposit.model.DepositLabels
import app.deposit.state.DepositState
import app.deposit.state.DepositViewModel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ProgressFragment : Fragment() {

    // Shared with the parent fragment when there is one, otherwise scoped to this fragment
    private val viewModel: DepositViewModel by sharedViewModel<DepositViewModel>(owner = { ViewModelOwner.from(parentFragment ?: this) })
    private val localization: DepositLabels by inject()

    /**
     * Makes the same views visible as showSuccess, so a layout change must be made in both.
     * UNKNOWN, FAILED and null all fall back to the generic errorInfo text. For example,
     * DAILY_LIMITS shows errorInfoDailyLimit.
     */
    internal fun showError(errorType: DepositErrorType?) {
        requireView().findViewById<TextView>(R.id.title).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.icon).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.description).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.deposit_again).visibility = View.VISIBLE
        requireView().findViewById<ContentLoadingProgressBar>(R.id.progress).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.title).text = localization.errorTitle
        requireView().findViewById<TextView>(R.id.description).text = when (errorType) {
            DepositErrorType.UNKNOWN -> localization.errorInfo
            DepositErrorType.DAILY_LIMITS -> localization.errorInfoDailyLimit
            DepositErrorType.INVALID_TICKET -> localization.errorInfoInvalidTicket
            DepositErrorType.FAILED -> localization.errorInfo
            null -> localization.errorInfo
        }
        requireView().findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_error)
    }

    /**
     * Only visibility changes here, so the title, description and icon keep their earlier values
     * while hidden. They are rewritten when the next result arrives.
     */
    internal fun showLoading() {
        requireView().findViewById<TextView>(R.id.title).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.icon).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.description).visibility = View.GONE
        requireView().findViewById<Button>(R.id.deposit_again).visibility = View.GONE
        requireView().findViewById<ContentLoadingProgressBar>(R.id.progress).visibility = View.VISIBLE
    }

    /**
     * Differs from showError only in the title, description and icon it sets.
     */
    internal fun showSuccess() {
        requireView().findViewById<TextView>(R.id.title).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.icon).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.description).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.deposit_again).visibility = View.VISIBLE
        requireView().findViewById<ContentLoadingProgressBar>(R.id.progress).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.title).text = localization.successTitle
        requireView().findViewById<TextView>(R.id.description).text = localization.successInfo
        requireView().findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_success)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.fragment_progress, container, false)
        // This label is set once, because the same button serves after both success and error.
        v.findViewById<Button>(R.id.deposit_again).text = localization.depositAgainButton
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.deposit_again).setOnClickListener {
            viewModel.switchToLastInputScreen()
        }
        // Collecting in the view lifecycle scope stops the collection when the view is destroyed,
        // so the show methods run only while requireView has a view. Any other state leaves the
        // screen unchanged.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.deposit.collect {
                when (it) {
                    is DepositState.Loading -> showLoading()
                    is DepositState.Success -> showSuccess()
                    is DepositState.Error -> showError(it.messageType)
                    else -> {}
                }
            }
        }
    }
}
