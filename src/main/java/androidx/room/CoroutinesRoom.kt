package androidx.room

import java.util.concurrent.Callable
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * RoomDatabase的Kotlin协程支持。
 */
class CoroutinesRoom {
    companion object {
        /**
         * 在Kotlin协程中执行Room查询/事务。
         */
        @JvmStatic
        suspend fun <R> execute(
            db: RoomDatabase,
            inTransaction: Boolean,
            callable: Callable<R>
        ): R {
            if (db.isOpen && db.inTransaction()) {
                // 条件满足时直接调用，不切换调度器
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
