/*
 * Drives the app from its launcher intent through every screen it starts by itself, then reports
 * where it ends up. The BeforeClass hook starts StandInServer before any Application exists.
 * start() then launches the first activity and idles the main looper in half-second steps for
 * thirty seconds, relaunching each activity the current one starts. Finally it prints the last
 * screen's visible texts and the App Center log counts, and renders a PNG when native graphics are
 * on.
 */
package fortuna.vegas.android

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.config.ConfigurationRegistry
import standin.AppCenterIngestion
import standin.StandInServer
import java.io.File
import java.time.Duration

/**
 * Not a test: starts the app under Robolectric as Android launches it (`mvn -B -q -Pstart test`).
 * Starts the stand-in server, launches the manifest's MAIN/LAUNCHER activity, follows the screens it
 * routes to, then prints the last screen's name and texts and the logs App Center posted to the stand-in
 * server; where the native graphics library loads (Linux x86_64) it also writes target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    companion object {
        /** Before the Application starts: it calls the servers in onCreate. */
        @JvmStatic
        @BeforeClass
        fun startServers() {
            StandInServer.start()
        }
    }

    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // the device's id, which log-in sends, and its keystore, which keeps the stored password
        android.provider.Settings.Secure.putString(app.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "5ca1ab1e")
        // addProvider appends the provider at the lowest priority for the whole JVM, and does
        // nothing if a provider of the same name is already installed.
        java.security.Security.addProvider(standin.KeystoreStandIn())
        // getLaunchIntentForPackage resolves the MAIN/LAUNCHER activity of the merged manifest and
        // returns null when there is none.
        var intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("no MAIN/LAUNCHER activity in the manifest")
        var activity: Activity = launch(intent)
        // The loop has no break, so it always runs the full 30 s even after the last screen
        // settles, and a screen started in its final pass is never followed.
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            // Advances Robolectric's main-looper clock by 500 ms each pass so delayed posts run;
            // the real sleep below gives background threads time to post their results back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(100)
            // nextStartedActivity consumes the recorded intent, so each start is seen once; while
            // nothing new starts, the same activity keeps being idled.
            val next = shadowOf(activity).nextStartedActivity ?: continue
            println("screen: ${activity.javaClass.simpleName} -> ${next.component?.className}")
            intent = next
            // The previous activity is not finished or destroyed; it stays alive next to the new
            // one.
            activity = launch(intent)
        }
        val root = activity.window.decorView
        println("screen: ${activity.javaClass.name} (title \"${activity.title}\", ${root.width}x${root.height} px)")
        println("texts: " + texts(root).joinToString(" | "))
        val posted = AppCenterIngestion.logs(StandInServer.start())
        // The list is shared with the server's threads, so it is read under its own lock; entries
        // are counted per type field, e.g. two entries of type A and one of type B print {A=2,
        // B=1}.
        println("App Center logs: " + synchronized(posted) { posted.groupingBy { it["type"].asString }.eachCount() })
        // Only NATIVE graphics mode renders real pixels, so in any other mode no PNG is written.
        if (ConfigurationRegistry.get(GraphicsMode.Mode::class.java) == GraphicsMode.Mode.NATIVE) {
            // Uses the laid-out decor view's size; createBitmap throws if either side is zero.
            val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bmp))
            val out = File("target/screenshots/start.png")
            // Creates target/screenshots under the working directory when it is missing.
            out.absoluteFile.parentFile.mkdirs()
            out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("png: ${out.path}")
        }
        // Stops the Koin context the Application started, so a later test class in the same JVM
        // can start its own.
        stopKoin()
    }

    /**
     * The intent must name a component class; setup() takes the activity through create, start,
     * postCreate, resume and visible.
     */
    private fun launch(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<out Activity>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * Walks the tree depth-first in child order and stops at any view that is not VISIBLE, so a
     * hidden group hides all its children; e.g. a visible layout with a TextView "Log in" and a
     * GONE TextView "Error" gives [Log in].
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
