/*
 * Sink for exceptions that DepositService catches instead of rethrowing them.
 */
package deposit.logging

interface ExceptionLogger {
    fun logException(exception: Exception)
}
