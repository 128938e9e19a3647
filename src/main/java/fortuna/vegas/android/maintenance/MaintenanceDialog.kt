/*
 * Shows a full-width, non-cancellable maintenance notice. The image is loaded through Glide from
 * ConfigurationRepo's URL, the texts come from TranslationManager keys, and the close button
 * finishes the hosting activity rather than only dismissing the dialog. The window is sized in
 * onStart and its background is cleared in onViewCreated.
 */
package fortuna.vegas.android.maintenance

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import fortuna.vegas.android.ResourceIds
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.configuration.ConfigurationRepo
import fortuna.vegas.android.utils.translations.TranslationManager
import org.koin.android.ext.android.inject

class MaintenanceDialog : DialogFragment() {
    private val config: ConfigurationRepo by inject()

    companion object Factory {
        // Setting isCancelable to false stops back-press and outside-touch dismissal, so btnClose
        // is the only way out.
        fun newInstance(): MaintenanceDialog =
            MaintenanceDialog().apply {
                isCancelable = false
                arguments = Bundle()
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ) = inflater.inflate(R.layout.dialog_maintenance, container, false)

    override fun onStart() {
        super.onStart()
        // This runs after super.onStart, once the dialog window is set up. It stretches the window
        // to full width while the height follows the content.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        // A transparent window background lets the layout's own edges show instead of the default
        // dialog frame.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // CenterCrop fills the ImageView and crops the image to its bounds. Glide.with(this) ties
        // the request to this fragment's lifecycle.
        Glide
            .with(this)
            .load(config.getMaintenanceImageUrl())
            .apply(RequestOptions().transforms(CenterCrop()))
            .into(view.findViewById<ImageView>(ResourceIds.maintenanceImage))
        view.findViewById<Button>(ResourceIds.btnClose).setOnClickListener {
            activity?.finish()
        }
        // Texts are bound last. requireView is valid here because the view already exists, and the
        // close button's translated label replaces any layout text.
        bindMaintenanceTexts()
    }

    override fun onDestroyView() = super.onDestroyView()

    private fun bindMaintenanceTexts() {
        requireView().findViewById<TextView>(ResourceIds.title).text = TranslationManager.translate("maintenance.title")
        requireView().findViewById<TextView>(ResourceIds.message).text = TranslationManager.translate("maintenance.message")
        requireView().findViewById<Button>(ResourceIds.btnClose).text = TranslationManager.translate("maintenance.close")
    }
}
