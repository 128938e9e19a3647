/*
 * Process-wide holder for the download URL and its observable events.
 */
package fortuna.vegas.android.utils.download

import androidx.lifecycle.MutableLiveData

object DownloadState {
    var url: String? = null
    val events = MutableLiveData<DownloadEvent>()
}
