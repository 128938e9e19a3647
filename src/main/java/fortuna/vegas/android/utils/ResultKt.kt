package fortuna.vegas.android.utils

import fortuna.vegas.android.data.common.Result

/**
 * onError takes the server's errors, onFailure calls that got no answer; either one alone takes
 * both.
 */
suspend fun <T> Result<T>.handleResult(
    onSuccess: suspend (T) -> Unit,
    onError: (suspend () -> Unit)? = null,
    onFailure: (suspend () -> Unit)? = null,
) {
    when (this) {
        is Result.Success -> onSuccess(value)
        is Result.GenericError -> (onError ?: onFailure)?.invoke()
        Result.Empty -> (onFailure ?: onError)?.invoke()
    }
}

/**
 * The server's errors go with their code and message to onError (or onFailure), calls that got no
 * answer to onNetworkError.
 */
suspend fun <T> Result<T>.handleResult(
    onSuccess: suspend (T) -> Unit,
    onError: (suspend (code: Int?, message: String?) -> Unit)? = null,
    onFailure: (suspend (code: Int?, message: String?) -> Unit)? = null,
    onNetworkError: suspend () -> Unit,
) {
    when (this) {
        is Result.Success -> onSuccess(value)
        is Result.GenericError -> (onError ?: onFailure)?.invoke(code, errorMessage)
        Result.Empty -> onNetworkError()
    }
}

/**
 * doOnApiError takes the server's errors, doOnFailure calls that got no answer, doOnError whichever
 * of the two has no callback of its own.
 */
suspend fun <T> Result<T>.handleResult(
    doOnSuccess: suspend (T) -> Unit,
    doOnApiError: (suspend (code: Int?, message: String?) -> Unit)? = null,
    doOnFailure: (suspend () -> Unit)? = null,
    doOnError: (suspend () -> Unit)? = null,
) {
    when (this) {
        is Result.Success -> doOnSuccess(value)
        is Result.GenericError -> doOnApiError?.invoke(code, errorMessage) ?: doOnError?.invoke()
        Result.Empty -> (doOnFailure ?: doOnError)?.invoke()
    }
}

suspend fun <T> handleResult(result: Result<T>, onSuccess: suspend (T) -> Unit, onError: (suspend () -> Unit)? = null) =
    result.handleResult(onSuccess, onError)
