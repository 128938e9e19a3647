/*
 * Deposit screens; PROGRESS is shown while a deposit call runs.
 */
package app.deposit.state

enum class InputType {
    PIN,
    BARCODE,
    PROGRESS
}
