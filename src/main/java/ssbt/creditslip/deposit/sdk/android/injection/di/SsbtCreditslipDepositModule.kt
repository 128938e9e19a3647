package ssbt.creditslip.deposit.sdk.android.injection.di

import app.coroutines.DispatcherProvider
import app.coroutines.DispatcherProviderImpl
import app.deposit.state.DepositViewModel
import deposit.repository.DepositRepository
import deposit.rest.DepositApi
import deposit.rest.DepositService
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module
import retrofit2.Retrofit

/**
 * The deposit screens and DepositViewModel. The app's labels, screen tracking and exception log and
 * the unqualified Gson Retrofit that DepositApi comes from are the app's RetrofitModule.
 */
fun getSsbtCreditslipDepositModule(): Module = module {
    single<DispatcherProvider> { DispatcherProviderImpl() }
    single<DepositApi> { get<Retrofit>().create(DepositApi::class.java) }
    single { DepositService(api = get(), logger = get()) }
    single { DepositRepository(appDispatchers = get(), depositService = get()) }
    viewModel { DepositViewModel(appDispatchers = get(), repository = get()) }
}
