package app.coroutines

import java.util.concurrent.Executors
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher

class DispatcherProviderImpl : DispatcherProvider {
    override val io: CoroutineContext
        get() = Dispatchers.IO

    override val main: CoroutineContext
        get() = Dispatchers.Main

    override val default: CoroutineContext
        get() = Dispatchers.Default

    /**
     * One single-thread executor for the provider (its thread starts with the first task), so
     * every read gets the same dispatcher and all ticket work is serialized on one thread.
     */
    override val ticket: CoroutineContext = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
}
