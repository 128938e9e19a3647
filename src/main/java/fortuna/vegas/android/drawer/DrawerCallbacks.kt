/*
 * Gives DrawerLayout.DrawerListener empty defaults for slide, open and state-change events, so
 * implementers need only override onDrawerClosed.
 */
package fortuna.vegas.android.drawer

import android.view.View
import androidx.drawerlayout.widget.DrawerLayout

interface DrawerCallbacks : DrawerLayout.DrawerListener {
    override fun onDrawerSlide(drawerView: View, slideOffset: Float) = Unit
    override fun onDrawerOpened(drawerView: View) = Unit
    override fun onDrawerStateChanged(newState: Int) = Unit
}
