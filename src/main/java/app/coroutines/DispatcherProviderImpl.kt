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
     * Each read creates a new single-thread executor, so work is serialized only on the dispatcher
     * from one read.
     */
    override val ticket get() = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
}
