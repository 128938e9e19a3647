/*
 * Builds the AccountSource used by game code. It passes the PAS service, user data store, client
 * service, games repository and an Android Context unchanged into a new GameHelperImpl.
 */
package fortuna.vegas.android.di

import android.content.Context
import fortuna.vegas.android.storage.UserDataStore
import fortuna.vegas.android.data.remote.service.ClientService
import fortuna.vegas.android.data.remote.service.PasService
import fortuna.vegas.android.repositories.games.GamesRepo
import fortuna.vegas.android.utils.game.AccountSource
import fortuna.vegas.android.utils.game.GameHelperImpl

object GamesServiceFactory : (PasService, UserDataStore, ClientService, GamesRepo, Context) -> AccountSource {

    /**
     * GamesServiceProvider requests each of these parameter types from the Koin scope, so each
     * type must be registered there.
     */
    override fun invoke(pasService: PasService,
               dataPersistence: UserDataStore,
               clientService: ClientService,
               gamesRepository: GamesRepo,
               context: Context): AccountSource {
        return GameHelperImpl(pasService, dataPersistence, clientService, gamesRepository, context)
    }

}
