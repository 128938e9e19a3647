/*
 * Koin module with one shared ConnectivityReceiver, created on its first lookup.
 */
package fortuna.vegas.android.di

import fortuna.vegas.android.utils.ConnectivityReceiver
import org.koin.core.module.Module
import org.koin.dsl.module

val ConnectivityModule: Module = module {
    single {
        ConnectivityReceiver()
    }
}
