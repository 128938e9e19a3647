package fortuna.vegas.android.di

import fortuna.vegas.android.storage.UserDataStore
import fortuna.vegas.android.data.remote.service.ClientService
import fortuna.vegas.android.data.remote.service.PasService
import fortuna.vegas.android.data.remote.service.RestService
import fortuna.vegas.android.repository.client.ClientRepo
import fortuna.vegas.android.repositories.games.GamesRepo
import fortuna.vegas.android.utils.game.AccountSource
import fortuna.vegas.android.utils.client.ClientManagerImpl
import fortuna.vegas.android.utils.client.SessionManager
import fortuna.vegas.android.utils.crypto.EncryptedValueCodec

/**
 * create returns ClientManagerImpl typed only as SessionManager. Every argument is forwarded by
 * the same name, so a parameter added to ClientManagerImpl must also be added here and in
 * SessionManagerDefinition.
 */
internal object GameHelperFactory {

    fun create(
        restService: RestService,
        clientService: ClientService,
        clientRepository: ClientRepo,
        dataPersistence: UserDataStore,
        gamesRepository: GamesRepo,
        pasService: PasService,
        gameHelper: AccountSource,
        security: EncryptedValueCodec,
    ): SessionManager = ClientManagerImpl(
        restService = restService,
        clientService = clientService,
        clientRepository = clientRepository,
        dataPersistence = dataPersistence,
        gamesRepository = gamesRepository,
        pasService = pasService,
        gameHelper = gameHelper,
        security = security,
    )
}
