package fortuna.vegas.android.di

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module

/**
 * Koin module listing every screen's view model, each built by its factory (SplashViewModelFactory
 * and so on). The factory's get() calls are resolved by type when the screen first asks for its
 * view model; a missing definition fails at that moment, not at startup.
 */
internal val DependencyModuleInit: Module.() -> Unit = {
    viewModel(definition = SplashViewModelFactory)
    viewModel(definition = MainViewModelFactory)
    viewModel(definition = GameDetailsViewModelFactory)
    viewModel(definition = SearchViewModelFactory)
    viewModel(definition = CategoryListViewModelFactory)
    viewModel(definition = LoginViewModelFactory)
    viewModel(definition = ClientRepositoryFactory)
    viewModel(definition = AccountViewModelFactory)
    viewModel(definition = HomeViewModelFactory)
    viewModel(definition = FavouritesViewModelFactory)
    viewModel(definition = WindowViewModelFactory)
    viewModel(definition = BonusViewModelFactory)
    viewModel(definition = ChangePasswordViewModelFactory)
    viewModel(definition = ContactFormViewModelFactory)
    viewModel(definition = JackpotViewModelFactory)
    viewModel(definition = AuthorizedViewModelFactory)
    viewModel(definition = LanguageViewModelFactory)
}
