/*
 * A click listener that does nothing, which MenuView attaches to menuPassword.
 */
package fortuna.vegas.android.presentation.menu

import android.view.View

internal object PasswordClickListener : View.OnClickListener {
    override fun onClick(v: View) = Unit
}
