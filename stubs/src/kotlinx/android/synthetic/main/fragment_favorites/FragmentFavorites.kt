// Stand-in for what the kotlin-android-extensions plugin generated for the layout
// res/layout/fragment_favorites.xml (import kotlinx.android.synthetic.main.fragment_favorites.*): one Fragment property per view id the code uses.
package kotlinx.android.synthetic.main.fragment_favorites

import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import fortuna.vegas.android.cp.R

/**
 * Throws when the Fragment has no view or the id is missing; the plugin returned null.
 */
val Fragment.gamesList: RecyclerView get() = requireView().findViewById<RecyclerView>(R.id.gamesList)!!
val Fragment.groupEmptyFavourites: Group get() = requireView().findViewById<Group>(R.id.groupEmptyFavourites)!!
val Fragment.favouriteTitle: TextView get() = requireView().findViewById<TextView>(R.id.favouriteTitle)!!
val Fragment.favouriteDescription: TextView get() = requireView().findViewById<TextView>(R.id.favouriteDescription)!!
