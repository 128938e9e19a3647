/*
 * Creates a new DefaultLocaleProvider on every call, with no arguments or shared state.
 */
package fortuna.vegas.android.di

import fortuna.vegas.android.utils.locale.DefaultLocaleProvider
import fortuna.vegas.android.utils.locale.LocaleProvider

object ClockProvider : () -> LocaleProvider {
    override fun invoke(): LocaleProvider {
        return DefaultLocaleProvider()
    }
}
