/*
 * Drives DepositFragment inside a Robolectric activity against a server started in the test,
 * through Koin with the deposit module plus the host bindings the app would give. Each test resets
 * the server, logs a player in and sends that session cookie on every request, opens the fragment
 * with or without the camera permission, acts on the screen in the fragment's container, waits for
 * the result screen, and checks its texts and the server's balance. stopKoin after each test lets
 * the next start Koin again.
 */
package app.deposit.view

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.os.Looper
import android.os.Message
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import app.R
import com.google.android.material.textfield.TextInputEditText
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.MultiFormatWriter
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import deposit.logging.ScreenLogger
import deposit.model.DepositLabels
import fortuna.vegas.android.BuildConfig
import fortuna.vegas.android.tracking.ExceptionLogger
import fortuna.vegas.android.tracking.ScreenTracker
import java.lang.reflect.Proxy
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import ssbt.creditslip.deposit.sdk.android.injection.di.getSsbtCreditslipDepositModule
import standin.Accounts
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DepositFragmentTest {

    private lateinit var server: StandInServer
    private lateinit var activity: FragmentActivity
    /**
     * Read from Koin on each access, so it is always the labels of the Koin started in setUp.
     */
    private val labels: DepositLabels get() = get(DepositLabels::class.java)

    @Before
    fun setUp() {
        // Every test's balance asserts count from the same 250 whatever ran before, which relies
        // on this reset.
        server = StandInServer.start().apply { reset() }
        val accounts = Accounts.of(server)
        // open's result becomes the SESSION cookie value the interceptor below adds to every
        // request.
        val session = "SESSION=" + accounts.open(accounts.check("player", "Vegas2024"))
        startKoin {
            modules(getSsbtCreditslipDepositModule(), module {
                // the host's bindings (RetrofitModule): labels that name themselves, the app's loggers
                single { Proxy.newProxyInstance(javaClass.classLoader, arrayOf(DepositLabels::class.java)) { _, m, _ -> m.name } as DepositLabels }
                // Every label method returns its own name, so each text the tests compare against
                // is distinct and tells which label was shown.
                single<ScreenLogger> { ScreenTracker() }
                single<deposit.logging.ExceptionLogger> { ExceptionLogger() }
                single {
                    // The deposit module asks for an unqualified Retrofit; this one converts with
                    // Gson and carries the logged-in session.
                    Retrofit.Builder().baseUrl(BuildConfig.CLIENT_API_URL)
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(OkHttpClient.Builder().addInterceptor {
                            // header replaces any Cookie the request had with the session.
                            it.proceed(it.request().newBuilder().header("Cookie", session).build())
                        }.build())
                        .build()
                }
            })
        }
    }

    @After
    fun tearDown() {
        // Koin refuses a second startKoin while one is running, so each test stops its own.
        stopKoin()
    }

    private fun open(camera: Boolean) {
        // Granted before the activity exists, the fragment finds the permission already held;
        // without it the fragment asks, as deniedCameraPermissionOpensPinForm checks.
        if (camera) shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.CAMERA)
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow attaches the fragment synchronously; idle then runs the posted work so its
        // first child screen is in place.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, DepositFragment()).commitNow()
        idle()
    }

    /**
     * Reads the balance from the server's account record, not the screen, so it shows what the
     * deposit really changed.
     */
    private fun balance() = Accounts.of(server).check("player", "Vegas2024").getAsJsonObject("client")["balance"].asDouble

    /**
     * Robolectric's paused main looper runs nothing on its own; idle runs every task due now.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * single() fails unless DepositFragment is the activity's only fragment; the current step is
     * whatever its child manager shows in R.id.container.
     */
    private fun shown(): Fragment =
        activity.supportFragmentManager.fragments.single().childFragmentManager.findFragmentById(R.id.container)!!

    private fun text(id: Int) = shown().requireView().findViewById<TextView>(id).text.toString()

    /** Runs the main looper until the deposit call has come back and a result shows. */
    private fun awaitResult() {
        // The deposit call runs off the main thread and posts back, so the loop sleeps 20 ms to
        // let it progress and idles to deliver its posts, for at most 30 s.
        val end = System.currentTimeMillis() + 30_000
        // ProgressFragment alone is not enough: the loop also waits for deposit_again to become
        // visible.
        while (shown() !is ProgressFragment ||
            shown().requireView().findViewById<Button>(R.id.deposit_again).visibility != android.view.View.VISIBLE) {
            assertTrue("no deposit result", System.currentTimeMillis() < end)
            Thread.sleep(20)
            idle()
        }
    }

    /**
     * Fills both fields of the PIN screen and taps deposit; the result is awaited separately.
     */
    private fun typeAndDeposit(ticketId: String, code: String) {
        val pin = shown().requireView()
        pin.findViewById<TextInputEditText>(R.id.pin).setText(ticketId)
        pin.findViewById<TextInputEditText>(R.id.code).setText(code)
        pin.findViewById<Button>(R.id.deposit).performClick()
        idle()
    }

    @Test
    fun scannedBarcodeDepositsAndShowsSuccess() {
        open(camera = true)
        assertTrue(shown() is BarcodeFragment)

        // the camera's decoder: zxing decodes an image of the slip's barcode and posts the result
        val matrix = MultiFormatWriter().encode("4012345678901", BarcodeFormat.CODE_128, 400, 120)
        // Set bits become opaque black pixels and clear ones white (-1), row by row: with width
        // 400, index 401 is x 1, y 1.
        val pixels = IntArray(matrix.width * matrix.height) { if (matrix[it % matrix.width, it / matrix.width]) 0xFF000000.toInt() else -1 }
        // Decoding the rendered image gives a real zxing Result, as the camera's decoder would.
        val decoded = MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(matrix.width, matrix.height, pixels))))
        val scanner = shown().requireView().findViewById<DecoratedBarcodeView>(R.id.barcode_scanner).barcodeView
        // resultHandler is BarcodeView's private handler; reading it by reflection lets the test
        // enter the path a decoded frame takes, with no camera.
        val handler = BarcodeView::class.java.getDeclaredField("resultHandler").apply { isAccessible = true }.get(scanner) as android.os.Handler
        // zxing_decode_succeeded carrying a BarcodeResult is the message a successful decode
        // sends; no source data is needed, hence null.
        Message.obtain(handler, com.google.zxing.client.android.R.id.zxing_decode_succeeded, BarcodeResult(decoded, null)).sendToTarget()

        awaitResult()
        assertEquals(labels.successTitle, text(R.id.title))
        assertEquals(labels.successInfo, text(R.id.description))
        // 250 before, so this slip added 25.
        assertEquals(275.0, balance(), 0.001)
    }

    @Test
    fun ticketIdAndCodeDeposit() {
        open(camera = true)
        shown().requireView().findViewById<Button>(R.id.go_pin).performClick()
        idle()
        assertTrue(shown() is PinFragment)

        typeAndDeposit("B81D04E2", "7310")

        awaitResult()
        assertEquals(labels.successTitle, text(R.id.title))
        // 40 more than the 250 start.
        assertEquals(290.0, balance(), 0.001)
    }

    @Test
    fun invalidTicketAndDailyLimitShowTheirMessages() {
        open(camera = false)
        // Denying the camera makes the fragment fall back to the PIN form.
        activity.onRequestPermissionsResult(shadowOf(activity).lastRequestedPermission.requestCode,
            arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()

        typeAndDeposit("c5f2a7d9", "1984")
        awaitResult()
        assertEquals(labels.errorTitle, text(R.id.title))
        assertEquals(labels.errorInfoDailyLimit, text(R.id.description))

        // deposit_again leads back to the PIN form for a second try.
        shown().requireView().findViewById<Button>(R.id.deposit_again).performClick()
        idle()
        assertTrue(shown() is PinFragment)
        typeAndDeposit("c5f2a7d9", "1985")
        awaitResult()
        assertEquals(labels.errorInfoInvalidTicket, text(R.id.description))
        // Neither attempt changed the balance.
        assertEquals(250.0, balance(), 0.001)
    }

    @Test
    fun emptyFieldIsRefusedBeforeAnyCall() {
        open(camera = true)
        shown().requireView().findViewById<Button>(R.id.go_pin).performClick()
        idle()
        val pin = shown().requireView()
        pin.findViewById<TextInputEditText>(R.id.pin).setText("a7c3e91f")
        pin.findViewById<TextInputEditText>(R.id.code).setText("  ")
        // A code of blanks counts as empty: the button stays disabled.
        assertFalse(pin.findViewById<Button>(R.id.deposit).isEnabled)

        // performClick runs the click listener even on a disabled button, so this checks that the
        // fragment itself refuses the input with a toast and makes no call: the balance stays 250.
        pin.findViewById<Button>(R.id.deposit).performClick()
        idle()
        assertEquals(labels.formInvalidInput, ShadowToast.getTextOfLatestToast())
        assertTrue(shown() is PinFragment)
        assertEquals(250.0, balance(), 0.001)
    }

    @Test
    fun deniedCameraPermissionOpensPinForm() {
        open(camera = false)
        // Without the grant in open, the fragment asks for the camera and nothing else.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())

        // Answers the request as denied, as the user's choice would.
        activity.onRequestPermissionsResult(shadowOf(activity).lastRequestedPermission.requestCode,
            arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()

        assertTrue(shown() is PinFragment)
        assertEquals(labels.pinTitle, text(R.id.title))
    }
}
