/*
 * The outcomes a download reports: progress percentage, the finished file, or failure.
 */
package fortuna.vegas.android.utils.download

import java.io.File

sealed class DownloadEvent {
    data class InProgress(val progress: Int) : DownloadEvent()
    data class Success(val file: File) : DownloadEvent()
    object Failure : DownloadEvent()
}
