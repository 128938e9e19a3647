/*
 * Looks up ContactFormViewModel through Koin's getViewModel for the given owner and is called like
 * a function. Repeated calls with the same owner get the instance held in that owner's
 * ViewModelStore.
 */
package fortuna.vegas.android.contact

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

// Resolves the contact form view model through Koin for the given owner.
class ViewModelResolver(private val owner: ViewModelStoreOwner, private val qualifier: Qualifier?, private val parameters: ParametersDefinition?) : () -> ViewModel {
    override fun invoke(): ViewModel {
        return owner.getViewModel(qualifier, null, ContactFormViewModel::class, parameters)
    }
}
