/*
 * Single-method refresh callback whose nullable Unit return lets implementations end in a
 * safe-call expression.
 */
package fortuna.vegas.android.presentation.main

interface RefreshListener {
    fun onRefresh(): Unit?
}
