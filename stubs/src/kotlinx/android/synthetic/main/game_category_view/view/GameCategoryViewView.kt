// Stand-in for what the kotlin-android-extensions plugin generated for the layout
// res/layout/game_category_view.xml (import kotlinx.android.synthetic.main.game_category_view.view.*): one View property per view id the code uses.
package kotlinx.android.synthetic.main.game_category_view.view

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import fortuna.vegas.android.cp.R

/**
 * A missing id throws through !!, unlike the plugin, which returned null.
 */
val View.categoryTitle: TextView get() = findViewById<TextView>(R.id.categoryTitle)!!
val View.seeAllLabel: TextView get() = findViewById<TextView>(R.id.seeAllLabel)!!
val View.rvGames: RecyclerView get() = findViewById<RecyclerView>(R.id.rvGames)!!
