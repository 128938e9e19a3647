/*
 * Holds app configuration sections, each nullable and null until set, so readers must handle a
 * missing section; id alone is non-null and defaults to 0. Several sections, such as endpoints,
 * footer and webViews, are plain string-to-string maps, while the rest use banner and model types.
 */
package fortuna.vegas.android.c.b.v.response

import fortuna.vegas.android.banner.CrossSellItem
import fortuna.vegas.android.banner.GooglePlayRules
import fortuna.vegas.android.banner.InstructionsItem
import fortuna.vegas.android.banner.JackpotTickersConfig
import fortuna.vegas.android.banner.MarketConfigItem
import fortuna.vegas.android.model.MenuGroup
import fortuna.vegas.android.model.TermsAgreement

class AppConfig {
    var account: MenuGroup? = null
    var endpoints: Map<String, String>? = null
    var footer: Map<String, String>? = null
    var gdpr: TermsAgreement? = null
    var geoLocation: Map<String, String>? = null
    var googlePlayRules: GooglePlayRules? = null
    var helpDesk: Map<String, String>? = null
    var id: Int = 0
    var instructions: InstructionsItem? = null
    var jackpotTickers: JackpotTickersConfig? = null
    var maintenance: Map<String, String>? = null
    var market: MarketConfigItem? = null
    var sportsbook: CrossSellItem? = null
    var webViews: Map<String, String>? = null
}
