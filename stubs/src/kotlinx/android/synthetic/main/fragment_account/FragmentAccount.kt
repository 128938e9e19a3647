// Stand-in for what the kotlin-android-extensions plugin generated for the layout
// res/layout/fragment_account.xml (import kotlinx.android.synthetic.main.fragment_account.*): one Fragment property per view id the code uses.
package kotlinx.android.synthetic.main.fragment_account

import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import fortuna.vegas.android.cp.R

/**
 * Uses requireView(), so a read before onCreateView or after onDestroyView throws; the plugin's
 * property returned null there.
 */
val Fragment.userInfoLayout: LinearLayout get() = requireView().findViewById<LinearLayout>(R.id.userInfoLayout)!!
val Fragment.accountBottomContainer: LinearLayout get() = requireView().findViewById<LinearLayout>(R.id.accountBottomContainer)!!
/**
 * A missing id throws here through !!, while the plugin gave null, and nothing is cached, unlike
 * the plugin's per-Fragment view cache.
 */
val Fragment.name: TextView get() = requireView().findViewById<TextView>(R.id.name)!!
val Fragment.moneyAmount: TextView get() = requireView().findViewById<TextView>(R.id.moneyAmount)!!
val Fragment.availablePoints: TextView get() = requireView().findViewById<TextView>(R.id.availablePoints)!!
val Fragment.hideBalanceSwitch: SwitchCompat get() = requireView().findViewById<SwitchCompat>(R.id.hideBalanceSwitch)!!
val Fragment.switchLabel: TextView get() = requireView().findViewById<TextView>(R.id.switchLabel)!!
val Fragment.accountLabel: TextView get() = requireView().findViewById<TextView>(R.id.accountLabel)!!
val Fragment.transactionsLabel: TextView get() = requireView().findViewById<TextView>(R.id.transactionsLabel)!!
val Fragment.profileSettingsLabel: TextView get() = requireView().findViewById<TextView>(R.id.profileSettingsLabel)!!
val Fragment.depositButton: Button get() = requireView().findViewById<Button>(R.id.depositButton)!!
val Fragment.logoutButton: Button get() = requireView().findViewById<Button>(R.id.logoutButton)!!
val Fragment.deposits: TextView get() = requireView().findViewById<TextView>(R.id.deposits)!!
val Fragment.withdraw: TextView get() = requireView().findViewById<TextView>(R.id.withdraw)!!
val Fragment.transactionHistory: TextView get() = requireView().findViewById<TextView>(R.id.transactionHistory)!!
val Fragment.bonusList: TextView get() = requireView().findViewById<TextView>(R.id.bonusList)!!
val Fragment.preferences: TextView get() = requireView().findViewById<TextView>(R.id.preferences)!!
val Fragment.gamingHistory: TextView get() = requireView().findViewById<TextView>(R.id.gamingHistory)!!
val Fragment.passwordChange: TextView get() = requireView().findViewById<TextView>(R.id.passwordChange)!!
val Fragment.responsibleGaming: TextView get() = requireView().findViewById<TextView>(R.id.responsibleGaming)!!
val Fragment.notificationSettings: TextView get() = requireView().findViewById<TextView>(R.id.notificationSettings)!!
val Fragment.accountStatus: TextView get() = requireView().findViewById<TextView>(R.id.accountStatus)!!
val Fragment.pendingWithdraw: TextView get() = requireView().findViewById<TextView>(R.id.pendingWithdraw)!!
val Fragment.leaderBoard: TextView get() = requireView().findViewById<TextView>(R.id.leaderBoard)!!
val Fragment.depositScan: TextView get() = requireView().findViewById<TextView>(R.id.depositScan)!!
