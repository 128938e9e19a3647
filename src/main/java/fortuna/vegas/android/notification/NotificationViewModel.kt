/*
 * Holds no state yet; it serves as the notification screen's lifecycle-scoped ViewModel.
 */
package fortuna.vegas.android.notification

import android.app.Application
import androidx.lifecycle.AndroidViewModel

class NotificationViewModel(app: Application) : AndroidViewModel(app) {

}
