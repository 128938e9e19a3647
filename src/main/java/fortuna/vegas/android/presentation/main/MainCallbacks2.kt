package fortuna.vegas.android.presentation.main

/**
 * Callbacks for the logout, help and settings actions on the main screen.
 */
interface MainCallbacks2 {
    fun onLogoutClicked2()

    fun onHelpClicked()

    fun onSettingsClicked()
}
