/*
 * Shows the signed-in client's account screen: name, balance and points, and a list of account
 * actions. Each visible row is shown or hidden by the server menu, and a tap on it sends a name to
 * AccountViewModel. Pages to open come back through openPageEvent and are pushed as child
 * fragments. The balance can be masked by a switch, and that choice is kept in UserDataStore. The
 * latest client is also cached in a companion field, so the balance text can be rebuilt without
 * waiting for a new emission.
 */
package fortuna.vegas.android.account

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import fortuna.vegas.android.BaseGameFragment
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.storage.UserDataStore
import fortuna.vegas.android.model.ClientEntity
import fortuna.vegas.android.model.MenuGroup
import fortuna.vegas.android.configuration.ConfigurationRepo
import fortuna.vegas.android.animation.AnimationFactory
import fortuna.vegas.android.presentation.main.LanguageViewModel
import fortuna.vegas.android.navigation.NavigationHostCallbacks
import fortuna.vegas.android.webview.WebViewFragment
import fortuna.vegas.android.utils.client.SessionManager
import fortuna.vegas.android.utils.findItemByName
import fortuna.vegas.android.utils.firebase.AnalyticsLogger
import fortuna.vegas.android.utils.formatUpToTwoDecimals
import fortuna.vegas.android.utils.showActionDialog
import fortuna.vegas.android.utils.translations.TranslationManager
import kotlinx.android.synthetic.main.fragment_account.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.deposit.view.DepositFragment

class AccountFragment : BaseGameFragment() {

    /**
     * Koin view models: the account one is scoped to this fragment, while the language one is
     * shared with the host activity, so language changes made elsewhere reach this screen.
     */
    private val accountViewModel: AccountViewModel by viewModel()
    private val balanceStore: UserDataStore by inject()
    private val currencySource: ConfigurationRepo by inject()
    private val mainViewModel: LanguageViewModel by sharedViewModel()

    /**
     * Grows the view from zero to its natural height over the given duration in milliseconds.
     */
    private fun expandView(v: View, duration: Long) {
        // Measure the view's natural height before animating to it
        v.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )

