/*
 * The states of one deposit attempt; an Error may carry no error type.
 */
package app.deposit.state

import deposit.model.DepositErrorType

sealed class DepositState {
    object Loading: DepositState()
    object Success: DepositState()
    data class Error(val messageType: DepositErrorType?): DepositState()
    object Idle : DepositState()
}
