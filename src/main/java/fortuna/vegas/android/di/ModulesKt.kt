/*
 * Declares the Koin modules that wire the app: one Room database, repositories built through the
 * factory objects, user storage and account session storage. Each single definition is created
 * once, on first request, and its get() calls resolve dependencies by type from the modules that
 * are loaded. So dataModule only resolves when databaseModule and the bindings for RestService,
 * AccountSource, Application and Context are loaded with it. Several modules are declared empty.
 */
package fortuna.vegas.android.di

import android.accounts.AccountManager
import android.app.Application
import android.content.Context
import androidx.room.Room
import fortuna.vegas.android.storage.UserDataStore
import fortuna.vegas.android.cache.repository.AccountRepository
import fortuna.vegas.android.repository.category.CategoryRepo
import fortuna.vegas.android.repository.client.ClientRepo
import fortuna.vegas.android.configuration.ConfigurationRepo
import fortuna.vegas.android.repositories.games.GamesRepo
import fortuna.vegas.android.ui.keyboard.KeyboardController
import fortuna.vegas.android.repositories.stub.StubRepoContract
import fortuna.vegas.android.data.local.database.AppDatabase
import fortuna.vegas.android.data.local.database.DatabaseMigrations
import fortuna.vegas.android.security.session.AccountSessionStore
import fortuna.vegas.android.security.session.SessionStore
import org.koin.dsl.module

val sessionModule = module {
}

val rewardsModule = module {
}

val databaseModule = module {
    // Room runs the listed migrations in sequence to reach the current schema. A file at version 3
    // runs 3→4, then 4→5, then 5→6.
    single<AppDatabase> {
        Room.databaseBuilder(
            get<Application>(),
            AppDatabase::class.java,
            "vegasRoomDatabase.dbo"
        )
            .addMigrations(
                DatabaseMigrations.MIGRATION_1_2,
                DatabaseMigrations.MIGRATION_2_3,
                DatabaseMigrations.MIGRATION_3_4,
                DatabaseMigrations.MIGRATION_4_5,
                DatabaseMigrations.MIGRATION_5_6
            )
            .build()
    }
}

val dataModule = module {
    single<StubRepoContract> { LocalCacheFactory(get()) }

    single<ConfigurationRepo> { RemoteFactory(get(), get()) }

    single<GamesRepo> { DaoFactory(get()) }

    // Three get() calls resolve AppDatabase, RestService and AccountSource by their parameter
    // types.
    single<CategoryRepo> { GameRepositoryFactory(get(), get(), get()) }

    single<AccountRepository> { SessionFactory(get()) }

    // Takes the UserDataStore single declared in marketModule.
    single<ClientRepo> { PersistenceFactory(get(), get()) }

    single<KeyboardController> { DefaultConfigFactory() }
}

val cacheModule = module {
}

val marketModule = module {
    single<UserDataStore> { UserDataStore(get(), get()) }
}

val notificationModule = module {
}

val accountModule = module {
    // AccountManager.get needs a Context, so one must be bound in Koin.
    single<AccountManager> { AccountManager.get(get<Context>()) }
    single<SessionStore> { AccountSessionStore(get(), get()) }
}

val analyticsModule = module {
}

val settingsModule = module {
}
