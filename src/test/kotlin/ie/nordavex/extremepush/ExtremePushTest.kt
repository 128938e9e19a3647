/*
 * Robolectric tests of the push package on its own, under a plain Application, with a fresh
 * PushRoute added to the test server for each test. They cover registration and token sync,
 * notifications and their taps, user, tags and events, retries after a timeout or an error code,
 * inbox and badge events, beacons, geofences, and the switch-off on an unknown device. register()
 * builds the package as the app does and waits for a stored device id; tests then act and poll the
 * route's recorded requests. tap() replays a notification's content intent through the
 * click-handling service, and post() queues a message on the server.
 */
package ie.nordavex.extremepush

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.location.LocationServices
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import fortuna.vegas.android.endPushQueue
import fortuna.vegas.android.waitUntil
import ie.nordavex.extremepush.data.model.BadgeTarget
import ie.nordavex.extremepush.data.model.InboxEvent
import ie.nordavex.extremepush.message.ConnectionManager
import ie.nordavex.extremepush.util.AppSettings
import ie.nordavex.extremepush.util.Bus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import standin.PushRoute
import standin.StandInServer
import java.net.HttpURLConnection
import java.net.URL
import java.io.File
import java.nio.ByteBuffer
import java.time.Duration
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ExtremePushTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var server: PushRoute
    private val links = mutableListOf<String>()

    @Before
    fun startServer() {
        val standIn = StandInServer.start()
        // A new PushRoute per test, so its record of requests starts empty.
        server = PushRoute(standIn)
        standIn.add(server)
    }

    @After
    fun endQueue() = endPushQueue()

    /** Starts the push package as the app does, and waits for the push id. */
    private fun register(): String {
        // The listener keeps each deep link handed to the app, in order, for the tap tests to
        // compare.
        ExtremePush.Builder("app-key", "sender").setDeeplinkListener { link, _ -> links.add(link) }.create(app)
        waitUntil("registered", 45) { AppSettings.getDeviceId(app).isNotEmpty() }
        return AppSettings.getDeviceId(app)
    }

    private fun push(vararg data: Pair<String, String>) =
        RemoteMessage.Builder("sender").setData(mapOf(*data)).build()

    private fun notifications(): List<Notification> =
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    private fun tap(notification: Notification) {
        val intent = shadowOf(notification.contentIntent).savedIntent
        // create() then startCommand(0, 1) delivers the tap's intent to the service, as a first
        // start with id 1 would.
        Robolectric.buildService(NotificationOnClickHandlerService::class.java, intent).create().startCommand(0, 1)
    }

    @Test
    fun registersAndSendsTheFirebaseToken() {
        val id = register()
        assertEquals(id, "1001")
        assertEquals("app-key", server.sent("device/register")[0].get("appkey").asString)
        val token = FirebaseInstanceId.getInstance().instanceId.result.token
        // The device record on the server must end up with the Firebase token, which can arrive
        // after the id.
        waitUntil("token synced", 45) { server.data(id)?.get("deviceToken")?.asString == token }
    }

    @Test
    fun showsAnXpushNotificationAndOpensItsUrlOnTap() {
        register()
        val message = push("xpush" to "1", "id" to "42", "title" to "Jackpot", "alert" to "The jackpot is 1 000 000", "url" to "https://example.com/jackpot")
        // The test expects the xpush entry to mark the message as one for the package.
        assertTrue(ExtremePush.isPushMessage(app, message))
        ExtremePush.handleMessage(app, message)

        val shown = notifications().single()
        assertEquals("Jackpot", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("The jackpot is 1 000 000", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        tap(shown)
        // The service starts the view activity, so the application's shadow is where the intent is
        // recorded.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.com/jackpot", opened.dataString)
        // The click report is expected to name the push id as its label, with code 1.
        waitUntil("click reported", 45) { server.sent("action/hit").any { it.get("label").asString == "42" && it.get("code").asInt == 1 } }
    }

    @Test
    fun aDeepLinkPushHandsItsLinkToTheAppOnTap() {
        register()
        ExtremePush.handleMessage(app, push("xpush" to "1", "id" to "7", "title" to "Bonus", "deeplink" to "ftnvegascp://account"))
        tap(notifications().single())
        assertEquals(listOf("ftnvegascp://account"), links)
    }

    @Test
    fun eachNotificationsTapOpensItsOwnMessage() {
        register()
        // 205, then 204 with the click counter one on: id plus counter is the same for both
        ExtremePush.handleMessage(app, push("xpush" to "1", "id" to "205", "title" to "Jackpot", "deeplink" to "ftnvegascp://games"))
        ExtremePush.handleMessage(app, push("xpush" to "1", "id" to "204", "title" to "Bonus", "deeplink" to "ftnvegascp://account"))
        // Android shares one PendingIntent between notifications with the same request code and an
        // equal intent, extras aside, so a collision could make this tap open the other message.
        // The assertion checks that the Bonus tap hands over only its own link.
        tap(notifications().single { it.extras.getCharSequence(Notification.EXTRA_TITLE) == "Bonus" })
        assertEquals(listOf("ftnvegascp://account"), links)
    }

    @Test
    fun theUserIdReachesTheServer() {
        val id = register()
        ExtremePush.instance?.setUser("lucky7")
        waitUntil("user synced", 45) { server.data(id)?.get("user_id")?.asString == "lucky7" }
    }

    @Test
    fun tagsEventsAndTheirPushesGoThroughTheServer() {
        val id = register()
        // Nothing delivers this message through Firebase here. It is expected to arrive with a
        // reply to the package's requests.
        post("send", """{"to":"$id","push":{"id":"9","title":"Free spins","alert":"10 free spins"}}""")

        ExtremePush.instance!!.hitTag("vip")
        ExtremePush.instance!!.hitEvent("deposit", "50", "confirm")
        Robolectric.buildActivity(Activity::class.java).setup()

        // Comparing the array as a string means the request carried exactly one tag, vip.
        waitUntil("tag sent", 45) { server.sent("tags/hit").any { it.getAsJsonArray("tags").toString() == "[\"vip\"]" } }
        waitUntil("event sent", 45) { server.sent("event/hit").any { it.get("event").asString == "deposit" } }
        waitUntil("push of the reply shown", 45) { notifications().any { it.extras.getCharSequence(Notification.EXTRA_TITLE) == "Free spins" } }
    }

    /** The push server, but [answer] takes its first request on [path]. */
    private fun answerFirst(path: String, answer: (StandInServer.Exchange) -> Unit) {
        // compareAndSet lets only the first matching request reach answer, even if two arrive
        // together. The rest, and every other path, go to the test's PushRoute, which therefore
        // never records the taken request.
        val taken = AtomicBoolean()
        StandInServer.start().add(object : StandInServer.Route {
            override fun prefix() = "/push/"
            override fun handle(exchange: StandInServer.Exchange) =
                if (exchange.path == path && taken.compareAndSet(false, true)) true.also { answer(exchange) } else server.handle(exchange)
        })
    }

    @Test
    fun aTagRequestThatFailsAfterItsTimeoutGivesItsTagsBackOnce() {
        register()
        val held = CountDownLatch(1)
        val answer = CountDownLatch(1)
        // held shows that the request has arrived. answer keeps the handler blocked for up to 20
        // s, so the 503 comes only after the client has given up.
        answerFirst("tags/hit") { held.countDown(); answer.await(20, TimeUnit.SECONDS); it.json(503, "Service unavailable") }
        ExtremePush.instance!!.hitTag("vip")
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        check(held.await(45, TimeUnit.SECONDS))
        // Moves the main-looper clock 30 s on, so delayed work posted to the main thread comes due
        // while the request is still unanswered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        waitUntil("tags back after the timeout", 45) { File(app.filesDir, "tags_log.txt").readText().contains("vip") }
        // The late 503 is let through only after the tags are back, so a second give-back caused
        // by the failure would show up below.
        answer.countDown()
        waitUntil("failure answered", 45) { ShadowLog.getLogsForTag("XP/ConnectionManager").any { it.msg.startsWith("On tagsHit failure") } }

        activity.pause()
        waitUntil("tags sent again", 45) { server.sent("tags/hit").isNotEmpty() }
        // single() and the one-tag array show that the tag was sent again once and given back
        // once, not twice.
        assertEquals("[\"vip\"]", server.sent("tags/hit").single().getAsJsonArray("tags").toString())
    }

    @Test
    fun aSyncAnsweredWithAnErrorCodeLetsTheNextSyncGo() {
        val id = register()
        // Waiting for the token sync first means the device/update that answerFirst takes is the
        // user change, not the token.
        waitUntil("token synced", 45) { server.data(id)?.has("deviceToken") == true }
        val refused = CountDownLatch(1)
        answerFirst("device/update") { it.json(500, """{"code":500,"message":"Try later"}"""); refused.countDown() }
        ExtremePush.instance!!.setUser("lucky7")
        check(refused.await(45, TimeUnit.SECONDS))
        // The same value is set again. After the error, the test expects this second sync to go
        // out and land.
        ExtremePush.instance!!.setUser("lucky7")
        waitUntil("user synced", 45) { server.data(id)?.get("user_id")?.asString == "lucky7" }
    }

    @Test
    fun aResumedActivityGetsTheInboxAndItsBadgeOnTheBus() {
        register()
        val events = mutableListOf<Any>()
        Bus.get().register { events.add(it) }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        // Compared by identity: the badge must point at this very activity.
        waitUntil("badge", 45) { events.any { it is BadgeTarget && it.activityRef.get() === activity } }
        waitUntil("inbox", 45) { events.any { it is InboxEvent && it.html?.contains("Welcome") == true } }
    }

    @Test
    fun aBeaconOfAKeptUuidIsReportedWhenFirstSeenAndWhenLost() {
        // Granted before register() so the permission is in place when the package starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        register()
        // single() fails unless exactly one scan was registered with the shadow scanner.
        val radio = shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner).scanCallbacks.single()
        val kept = "F7826DA6-4FA2-4E98-8024-BC5B71E0893E"
        radio.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, iBeacon(kept, 7, 42))
        radio.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, iBeacon(kept, 7, 42))
        // The kept beacon is seen twice and an unknown UUID once. Only one hit, for the kept
        // beacon, is expected.
        radio.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, iBeacon(UUID.randomUUID().toString(), 7, 42))
        waitUntil("hit", 45) { server.sent("beacon/hit").isNotEmpty() }

        // 30 s of looper time with no new sighting is expected to count the beacon as lost.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        waitUntil("exit", 45) { server.sent("beacon/exit").isNotEmpty() }
        val hit = server.sent("beacon/hit").single()
        assertEquals(listOf(kept, "7", "42"), listOf(hit.get("uuid").asString, hit.get("major").asString, hit.get("minor").asString))
        assertEquals(kept, server.sent("beacon/exit").single().get("uuid").asString)
    }

    /** An iBeacon's advertisement as the radio reports it: flags, then Apple's manufacturer data. */
    private fun iBeacon(uuid: String, major: Int, minor: Int): ScanResult {
        val id = UUID.fromString(uuid)
        // 9 fixed bytes, 16 for the UUID, 2 each for major and minor and 1 last byte fill exactly
        // the 30 allocated. ByteBuffer writes the numbers big-endian.
        val record = ByteBuffer.allocate(30).put(byteArrayOf(2, 1, 6, 26, 0xFF.toByte(), 0x4C, 0, 2, 0x15))
            .putLong(id.mostSignificantBits).putLong(id.leastSignificantBits)
            .putShort(major.toShort()).putShort(minor.toShort()).put((-59).toByte()).array()
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
        return ScanResult(device, ScanRecord.parseFromBytes(record), -60, SystemClock.elapsedRealtimeNanos())
    }

    @Test
    fun theServersLocationsBecomeGeofences() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val here = Location(LocationManager.GPS_PROVIDER).apply { latitude = 50.08; longitude = 14.42; time = System.currentTimeMillis() }
        // The location is set before register(), so it is already there when the package first
        // checks.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(here)

        register()
        waitUntil("geofences set", 45) {
            LocationServices.getGeofencingClient(app).registeredGeofences.map { it.requestId } == listOf("prague-casino", "brno-casino")
        }
        // A delta of 0.0 means the latitude sent must equal the simulated one exactly.
        assertEquals(50.08, server.sent("location/check")[0].get("latitude").asDouble, 0.0)
    }

    @Test
    fun anUnknownDeviceAnswer901SwitchesTheQueueOff() {
        register()
        // Adds a PushRoute that has never seen this device to the same server. The test expects
        // its answer to the next event to make the package switch its queue off and clear the
        // stored id.
        StandInServer.start().add(PushRoute(StandInServer.start()))
        ExtremePush.instance!!.hitEvent("login", null, null)
        waitUntil("queue off", 45) { !ConnectionManager.getInstance().isEnabled }
        assertEquals("", AppSettings.getDeviceId(app))
    }

    private fun post(path: String, body: String) {
        // Fully qualified because this file has no BuildConfig import. It works like sendInApp in
        // AppPushTest, but fires no event afterwards.
        val connection = URL(fortuna.vegas.android.BuildConfig.PUSH_URL + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(body.toByteArray()) }
        check(connection.responseCode == 200)
    }
}
