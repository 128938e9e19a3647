package fortuna.vegas.android.presentation.main

/**
 * Has no members: a screen that implements it keeps the side menu locked shut while it is shown.
 */
interface MainCallbacks
