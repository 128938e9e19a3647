package androidx.room

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

/**
 * The [CoroutineContext] element that marks a Room coroutine transaction.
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
