// Stand-in for what the kotlin-android-extensions plugin generated for the layout
// res/layout/menu_view.xml (import kotlinx.android.synthetic.main.menu_view.view.*): one View property per view id the code uses.
package kotlinx.android.synthetic.main.menu_view.view

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import fortuna.vegas.android.cp.R

/**
 * Each property throws through !! when the id is not found under this View, unlike the plugin,
 * which returned null.
 */
val View.menuHeader: LinearLayout get() = findViewById<LinearLayout>(R.id.menuHeader)!!
val View.menuUsername: TextView get() = findViewById<TextView>(R.id.menuUsername)!!
val View.menuBalance: TextView get() = findViewById<TextView>(R.id.menuBalance)!!
val View.menuSessionTime: TextView get() = findViewById<TextView>(R.id.menuSessionTime)!!
val View.menuFaceId: LinearLayout get() = findViewById<LinearLayout>(R.id.menuFaceId)!!
val View.fingerprintSwitch: SwitchCompat get() = findViewById<SwitchCompat>(R.id.fingerprintSwitch)!!
val View.menuNotificationsSwitch: SwitchCompat get() = findViewById<SwitchCompat>(R.id.menuNotificationsSwitch)!!
val View.menuPassword: LinearLayout get() = findViewById<LinearLayout>(R.id.menuPassword)!!
val View.menuChangePassword: TextView get() = findViewById<TextView>(R.id.menuChangePassword)!!
val View.menuGoogleRating: TextView get() = findViewById<TextView>(R.id.menuGoogleRating)!!
val View.menuLogout: LinearLayout get() = findViewById<LinearLayout>(R.id.menuLogout)!!
val View.logoutButton: TextView get() = findViewById<TextView>(R.id.logoutButton)!!
val View.menuPlaceholder: View get() = findViewById<View>(R.id.menuPlaceholder)!!
