/*
 * Downloads the file at the URL held in DownloadState into app-specific external storage. It posts
 * progress, success or failure to DownloadState.events, which observers can read from any thread
 * because postValue is used. The URL must be set before the work runs.
 */
package fortuna.vegas.android.utils.download

import android.content.Context
import android.os.Environment
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.io.File
import java.io.FileOutputStream
import java.net.URL

class DownloadWorker(private val context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        try {
            if (DownloadState.url == null) {
                DownloadState.events.postValue(DownloadEvent.Failure)
                return Result.failure()
            }

            if (DownloadState.url?.startsWith("https") == false) {
                DownloadState.url = DownloadState.url?.replace("http", "https");
            }

            val connection = URL(DownloadState.url).openConnection()
            connection.connect()

            // contentLength is -1 when the server does not send a length; in that case no progress
            // events are posted.
            val lengthOfFile = connection.contentLength
            val inputStream = connection.getInputStream()
            val data = ByteArray(1024)
            var total: Long = 0

            var count: Int
            // The fixed file name means each download overwrites the previous one.
            val outputFile = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "vegas_update.apk")
            val output = FileOutputStream(outputFile)
            count = inputStream.read(data)

            while (count != -1) {
                total += count.toLong()
                output.write(data, 0, count)
                if (lengthOfFile > 0) {
                    // For example, with a length of 2048 bytes, the first 1024-byte read gives
                    // 1024*100/2048 = 50.
                    val progress = ((total * 100) / lengthOfFile).toInt()
                    DownloadState.events.postValue(DownloadEvent.InProgress(progress))
                }
                count = inputStream.read(data)
            }

            output.close()
            inputStream.close()
            DownloadState.events.postValue(DownloadEvent.Success(outputFile))
        } catch (e: Exception) {
            // Any exception, including a failed connection or write, posts Failure and fails the
            // work.
            DownloadState.events.postValue(DownloadEvent.Failure)
            return Result.failure()
        }

        return Result.success()
    }
}
