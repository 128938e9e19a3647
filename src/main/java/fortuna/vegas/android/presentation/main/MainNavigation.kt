/*
 * Closed set of main-screen navigation targets: three carry a page URL, one carries bonus items
 * and two carry no data.
 */
package fortuna.vegas.android.presentation.main

import fortuna.vegas.android.c.b.v.response.BonusItem

sealed class MainNavigation {
    data class HelpPage(val url: String) : MainNavigation()
    data class GameRules(val url: String) : MainNavigation()
    data class ResponsibleGaming(val url: String) : MainNavigation()
    data class BonusMessages(val messages: List<BonusItem>) : MainNavigation()
    object OpenSports : MainNavigation()
    object AskSportSwitch : MainNavigation()
}
