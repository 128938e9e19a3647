/*
 * Texts for the deposit screens: scan and PIN prompts, input hints, the validation message,
 * buttons, and the error and success results.
 */
package deposit.model

interface DepositLabels {
    val scanButton: String
    val scanInfo: String
    val depositButton: String
    val pinButton: String
    val pinInfo: String
    val errorInfo: String
    val errorInfoDailyLimit: String
    val errorInfoInvalidTicket: String
    val errorTitle: String
    val successInfo: String
    val successTitle: String
    val codeHint: String
    val ticketIdHint: String
    val formInvalidInput: String
    val depositAgainButton: String
    val pinTitle: String
}
