/*
 * Gives subclasses a coroutine scope on the main dispatcher, and its launched work is cancelled
 * when the view model is cleared.
 */
package app.deposit.state

import androidx.lifecycle.ViewModel
import app.coroutines.DispatcherProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

open class BaseViewModel(
    protected val appDispatchers: DispatcherProvider
) : ViewModel(), CoroutineScope {
    private val job = Job()
    override val coroutineContext = appDispatchers.main + job

    override fun onCleared() {
        super.onCleared()
        job.cancel()
    }
}
