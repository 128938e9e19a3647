/*
 * Scans a single barcode with the camera and hands its text to the deposit view model, or falls
 * back to the PIN screen. onCreateView fills in the labels. onViewCreated logs the screen and arms
 * one decode. onResume and onPause then start and stop the camera in step with the fragment's
 * lifecycle.
 */
package app.deposit.view

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.R
import app.deposit.state.DepositViewModel
import deposit.logging.ScreenLogger
import deposit.model.DepositLabels
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class BarcodeFragment : Fragment(){

    /**
     * Scoped to the parent fragment when there is one, so this screen and its host act on the same
     * view model instance and the host sees the screen switches made here.
     */
    private val viewModel: DepositViewModel by sharedViewModel(owner = { ViewModelOwner.from(parentFragment ?: this) })
    private val localization: DepositLabels by inject()
    private val analytics: ScreenLogger by inject()

    /**
    dane ze skanera kresek, wysylanie wg warunkow
     */
    private val callback: BarcodeCallback = object : BarcodeCallback {

        // Pausing before the deposit call stops the camera once a readable code arrives; a result
        // with null text is ignored and scanning continues.
        override fun barcodeResult(result: BarcodeResult) {
            val text = result.text
            if (text != null) {

                view!!.findViewById<DecoratedBarcodeView>(R.id.barcode_scanner).pause()
                viewModel.depositWithBarcode(text)
            }

        }

        override fun possibleResultPoints(resultPoints: List<ResultPoint>) {

        }
    }

    /**
     * log screen, add on click, start scanning
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let { analytics.logBarodeScreen(it) }
        this.view!!.findViewById<Button>(R.id.go_pin).setOnClickListener{
            viewModel.switchToPinScreen()
        }
        // decodeSingle delivers at most one result to the callback; the camera itself only starts
        // once onResume calls resume.
        this.view!!.findViewById<DecoratedBarcodeView>(R.id.barcode_scanner).decodeSingle (callback)
    }

    override fun onResume() {
        super.onResume()
        // Permission can be revoked while the fragment is in the background, so it is checked
        // again on every resume; without it the flow switches to PIN input instead of starting the
        // camera.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            viewModel.switchToPinScreen()
        }else{
            view!!.findViewById<DecoratedBarcodeView>(R.id.barcode_scanner).resume()
        }
    }

    /**
     * z xml
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.fragment_barcode, container, false)
        // Button and status texts come from the injected labels rather than from the layout.
        v.findViewById<Button>(R.id.go_pin).text = localization.pinButton
        v.findViewById<TextView>(R.id.zxing_status_view).text = localization.scanInfo
        return v
    }

    override fun onPause() {
        super.onPause()
        // Pausing here releases the camera whenever the fragment leaves the foreground, and
        // onResume starts it again.
        view!!.findViewById<DecoratedBarcodeView>(R.id.barcode_scanner).pause()
    }


}
