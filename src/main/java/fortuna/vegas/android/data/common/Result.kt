/*
 * Covariant out T lets GenericError and Empty, typed Result<Nothing>, be returned wherever any
 * Result<T> is expected.
 */
package fortuna.vegas.android.data.common

/**
 * Outcome of a backend call: the answer, an error the server gave (HTTP code and message), or
 * Empty when no answer came (no connection, timeout).
 */
sealed class Result<out T> {
    data class Success<out T>(val value: T) : Result<T>()
    data class GenericError(val code: Int? = null, val errorMessage: String? = null) : Result<Nothing>()
    object Empty : Result<Nothing>()
}
