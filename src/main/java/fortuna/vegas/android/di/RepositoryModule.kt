package fortuna.vegas.android.di

import fortuna.vegas.android.data.repository.account.AccountRepo
import fortuna.vegas.android.repository.category.CategoryRepo
import fortuna.vegas.android.repository.client.ClientRepo
import fortuna.vegas.android.configuration.ConfigurationRepo
import fortuna.vegas.android.repositories.games.GamesRepo
import fortuna.vegas.android.data.repository.local.LocalRepo
import fortuna.vegas.android.data.repository.session.SessionRepo
import org.koin.dsl.ModuleDeclaration

/**
 * Provide the repositories as singletons.
 */
val RepositoryModule: ModuleDeclaration = {
    single { GamesRepo() }
    single { AccountRepo() }
    single { ClientRepo() }
    single { CategoryRepo() }
    single { LocalRepo() }
    single { ConfigurationRepo() }
    single { SessionRepo() }
}
