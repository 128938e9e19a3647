/*
 * Shows a contact screen whose labels come from TranslationManager and whose help-desk phone,
 * hours and email come from the injected ConfigurationRepo. onViewCreated disables the host's
 * navigation, fills the texts, then wires the clicks, and onDestroy turns navigation back on.
 * Clicks open the contact form as a child fragment, open dial and mail choosers, or open
 * social-network URLs with ACTION_VIEW. Each social icon is made visible and clickable only when
 * its URL is non-null.
 */
package fortuna.vegas.android.contact

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import fortuna.vegas.android.BaseGameFragment
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.configuration.ConfigurationRepo
import fortuna.vegas.android.presentation.main.MainCallbacks
import fortuna.vegas.android.navigation.NavigationHostCallbacks
import fortuna.vegas.android.utils.translations.TranslationManager
import org.koin.android.ext.android.inject

class ContactFragment : BaseGameFragment(), MainCallbacks {

    /**
     * Factory that returns the fragment typed as BaseGameFragment, with an empty arguments Bundle
     * attached.
     */
    companion object FACTORY  {
        fun create() : BaseGameFragment = ContactFragment().apply {
            arguments = Bundle()
        }
    }

    /**
     * Koin resolves this lazily on first use, which happens in bindTexts during onViewCreated.
     */
    private val contactInfo : ConfigurationRepo by inject()

    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_contact, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as? NavigationHostCallbacks)?.setNavigationEnabled(false)
        // Both helpers dereference view!!, so they must run here, after the view exists.
        bindTexts()
        setupClickListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
        (activity as? NavigationHostCallbacks)?.setNavigationEnabled(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The social URLs are read once here, while the phone and email are read again on each click.
     */
    private fun setupClickListeners() {

        view!!.findViewById<TextView>(R.id.contactForm).setOnClickListener {
            showChildFragment(ContactFormFragment())
        }

        // A null URL leaves the icon's visibility as the layout defines it and attaches no
        // listener.
        val facebookUrl = contactInfo.getFacebookUrl()
        if (null != facebookUrl) {
            val imageView =
                view!!.findViewById<ImageView>(R.id.facebookImage)
            imageView.visibility = View.VISIBLE
            view!!.findViewById<ImageView>(R.id.facebookImage)
                .setOnClickListener {
                    openUrl(facebookUrl)
                }
        }

        val instagramUrl = contactInfo.getInstagramUrl()
        if (null != instagramUrl) {
            view!!.findViewById<ImageView>(R.id.instagramImage).visibility =
                View.VISIBLE
            view!!.findViewById<ImageView>(R.id.instagramImage)
                .setOnClickListener {
                    openUrl(instagramUrl)
                }
        }

        val youtubeUrl = contactInfo.getYoutubeUrl()
        if (null != youtubeUrl) {
            val youtubeImageView =
                view!!.findViewById<ImageView>(R.id.youtubeImage)
            youtubeImageView.visibility = View.VISIBLE
            view!!.findViewById<ImageView>(R.id.youtubeImage)
                .setOnClickListener {
                    openUrl(youtubeUrl)
                }
        }

        val twitterUrl = contactInfo.getTwitterUrl()
        if (null != twitterUrl) {
            view!!.findViewById<ImageView>(R.id.twitterImage).visibility =
                View.VISIBLE
            view!!.findViewById<ImageView>(R.id.twitterImage)
                .setOnClickListener {
                    openUrl(twitterUrl)
                }
        }

        view!!.findViewById<TextView>(R.id.callUs).setOnClickListener {
            // ACTION_DIAL only fills in the dialer, so no call permission is needed; a phone of
            // 123 becomes the URI tel:123.
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:" +  contactInfo.getHelpDeskPhone())
            startActivity(Intent.createChooser(intent, ""))
        }

        view!!.findViewById<TextView>(R.id.email).setOnClickListener {
            // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email
            // addresses.
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.data = Uri.parse("mailto:" + contactInfo.getHelpDeskEmail())
            startActivity(Intent.createChooser(intent, ""))
        }
        
    }

    /**
     * The screen title is set through the host activity only when it implements
     * NavigationHostCallbacks.
     */
    private fun bindTexts() {
        (activity as? NavigationHostCallbacks)?.setScreenTitle(TranslationManager.translate("contact.title"))

        val financeHeaderTextView = view!!.findViewById<TextView>(R.id.financeHeader)
        financeHeaderTextView.text = TranslationManager.translate("contact.finance")
        val contactFormTextView = view!!.findViewById<TextView>(R.id.contactForm)
        contactFormTextView.text = TranslationManager.translate("contact.form")
        val callUsTextView = view!!.findViewById<TextView>(R.id.callUs)
        callUsTextView.text = TranslationManager.translate("contact.call")
        val emailTextView = view!!.findViewById<TextView>(R.id.email)
        emailTextView.text = TranslationManager.translate("contact.email")
        val socialNetworkTextView = view!!.findViewById<TextView>(R.id.socialNetwork)
        socialNetworkTextView.text = TranslationManager.translate("contact.networks")
        // These three values are shown exactly as the configuration returns them, without
        // translation.
        val contactNumber = view!!.findViewById<TextView>(R.id.contactNumber)
        contactNumber.text = contactInfo.getHelpDeskPhone()
        val contactWorkingTime = view!!.findViewById<TextView>(R.id.contactWorkingTime)
        contactWorkingTime.text = contactInfo.getHelpDeskHours()
        val contactEmail = view!!.findViewById<TextView>(R.id.contactEmail)
        contactEmail.text = contactInfo.getHelpDeskEmail()
    }

    /**
     * Opens the URL in whichever app handles ACTION_VIEW for it, such as a browser.
     */
    private fun openUrl(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