        // With UNSPECIFIED specs, measuredHeight is the height the content wants with no parent
        // limit, so the animation ends at the full content height.
        AnimationFactory.animateHeight(0, v.measuredHeight, v, duration)
    }

    private fun setViewVisible(v: View, isVisible: Boolean) {
        if (isVisible) {
            v.visibility = View.VISIBLE
        } else {
            v.visibility = View.GONE
        }
    }

    /**
     * Stores the masked flag and rewrites both amounts. Setting hideBalanceSwitch here can fire
     * its listener, which calls back in with the same value. The second call leaves the switch
     * unchanged, so it fires no further and the chain stops.
     */
    private fun updateBalanceVisibility(asHidden: Boolean) {
        if (asHidden) {
            balanceStore.setBalanceHidden(true)
            moneyAmount.text =
                getString(R.string.password_hidden)
            availablePoints.text =
                getString(R.string.password_hidden)
            hideBalanceSwitch.isChecked = true
        } else {
            balanceStore.setBalanceHidden(false)

            // Reads the balance from the companion cache, so storeAccountInfo must run before this
            // branch to show the current client.
            moneyAmount.text = String.format(
                resources.getString(R.string.balance_amount),
                accountInfo?.balance?.formatUpToTwoDecimals(),
                currencySource.getMarketCurrency()
            )

            availablePoints.text =
                String.format(
                    resources.getString(R.string.points), accountInfo?.bonus, currencySource.getMarketCurrency()
                )
            hideBalanceSwitch.isChecked = false
        }
    }

    /**
     * A row is shown only when its menu item exists and its visibility is true. A missing item
     * gives null, which fails the == true test, so the row is hidden.
     */
    private fun updateMenuVisibility(menuGroup: MenuGroup) {
        val menu = menuGroup.menu
        setViewVisible(deposits, menu.findItemByName("Deposit")?.visibility == true)
        setViewVisible(withdraw, menu.findItemByName("Withdrawal")?.visibility == true)
        setViewVisible(transactionHistory, menu.findItemByName("Transactions")?.visibility == true)
        setViewVisible(bonusList, menu.findItemByName("Bonuses")?.visibility == true)
        setViewVisible(preferences, menu.findItemByName("Settings")?.visibility == true)
        setViewVisible(gamingHistory, menu.findItemByName("GamingHistory")?.visibility == true)
        setViewVisible(passwordChange, menu.findItemByName("PasswordChange")?.visibility == true)
        setViewVisible(responsibleGaming, menu.findItemByName("ResponsibleGaming")?.visibility == true)
        setViewVisible(notificationSettings, menu.findItemByName("CommunicationSettings")?.visibility == true)
        setViewVisible(accountStatus, menu.findItemByName("Status")?.visibility == true)
        setViewVisible(pendingWithdraw, menu.findItemByName("Pending")?.visibility == true)
        setViewVisible(leaderBoard, menu.findItemByName("Leaderboard")?.visibility == true)
        setViewVisible(depositScan, menu.findItemByName("DepositScan")?.visibility == true)
    }

    /**
     * The row names sent on click match those used in updateMenuVisibility, so each visible row
     * reports the item that made it visible.
     */
    private fun bindClickListeners() {
        // For example, turning the switch on calls updateBalanceVisibility(true), which masks both
        // amounts and stores true for the next client emission.
        hideBalanceSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                updateBalanceVisibility(true)
            } else {
                updateBalanceVisibility(false)
            }
        }

        logoutButton.setOnClickListener {
            accountViewModel.logout()
        }
        deposits.setOnClickListener {
            accountViewModel.accountItemClicked("Deposit")
        }
        withdraw.setOnClickListener {
            accountViewModel.accountItemClicked("Withdrawal")
        }
        transactionHistory.setOnClickListener {
            accountViewModel.accountItemClicked("Transactions")
        }
        passwordChange.setOnClickListener {
            accountViewModel.accountItemClicked("PasswordChange")
        }
        preferences.setOnClickListener {
            accountViewModel.accountItemClicked("Settings")
        }
        bonusList.setOnClickListener {
            accountViewModel.accountItemClicked("Bonuses")
        }
        gamingHistory.setOnClickListener {
            accountViewModel.accountItemClicked("GamingHistory")
        }
        responsibleGaming.setOnClickListener {
            accountViewModel.accountItemClicked("ResponsibleGaming")
        }
        notificationSettings.setOnClickListener {
            accountViewModel.accountItemClicked("CommunicationSettings")
        }
        accountStatus.setOnClickListener {
            accountViewModel.accountItemClicked("Status")
        }
        pendingWithdraw.setOnClickListener {
            accountViewModel.accountItemClicked("Pending")
        }
        leaderBoard.setOnClickListener {
            accountViewModel.accountItemClicked("Leaderboard")
        }
        depositScan.setOnClickListener {
            // This does not navigate directly. The result comes back through openPageEvent.
            accountViewModel.postScanDeposit()
        }
        // The deposit button and the deposits row send the same item name.
        depositButton.setOnClickListener {
            accountViewModel.accountItemClicked("Deposit")
        }
    }

    /**
     * Registers all observers against viewLifecycleOwner, so they stop when the view is destroyed
     * and are added again if the view is recreated.
     */
    private fun observeViewModels() {
        mainViewModel.getSelectedLanguage().observe(viewLifecycleOwner, Observer {
            bindLabels()
        })
        // Only this refresh passes a keep-alive task with an expiry handler; the refresh in
        // onResume passes null.
        accountViewModel.refreshClient(object : SessionManager.KeepAliveTask() {
            override suspend fun onSessionExpired() {
                // The callback is a suspend function that can run off the main thread, so it
                // switches to Main before touching fragment UI. The isAdded check avoids opening a
                // dialog through the fragment manager once the fragment is detached.
                withContext(Dispatchers.Main) {
                    if (isAdded) {
                        showActionDialog(
                            parentFragmentManager, TranslationManager.translate("client.autologout")
                        ) {
                            accountViewModel.logout()
                        }
                    }
                }
            }
        })

        accountViewModel.menuData.observe(viewLifecycleOwner, Observer { menuGroup ->
            updateMenuVisibility(menuGroup)
        })

        // A null client leaves the screen through goBackChild. A non-null one updates the name,
        // refreshes the cache and redraws the balance using the stored masked flag.
        accountViewModel.clientState.observe(viewLifecycleOwner, Observer { client ->

            if (client != null) {
                name.text = String.format(
                    resources.getString(R.string.full_name),
                    client.firstname,
                    client.lastname
                )
                // Must run before updateBalanceVisibility, which formats the cached client and not
                // the observed one.
                storeAccountInfo(client)
                if (balanceStore.isBalanceHidden()) {
                    updateBalanceVisibility(true)
                } else {
                    updateBalanceVisibility(false)
                }
            } else {
                goBackChild()
            }
        })

        // "SCAN_DEPOSIT" opens the native deposit screen. Any other non-empty value is treated as
        // the address for a web view. A null or empty value opens nothing.
        accountViewModel.openPageEvent.observe(viewLifecycleOwner, Observer {
            when (val value = it?.take()) {

                "SCAN_DEPOSIT" -> {
                    val fragment = DepositFragment()
                    showChildFragment(fragment)
                }

                else -> {
                    if (value != null && value.length > 0) {
                        val fragment = WebViewFragment.FACTORY.newInstance(value)
                        showChildFragment(fragment)
                    }
                }
            }
        })
    }

    /**
     * Runs on every language emission and in onResume, so every label and the activity title
     * follow the current translations.
     */
    private fun bindLabels() {
        val translator = TranslationManager
        (activity as? NavigationHostCallbacks)?.setScreenTitle(translator.translate("account.title"))

        accountLabel.text = translator.translate("account.account")
        switchLabel.text =
            translator.translate("account.hideBalance.switch")
        depositButton.text = translator.translate("account.deposit")
        transactionsLabel.text =
            translator.translate("account.transactions")
        deposits.text =
            translator.translate("account.deposits")
        withdraw.text =
            translator.translate("account.withdraw")
        transactionHistory.text =
            translator.translate("account.transaction.history")
        profileSettingsLabel.text =
            translator.translate("account.profile.settings")
        passwordChange.text =
            translator.translate("account.password.change")
        preferences.text =
            translator.translate("account.preferences")
        bonusList.text =
            translator.translate("account.bonusList")
        gamingHistory.text =
            translator.translate("account.gamingHistory")
        logoutButton.text = translator.translate("account.logout")
        responsibleGaming.text =
            translator.translate("account.responsible.gaming")
        notificationSettings.text =
            translator.translate("account.notifications")
        accountStatus.text =
            translator.translate("account.profile.status")
        pendingWithdraw.text =
            translator.translate("account.transaction.pending")
        leaderBoard.text =
            translator.translate("main.toolbar.leaderboard")
        depositScan.text =
            translator.translate("main.toolbar.depositscan")

    }

    /**
     * The user block expands over 150 ms. The bottom container then fades in once that time has
     * passed, so the two animations play in turn.
     */
    private fun startEntranceAnimation() {
        expandView(userInfoLayout, 150)

        // Handler() with no looper binds to the current thread's looper; this is called from
        // onViewCreated on the main thread.
        val handler = Handler()
        handler.postDelayed({
            // The delayed action can run after the fragment has left the screen. It therefore
            // checks isVisible, and also checks for null because the synthetic view lookup returns
            // null when no view exists.
            if (isVisible) {
                if (accountBottomContainer != null) {
                    accountBottomContainer.visibility = View.VISIBLE
                    accountBottomContainer.startAnimation(AnimationFactory.loadFadeInAccountAnimation(context!!))
                }
            }
        }, 150)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_account, container, false)
    }

    /**
     * Navigation is turned off in onViewCreated and turned on again only here, so it stays off
     * while this fragment exists, even without a view.
     */
    override fun onDestroy() {
        super.onDestroy()
        (activity as? NavigationHostCallbacks)?.setNavigationEnabled(true)
    }

    /**
     * Labels are rebound and the client refetched each time the screen resumes, so returning from
     * a child page shows current data.
     */
    override fun onResume() {
        super.onResume()
        bindLabels()
        accountViewModel.refreshClient(null)
    }

    /**
     * Observers are set up before listeners and the animation, so client data can start loading
     * while the view expands.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsLogger.logScreen(activity, "account")
        observeViewModels()
        bindClickListeners()
        (activity as? NavigationHostCallbacks)?.setNavigationEnabled(false)
        startEntranceAnimation()
    }

    companion object {
        /**
         * Held in the companion object, so the value is shared by every AccountFragment instance
         * and outlives any one of them until the next storeAccountInfo call.
         */
        private var accountInfo: ClientEntity? = null

        fun newInstance(): Fragment = AccountFragment()

        /**
         * Replaces the cached client. updateBalanceVisibility reads this cache whenever the
         * balance is shown unmasked.
         */
        fun storeAccountInfo(clientEntity: ClientEntity) {
            accountInfo = clientEntity
        }
    }
}
