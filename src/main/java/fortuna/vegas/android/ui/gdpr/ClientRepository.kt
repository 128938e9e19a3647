package fortuna.vegas.android.ui.gdpr

import androidx.lifecycle.ViewModel
import fortuna.vegas.android.configuration.ConfigurationRepo

/**
 * View model of the GDPR consent screen, whose terms come from the configuration. No screen asks
 * for it yet, so it holds nothing more.
 */
class ClientRepository(configurationRepo: ConfigurationRepo) : ViewModel()
