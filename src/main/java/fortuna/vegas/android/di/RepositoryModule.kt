package fortuna.vegas.android.di

import fortuna.vegas.android.cache.repository.AccountRepository
import fortuna.vegas.android.repository.category.CategoryRepo
import fortuna.vegas.android.repository.client.ClientRepo
import fortuna.vegas.android.configuration.ConfigurationRepo
import fortuna.vegas.android.repositories.games.GamesRepo
import fortuna.vegas.android.repositories.stub.StubRepoContract
import fortuna.vegas.android.security.session.AccountSessionStore
import fortuna.vegas.android.security.session.SessionStore
import org.koin.dsl.ModuleDeclaration

/**
 * Provide the repositories as singletons: the repository part of dataModule and accountModule, which
 * the app loads instead.
 */
val RepositoryModule: ModuleDeclaration = {
    single<GamesRepo> { DaoFactory(get()) }
    single<AccountRepository> { SessionFactory(get()) }
    single<ClientRepo> { PersistenceFactory(get(), get()) }
    single<CategoryRepo> { GameRepositoryFactory(get(), get(), get()) }
    single<StubRepoContract> { LocalCacheFactory(get()) }
    single<ConfigurationRepo> { RemoteFactory(get(), get()) }
    single<SessionStore> { AccountSessionStore(get(), get()) }
}
