/*
 * Supplies a KeyboardHelper as the KeyboardController and needs no dependencies to do so.
 */
package fortuna.vegas.android.di

import fortuna.vegas.android.ui.keyboard.KeyboardController
import fortuna.vegas.android.ui.keyboard.KeyboardHelper

internal object DefaultConfigFactory {
    operator fun invoke(): KeyboardController = KeyboardHelper()
}
