/*
 * Helpers that let Robolectric tests start the app afresh within one JVM, where process-wide
 * objects outlive each test. waitUntil pumps the main looper until a condition holds; stopApp and
 * endPushQueue use it with reflection to let background work finish and reset static state before
 * Koin stops; rebind repoints a Koin lazy cached in a process-wide object at the current test's
 * instance.
 */
package fortuna.vegas.android

import android.os.HandlerThread
import android.os.Looper
import com.loopj.android.http.AsyncHttpClient
import fortuna.vegas.android.utils.translations.TranslationManager
import ie.nordavex.extremepush.message.ApiClient
import ie.nordavex.extremepush.message.ConnectionManager
import ie.nordavex.extremepush.message.TagStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.job
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.ThreadPoolExecutor

/** Runs the main looper until [condition] holds, failing after [seconds]. */
fun waitUntil(what: String, seconds: Long = 20, condition: () -> Boolean) {
    // seconds becomes a deadline; check throws IllegalStateException naming what once it passes.
    val end = System.currentTimeMillis() + seconds * 1000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out waiting until $what" }
        // Idling delivers posted work before the next check; the 10 ms sleep lets background
        // threads progress.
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
    // scope is private, so it is read by reflection; TranslationManager itself is the instance
    // because it is a Kotlin object.
    val scope = TranslationManager::class.java.getDeclaredField("scope").apply { isAccessible = true }
    // Done when no child job of the scope is active, so no fetch is running.
    waitUntil("texts fetched", 30) { (scope.get(TranslationManager) as CoroutineScope).coroutineContext.job.children.none { it.isActive } }
    // One more idle delivers the posts the ended fetch left on the main looper.
    shadowOf(Looper.getMainLooper()).idle()
    endPushQueue()
    stopKoin()
}

/**
 * Ends the push package's queue as the end of the app's process would. Its ConnectionManager is one
 * object for the JVM (one a process on a device): a request a test left in flight would answer into the
 * next test's queue (a 901 switches it off), and a queue left off, busy or holding syncs holds the next
 * test's. Stops the queue's thread, waits until the package's requests have ended, then drops the
 * manager, so the next test's app creates its own, and clears the tag stores' loaded flags, which a
 * request ended without its answer leaves set.
 */
fun endPushQueue() {
    val instance = ConnectionManager::class.java.getDeclaredField("instance").apply { isAccessible = true }
    // No manager means the queue was never started in this test, so there is nothing to end.
    val manager = instance.get(null) ?: return
    (ConnectionManager::class.java.getDeclaredField("handlerThread").apply { isAccessible = true }.get(manager) as HandlerThread)
        .apply { quit() }.join(10_000)
    val client = ApiClient::class.java.getDeclaredField("client").apply { isAccessible = true }.get(null) as AsyncHttpClient
    // Polls the shared AsyncHttpClient's pool until no request thread is busy.
    waitUntil("push requests ended", 30) { (client.threadPool as ThreadPoolExecutor).activeCount == 0 }
    instance.set(null, null)
    TagStore.tagsLoaded = false
    TagStore.otherTagsLoaded = false
}

/**
 * Points [field] of [holder], an object for the whole JVM whose Koin lazy was first read in an earlier
 * test's app (one Koin a process in the app, one a test here), at [now], this test's instance.
 */
fun rebind(holder: Any, field: String, now: Any) {
    // taken is the Lazy held in field; its _value caches the result of the first read, so
    // overwriting it makes later reads return now without running the initializer.
    val taken = holder.javaClass.getDeclaredField(field).apply { isAccessible = true }.get(holder)
    taken.javaClass.getDeclaredField("_value").apply { isAccessible = true }.set(taken, now)
}
