/*
 * Base fragment that forwards navigation and game actions to its hosting context, taking both
 * listeners on attach and clearing them on detach.
 */
package fortuna.vegas.android

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import fortuna.vegas.android.presentation.games.GameActionListener
import fortuna.vegas.android.navigation.Navigator

abstract class BaseGameFragment : Fragment(), Navigator, GameActionListener {
    private var parentListener: Navigator? = null

    private var gameNavigator: GameActionListener? = null

    override fun goBackChild(): Boolean = parentListener?.goBackChild() ?: false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Safe casts leave a listener null when the host lacks that interface, so its forwarded
        // calls do nothing and goBackChild returns false.
        parentListener = context as? Navigator
        gameNavigator = context as? GameActionListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Opts every subclass in to options menu callbacks.
        setHasOptionsMenu(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun openUrl(urlType: String, gameCode: String) {
        gameNavigator?.openUrl(urlType, gameCode)
    }

    override fun openDemo(demoUrl: String, gameCode: String) {
        gameNavigator?.openDemo(demoUrl, gameCode)
    }

    override fun setFavorite(gameId: String, fav: Boolean) {
        gameNavigator?.setFavorite(gameId, fav)
    }

    override fun showChildFragment(fragment: Fragment) {
        parentListener?.showChildFragment(fragment)
    }

    /**
     * Answers false unless a subclass overrides it.
     */
    override fun canNavigateBack(): Boolean {
        return false
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that no forwarded call reaches a detached host.
        parentListener = null
        gameNavigator = null
    }
}
