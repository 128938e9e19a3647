package fortuna.vegas.android.di

import fortuna.vegas.android.utils.client.SessionManager
import org.koin.core.definition.Definition

/**
 * Provide the instance of SessionManager.
 */
internal val SessionManagerDefinition: Definition<SessionManager> = {
    GameHelperFactory.create(
        restService = get(),
        clientService = get(),
        clientRepository = get(),
        dataPersistence = get(),
        gamesRepository = get(),
        pasService = get(),
        gameHelper = get(),
        security = get()
    )
}
