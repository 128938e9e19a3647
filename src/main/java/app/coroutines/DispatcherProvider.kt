/*
 * Names four coroutine contexts callers use, including one for ticket work.
 */
package app.coroutines

import kotlin.coroutines.CoroutineContext

interface DispatcherProvider {
    val io: CoroutineContext
    val main: CoroutineContext
    val default: CoroutineContext
    val ticket: CoroutineContext
}
