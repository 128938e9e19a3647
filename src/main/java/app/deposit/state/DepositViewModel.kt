/*
 * Drives a deposit screen through two state flows: which input screen is shown, and the state of
 * the deposit attempt. Each deposit call switches the screen to PROGRESS and emits Loading, then
 * Success or Error from the repository response. The switch methods record which input screen was
 * chosen last.
 */
package app.deposit.state

import app.coroutines.DispatcherProvider
import deposit.repository.DepositRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class DepositViewModel(
    appDispatchers: DispatcherProvider,
    private val repository: DepositRepository
) : BaseViewModel(appDispatchers) {

    private val depositStateFlow: MutableStateFlow<DepositState> = MutableStateFlow(DepositState.Idle)
    val deposit: StateFlow<DepositState>
        get() = depositStateFlow

    private val inputTypeStateFlow: MutableStateFlow<InputType> = MutableStateFlow(InputType.BARCODE)
    val inputType: StateFlow<InputType>
        get() = inputTypeStateFlow

    // Input screen to return to after a deposit attempt
    private var lastInputScreenType = InputType.BARCODE


    /**
     * Runs in the main-dispatcher scope. A null response and a success that is not true both give
     * Error, with a null type when the response is null.
     */
    fun depositWithBarcode(barcode: String) = launch {
        inputTypeStateFlow.value = InputType.PROGRESS
        depositStateFlow.value = DepositState.Loading
        val response = repository.depositWithBarcode(barcode)
        if(response?.success == true) {
            depositStateFlow.value = DepositState.Success
        } else {
            depositStateFlow.value = DepositState.Error(response?.message)
        }
    }

    fun depositWithPin(pin: String, controlNumber: String) = launch {
        inputTypeStateFlow.value = InputType.PROGRESS
        depositStateFlow.value = DepositState.Loading
        val response = repository.depositWithPin(pin, controlNumber)
        if(response?.success == true) {
            depositStateFlow.value = DepositState.Success
        } else {
            depositStateFlow.value = DepositState.Error(response?.message)
        }
    }


    fun switchToBarcodeScreen() {
        lastInputScreenType = InputType.BARCODE
        inputTypeStateFlow.value = lastInputScreenType
    }

    /**
     * Leaves PROGRESS after an attempt and restores barcode or pin, whichever was picked last,
     * with barcode as the default.
     */
    fun switchToLastInputScreen() {
        inputTypeStateFlow.value = lastInputScreenType
    }

    fun switchToPinScreen() {
        lastInputScreenType = InputType.PIN
        inputTypeStateFlow.value = lastInputScreenType
    }
}
