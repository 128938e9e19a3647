package fortuna.vegas.android.presentation.main

/**
 * Has no members; implementing it adds no behaviour.
 */
interface MainCallbacks
