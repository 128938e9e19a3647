/*
 * Supplies the deposit module's labels by translating one fixed key for each label through the
 * given TranslationManager.
 */
package fortuna.vegas.android.tracking

import deposit.model.DepositLabels
import fortuna.vegas.android.utils.translations.TranslationManager

/**
 * Every value is translated once, when the object is built, so a later language change takes
 * effect only in a new instance.
 */
class ScanStrings(tm: TranslationManager): DepositLabels {
    override val scanInfo = tm.translate("ssbt.account.scan.info")
    override val pinButton = tm.translate("ssbt.account.pin.button")
    override val pinTitle = tm.translate("ssbt.account.pin.title")
    override val pinInfo = tm.translate("ssbt.account.pin.info")
    override val ticketIdHint = tm.translate("ssbt.account.ticket.idHint")
    override val codeHint = tm.translate("ssbt.code.hint")
    override val depositButton = tm.translate("ssbt.deposit.button")
    override val scanButton = tm.translate("ssbt.scan.button")
    override val formInvalidInput = tm.translate("ssbt.form.invalid.input")
    override val successTitle = tm.translate("ssbt.success.title")
    override val successInfo = tm.translate("ssbt.success.info")
    override val errorTitle = tm.translate("ssbt.error.title")
    override val errorInfo = tm.translate("ssbt.error.info")
    override val errorInfoInvalidTicket = tm.translate("ssbt.error.info.invalid.ticket")
    override val errorInfoDailyLimit = tm.translate("ssbt.error.info.daily.limit")
    override val depositAgainButton = tm.translate("ssbt.deposit.again.button")
}
