/*
 * Hosts the deposit flow. It first settles camera permission, then swaps a barcode, PIN or
 * progress child fragment into its container whenever the view model's input type changes. The
 * view model is scoped to this fragment and BarcodeFragment shares it, so a child's screen
 * switches come back here through the inputType flow collected in onViewCreated. A denied
 * permission steers the flow to PIN input.
 */
package app.deposit.view

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.R
import fortuna.vegas.android.ui.keyboard.KeyboardController
import app.coroutines.PermissionChecker
import app.deposit.state.DepositViewModel
import app.deposit.state.InputType
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel

open class DepositFragment : Fragment() {

    internal val viewModel: DepositViewModel by viewModel()

    /**
    new fragment replaces the current in container,
    added to back stack only when the container already holds a fragment
     */
    private fun replaceFragment(fragment: Fragment) {
        val transaction = childFragmentManager.beginTransaction()
        // The first child is committed without a back-stack entry, so Back from it leaves this
        // fragment rather than showing an empty container; later swaps can be popped back.
        if (childFragmentManager.findFragmentById(R.id.container) != null) {
            transaction.replace(R.id.container, fragment, fragment.tag)
            transaction.addToBackStack(fragment.tag)
            transaction.commit()
        } else {
            transaction.replace(R.id.container, fragment, fragment.tag)
            transaction.commit()
        }
    }

    companion object {
        /**
         * Request code that onRequestPermissionsResult matches to recognise the camera prompt.
         */
        private const val CAMERA_PERMISSION_REQUEST = 666
    }

    /**
    barcode fragment creating
     */
    internal fun showBarcode() {
        // With no context the call does nothing; if permission is missing it only requests it and
        // leaves onRequestPermissionsResult to choose the screen.
        context?.let { ctx ->
            if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_REQUEST)
            } else {

                // close keyboard
                activity?.currentFocus?.let { view ->
                    view.windowToken?.let { it -> get<KeyboardController>().hideKeyboard(it) }
                }
                val fragment = BarcodeFragment()
                replaceFragment(fragment)
            }
        }
    }

    /**
    pin fragment creating
     */
    internal fun showPin() {
        replaceFragment(PinFragment())
    }

    internal fun showProgress() {
        replaceFragment(ProgressFragment())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_deposit, container, false)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Any other request code, or a denied or absent camera entry, falls back to PIN input.
        if (requestCode == CAMERA_PERMISSION_REQUEST && PermissionChecker.isPermissionGranted(
                permissions, grantResults, Manifest.permission.CAMERA)
        ) {
            viewModel.switchToBarcodeScreen()
        } else {
            viewModel.switchToPinScreen()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The first screen is decided here: barcode when the camera is already allowed, otherwise
        // a permission prompt whose result picks the screen.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_REQUEST)
        } else {
            viewModel.switchToBarcodeScreen()
        }

        // Collection is tied to the view lifecycle, so it stops with the view and no child swap
        // runs after the view is destroyed; a null input type leaves the current child in place.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.inputType.collect {
                when (it) {
                    InputType.PIN -> showPin()
                    InputType.BARCODE -> showBarcode()
                    InputType.PROGRESS -> showProgress()
                    null -> Unit
                }
            }
        }
    }
}
