package fortuna.vegas.android

import android.os.Looper
import fortuna.vegas.android.utils.translations.TranslationManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.job
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [condition] holds, failing after [seconds]. */
fun waitUntil(what: String, seconds: Long = 20, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out waiting until $what" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/**
 * Stops the app's Koin once the texts' fetch that Vegas starts has ended and its last post reached
 * initializedState. TranslationManager is one object for the JVM: a fetch still running would fail
 * on the next test's app, and a post left undelivered when the test's looper is dropped would keep
 * initializedState from taking any later post.
 */
fun stopApp() {
    val scope = TranslationManager::class.java.getDeclaredField("scope").apply { isAccessible = true }
    waitUntil("texts fetched", 30) { (scope.get(TranslationManager) as CoroutineScope).coroutineContext.job.children.none { it.isActive } }
    shadowOf(Looper.getMainLooper()).idle()
    stopKoin()
}

/**
 * Points [field] of [holder], an object for the whole JVM whose Koin lazy was first read in an earlier
 * test's app (one Koin a process in the app, one a test here), at [now], this test's instance.
 */
fun rebind(holder: Any, field: String, now: Any) {
    val taken = holder.javaClass.getDeclaredField(field).apply { isAccessible = true }.get(holder)
    taken.javaClass.getDeclaredField("_value").apply { isAccessible = true }.set(taken, now)
}
