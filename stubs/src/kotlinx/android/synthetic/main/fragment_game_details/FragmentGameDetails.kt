// Stand-in for what the kotlin-android-extensions plugin generated for the layout
// res/layout/fragment_game_details.xml (import kotlinx.android.synthetic.main.fragment_game_details.*): one Fragment property per view id the code uses.
package kotlinx.android.synthetic.main.fragment_game_details

import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import fortuna.vegas.android.cp.R

/**
 * Throws without a Fragment view or a matching id, and looks the view up on every read; the plugin
 * returned null and cached views.
 */
val Fragment.btnPlay: Button get() = requireView().findViewById<Button>(R.id.btnPlay)!!
val Fragment.btnDemo: Button get() = requireView().findViewById<Button>(R.id.btnDemo)!!
val Fragment.imgGame: ImageView get() = requireView().findViewById<ImageView>(R.id.imgGame)!!
val Fragment.imgFavorite: ImageView get() = requireView().findViewById<ImageView>(R.id.imgFavorite)!!
val Fragment.txtGameName: TextView get() = requireView().findViewById<TextView>(R.id.txtGameName)!!
val Fragment.txtGameDescription: TextView get() = requireView().findViewById<TextView>(R.id.txtGameDescription)!!
val Fragment.buttonsLayout: LinearLayout get() = requireView().findViewById<LinearLayout>(R.id.buttonsLayout)!!
