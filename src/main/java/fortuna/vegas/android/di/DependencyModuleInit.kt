package fortuna.vegas.android.di

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module

/**
 * Koin module listing every screen's view model, each built by its BindingFactory. The factory's
 * get() calls are resolved by type when the screen first asks for its view model; a missing
 * definition fails at that moment, not at startup.
 */
internal val DependencyModuleInit: Module.() -> Unit = {
    // A line marked "comes in with" is taken in as soon as its view model is in the build.
    viewModel(definition = BindingFactoryI)
    viewModel(definition = BindingFactoryJ)
    viewModel(definition = BindingFactoryK)
    viewModel(definition = BindingFactoryL)
    viewModel(definition = BindingFactoryM)
    viewModel(definition = BindingFactoryN)
    viewModel(definition = BindingFactoryO)
    viewModel(definition = BindingFactoryP)
    viewModel(definition = BindingFactoryQ)
    viewModel(definition = BindingFactoryA)
    viewModel(definition = BindingFactoryB)
    viewModel(definition = BindingFactoryC)
    viewModel(definition = BindingFactoryD)
    viewModel(definition = BindingFactoryE)
    viewModel(definition = BindingFactoryF)
    viewModel(definition = BindingFactoryG)
    viewModel(definition = BindingFactoryH)
}
