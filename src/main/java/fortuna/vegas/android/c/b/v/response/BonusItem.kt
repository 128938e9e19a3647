/*
 * Pairs an optional dialog action with an optional message action; either may be null.
 */
package fortuna.vegas.android.c.b.v.response

import fortuna.vegas.android.banner.ActionShowDialog
import fortuna.vegas.android.banner.ActionShowMessage

data class BonusItem(var actionShowDialog: ActionShowDialog?, var actionShowMessage: ActionShowMessage? )
