package fortuna.vegas.android.di

import fortuna.vegas.android.account.AccountViewModel
import fortuna.vegas.android.changepassword.ChangePasswordViewModel
import fortuna.vegas.android.contact.ContactFormViewModel
import fortuna.vegas.android.favourites.FavouritesViewModel
import fortuna.vegas.android.gamedetails.GameDetailsViewModel
import fortuna.vegas.android.home.HomeViewModel
import fortuna.vegas.android.login.LoginViewModel
import fortuna.vegas.android.presentation.bonus.BonusViewModel
import fortuna.vegas.android.presentation.games.CategoryListViewModel
import fortuna.vegas.android.presentation.main.LanguageViewModel
import fortuna.vegas.android.presentation.main.MainViewModel
import fortuna.vegas.android.presentation.splash.SplashViewModel
import fortuna.vegas.android.search.SearchViewModel
import fortuna.vegas.android.utils.JackpotViewModel
import fortuna.vegas.android.utils.window.WindowViewModel
import fortuna.vegas.android.webview.AuthorizedViewModel
import fortuna.vegas.android.ui.gdpr.ClientRepository
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module

/**
 * Koin module listing every screen's view model. Each get() is resolved by type when the screen
 * first asks for its view model, so the number and types of get() calls must match the
 * constructor; a changed parameter list with no matching definition fails at that moment, not at
 * startup.
 */
internal val DependencyModuleInit: Module.() -> Unit = {
    viewModel { SplashViewModel(get(), get(), get()) }
    viewModel { fortuna.vegas.android.presentation.main.MainViewModel(get()) }
    viewModel { GameDetailsViewModel(get(), get(), get()) }
    viewModel { SearchViewModel(get(), get(), get()) }
    viewModel { CategoryListViewModel(get(), get()) }
    viewModel { LoginViewModel(get(), get(), get(), get()) }
    viewModel { ClientRepository(get(), get()) }
    viewModel { AccountViewModel(get(), get(), get(), get()) }
    viewModel { HomeViewModel(get(), get()) }
    viewModel { FavouritesViewModel(get(), get()) }
    viewModel { WindowViewModel(get(), get()) }
    viewModel { BonusViewModel(get(), get()) }
    viewModel { ChangePasswordViewModel(get()) }
    viewModel { ContactFormViewModel(get(), get()) }
    viewModel { JackpotViewModel(get()) }
    viewModel { AuthorizedViewModel(get(), get()) }
    viewModel { LanguageViewModel(get(), get()) }
}
