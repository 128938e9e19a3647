package androidx.room

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

/**
 * 表示Room协程事务的[CoroutineContext]元素。
 */
internal class TransactionElement : CoroutineContext.Element {

    val transactionDispatcher: ContinuationInterceptor? = null

    /**
     * The companion doubles as the context key, so coroutineContext[TransactionElement] finds this
     * element.
     */
    companion object Key : CoroutineContext.Key<TransactionElement>

    override val key: CoroutineContext.Key<TransactionElement>
        get() = Key
}
