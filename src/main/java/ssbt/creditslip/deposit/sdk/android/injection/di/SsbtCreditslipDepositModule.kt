package ssbt.creditslip.deposit.sdk.android.injection.di

import app.coroutines.DispatcherProvider
import app.coroutines.DispatcherProviderImpl
import app.deposit.state.DepositViewModel
import deposit.logging.ScreenLogger
import deposit.model.DepositLabels
import deposit.repository.DepositRepository
import deposit.rest.DepositApi
import deposit.rest.DepositService
import fortuna.vegas.android.tracking.ExceptionLogger
import fortuna.vegas.android.tracking.ScanStrings
import fortuna.vegas.android.tracking.ScreenTracker
import fortuna.vegas.android.utils.translations.TranslationManager
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module
import retrofit2.Retrofit

/**
 * The deposit screens and DepositViewModel, with the app's labels, screen tracking and exception log.
 * DepositApi comes from the app's unqualified Gson Retrofit.
 */
fun getSsbtCreditslipDepositModule(): Module = module {
    single<DispatcherProvider> { DispatcherProviderImpl() }
    single<DepositApi> { get<Retrofit>().create(DepositApi::class.java) }
    single { DepositService(api = get(), logger = get()) }
    single { DepositRepository(appDispatchers = get(), depositService = get()) }
    viewModel { DepositViewModel(appDispatchers = get(), repository = get()) }

    single<DepositLabels> { ScanStrings(TranslationManager) }
    single<ScreenLogger> { ScreenTracker() }
    single<deposit.logging.ExceptionLogger> { ExceptionLogger() }
}
