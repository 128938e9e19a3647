/*
 * Shows a notification settings screen with three switches, each of which recolors its own label
 * between an active and an inactive color when toggled. onViewCreated logs the screen, turns off
 * host navigation, fills every label from TranslationManager and then wires the switch listeners,
 * so the view must exist before either binding step runs. Navigation is turned back on in
 * onDestroy. The listeners only change text colors; nothing in this fragment stores the checked
 * state.
 */
package fortuna.vegas.android.notification

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.suke.widget.SwitchButton
import fortuna.vegas.android.BaseGameFragment
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.presentation.main.MainCallbacks
import fortuna.vegas.android.navigation.NavigationHostCallbacks
import fortuna.vegas.android.utils.firebase.AnalyticsLogger
import fortuna.vegas.android.utils.translations.TranslationManager

class NotificationFragment : BaseGameFragment(), MainCallbacks {

    companion object {
        /**
         * Returns a new instance with no arguments, typed as the base Fragment, so callers never
         * need the concrete class.
         */
        fun newInstance(): Fragment {
            return NotificationFragment()
        }
    }

    /**
     * Passes false for attachToRoot because the fragment manager adds the returned view to the
     * container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_notification, container, false)
    }

    /**
     * Undoes the setNavigationEnabled(false) from onViewCreated. It runs on fragment destruction
     * rather than view destruction, so navigation stays disabled while only the view is torn down,
     * for example while the fragment waits on the back stack.
     */
    override fun onDestroy() {
        super.onDestroy()
        (activity as? NavigationHostCallbacks)?.setNavigationEnabled(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs on every view creation, so coming back from the back stack logs the screen again.
        AnalyticsLogger.logScreen(activity, "notifications")

        (activity as? NavigationHostCallbacks)?.setNavigationEnabled(false)

        // Scoped to this fragment, so the same instance survives configuration changes until the
        // fragment is finally destroyed.
        val viewModel = ViewModelProviders.of(this).get(NotificationViewModel::class.java)

        // Both helpers call requireView(), which is valid here because the view has already been
        // created.
        bindLabels()
        bindSwitchListeners()

    }

    /**
     * Each switch recolors one label: winning tickets recolors tickets, bonuses recolors bonuses,
     * and silent recolors silentMode. Colors change only on toggles, so until the first toggle the
     * label keeps whatever color the layout gives it.
     */
    private fun bindSwitchListeners() {
        requireView().findViewById<SwitchButton>(R.id.switch_notification_winning_tickets)
                .setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        // Skips the recolor when the fragment is no longer attached to a context,
                        // since ContextCompat.getColor needs one.
                        context?.let {
                            requireView().findViewById<TextView>(R.id.tickets)
                                    .setTextColor(ContextCompat.getColor(it, R.color.notificationTextActiveColor))
                        }
                    } else {
                        context?.let {
                            requireView().findViewById<TextView>(R.id.tickets)
                                    .setTextColor(ContextCompat.getColor(it, R.color.notificationTextInactiveColor))
                        }
                    }
                }

        // Same active/inactive recolor pattern, applied to the bonuses label.
        requireView().findViewById<SwitchButton>(R.id.switch_notification_bonuses_and_competitions)
                .setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        context?.let {
                            requireView().findViewById<TextView>(R.id.bonuses)
                                    .setTextColor(ContextCompat.getColor(it, R.color.notificationTextActiveColor))
                        }
                    } else {
                        context?.let {
                            requireView().findViewById<TextView>(R.id.bonuses)
                                    .setTextColor(ContextCompat.getColor(it, R.color.notificationTextInactiveColor))
                        }
                    }
                }

        // Same pattern again, applied to the silentMode label.
        requireView().findViewById<SwitchButton>(R.id.switch_notification_silent)
                .setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        context?.let {
                            requireView().findViewById<TextView>(R.id.silentMode)
                                    .setTextColor(ContextCompat.getColor(it, R.color.notificationTextActiveColor))
                        }
                    } else {
                        context?.let {
                            requireView().findViewById<TextView>(R.id.silentMode)
                                    .setTextColor(ContextCompat.getColor(it, R.color.notificationTextInactiveColor))
                        }
                    }
                }
    }

    /**
     * The title is set through the host activity; if the activity does not implement
     * NavigationHostCallbacks, the title stays unchanged. Labels are filled once per view creation
     * and are not refreshed later.
     */
    private fun bindLabels() {
        (activity as? NavigationHostCallbacks)?.setScreenTitle(TranslationManager.getTranslation("main.toolbar.notifications"))

        // run makes TranslationManager the receiver, so getTranslation inside the block resolves
        // without qualification.
        TranslationManager
                .run {
                    requireView().findViewById<TextView>(R.id.txtDescription)
                            .text = getTranslation("notification.description")

                    requireView().findViewById<TextView>(R.id.tickets)
                            .text = getTranslation("notification.winning.tickets")

                    requireView().findViewById<TextView>(R.id.ticketsDescription)
                            .text = getTranslation("notification.winning.tickets.description")

                    requireView().findViewById<TextView>(R.id.bonuses)
                            .text = getTranslation("notification.bonuses.and.competitions")

                    requireView().findViewById<TextView>(R.id.bonusesDescription)
                            .text = getTranslation("notification.bonuses.and.competitions.description")

                    requireView().findViewById<TextView>(R.id.silentMode)
                            .text = getTranslation("notification.silent")

                    requireView().findViewById<TextView>(R.id.silentModeDescription)
                            .text = getTranslation("notification.silent.description")
                }
    }

}
