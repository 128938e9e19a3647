/*
 * Installs a default handler when the JUnit run starts, so an uncaught exception on any thread
 * without its own handler is printed to stderr with its stack trace and the run goes on.
 */
package fortuna.vegas.android

import org.junit.runner.Description
import org.junit.runner.notification.RunListener

/**
 * Gives the test JVM the default handler for exceptions of background threads that Android's
 * runtime has. Without one, the App Center crash handler that Vegas installs ends the JVM on the
 * first such exception, e.g. a start-up job still running after a test has stopped Koin.
 */
class UncaughtExceptionListener : RunListener() {
    override fun testRunStarted(description: Description?) {
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            System.err.println("Exception in thread \"${thread.name}\"")
            e.printStackTrace()
        }
    }
}
