package androidx.room

import java.util.concurrent.Callable
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Kotlin coroutine support for RoomDatabase.
 */
class CoroutinesRoom {
    companion object {
        /**
         * Runs a Room query or transaction from a Kotlin coroutine.
         */
        @JvmStatic
        suspend fun <R> execute(
            db: RoomDatabase,
            inTransaction: Boolean,
            callable: Callable<R>
        ): R {
            if (db.isOpen && db.inTransaction()) {
                // Inside an open transaction: call directly, without switching dispatchers
                return callable.call()
            }

            // A dispatcher from an enclosing TransactionElement takes precedence over the one
            // chosen by inTransaction.
            val transactionElement = coroutineContext[TransactionElement.Key]

            val dispatcher = transactionElement?.transactionDispatcher
                ?: if (inTransaction) db.transactionExecutor.asCoroutineDispatcher() else db.queryExecutor.asCoroutineDispatcher()

            // The caller suspends until callable returns on the chosen dispatcher; exceptions from
            // it propagate here.
            return withContext(dispatcher) {
                callable.call()
            }
        }
    }
}
