/*
 * Turns SDK calls into request tasks and runs them one at a time on a single background
 * HandlerThread, using one shared singleton. Each queue method wraps its arguments in a BaseTask
 * subclass, offers it to requestQueue and posts queueRunner, which takes and executes tasks while
 * enabled is true. Data syncs take a separate path: queueSync puts MapSyncTask objects in
 * pendingUpdates, and processQueue releases them into requestQueue one at a time, guarded by the
 * busy flag. initialize must run first, because queueTags, queueImpressions, queueEvent, hitTag
 * and hitImpression use the context and batch senders it sets. When no device id is stored,
 * initialize also turns the queue off while it registers on the server.
 */
package ie.nordavex.extremepush.message;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import ie.nordavex.extremepush.ExtremePush;
import ie.nordavex.extremepush.beacons.Beacon;
import ie.nordavex.extremepush.google.LocationReporter;
import ie.nordavex.extremepush.location.LocationTracker;
import ie.nordavex.extremepush.util.AppSettings;
import ie.nordavex.extremepush.util.Logger;
import ie.nordavex.extremepush.util.SyncLock;
import ie.nordavex.extremepush.util.SyncStore;

public class ConnectionManager {

    /**
     * Base of every queued request; the context is held only through a weak reference, so a
     * waiting task does not keep it alive, and each subclass reads it back and does nothing once
     * it has been cleared.
     */
    private abstract class BaseTask {
        protected final WeakReference<Context> contextRef;

        protected BaseTask(Context context) {
            this.contextRef = new WeakReference<>(context);
        }
        /**
         * Does nothing by default; queueRunner calls this for each task it takes, always on
         * apiHandlerThread.
         */
        public void execute(){
        }
    }

    /**
     * Sends a location check whose response goes to LocationsResponseHandler, wrapped in a retry
     * handler tagged "locationCheck" that is also given the location.
     */
    private class LocationCheckTask extends BaseTask {
        private final Location location;

        public LocationCheckTask(final Context context, final Location location) {
            super(context);
            this.location = location;
        }

        @Override
        public void execute() {
            final Context context = this.contextRef.get();
            // A null location drops the check here, whereas the hit and exit tasks fall back to
            // the last known location.
            if (context != null && this.location != null) {
                ApiClient.checkLocation(context,
                        new RetryResponseHandler(context,
                                new LocationsResponseHandler(context),
                                "locationCheck", this.location), this.location);
            }
        }
    }

    private class LocationHitTask extends BaseTask {
        private final String name;
        /**
         * Not final because execute may fill it in from LocationTracker.
         */
        private Location location;

        public LocationHitTask(final Context context, final String name, final Location location) {
            super(context);
            this.name = name;
            this.location = location;
        }

        @Override
        public void execute() {
            final Context context = this.contextRef.get();
            if (context == null) {
                return;
            }

            // The fallback from LocationTracker may itself be null, and that null is passed on to
            // the request builder or ApiClient.
            if (this.location == null) {
                this.location = LocationTracker.getInstance().getLastLocation();
            }

            // Any exception from building or sending is logged and swallowed; queueRunner catches
            // only InterruptedException, so an escaping exception would end its run and leave
            // later tasks waiting for the next post.
            try {
                // With location reporting on, the built request goes through LocationReporter and
                // gets no retry handler; otherwise ApiClient sends it with a retry handler tagged
                // "locationHit".
                if (AppSettings.isLocationReportingEnabled(context)) {
                    new LocationReporter().report(this.contextRef.get(), RequestBuilder.buildLocationHit(context, this.name, this.location));
                } else {
                    final RetryResponseHandler responseHandler = new RetryResponseHandler(context,
                            new PushResponseHandler(context, "ConnectionManager", "HitLocation failed: "),
                            this.location, this.name,
                            "locationHit");
                    ApiClient.hitLocation(context, responseHandler, this.name, this.location);
                }
            } catch (Exception e) {
                Logger.error("ConnectionManager", "Issue sending  location hit : " + e.toString());
            }
        }
    }

    /**
     * Mirrors LocationHitTask, building an exit request instead and tagging the retry handler
     * "locationExit".
     */
    private class LocationExitTask extends BaseTask {
        private final String name;
        private Location location;

        public LocationExitTask(final Context context, final String name, final Location location) {
            super(context);
            this.name = name;
            this.location = location;
        }

        @Override
        public void execute() {
            final Context context = this.contextRef.get();
            if (context == null) {
                return;
            }

            if (this.location == null) {
                this.location = LocationTracker.getInstance().getLastLocation();
            }

            try {
                if (AppSettings.isLocationReportingEnabled(context)) {
                    new LocationReporter().report(this.contextRef.get(), RequestBuilder.buildLocationExit(context, this.name, this.location));
                } else {
                    final RetryResponseHandler responseHandler = new RetryResponseHandler(context,
                            new PushResponseHandler(context, "ConnectionManager", "HitLocation failed: "),
                            this.location, this.name,
                            "locationExit");
                    ApiClient.hitLocationExit(context, responseHandler, this.name, this.location);
                }
            } catch (Exception e) {
                Logger.error("ConnectionManager", "Issue sending  location exit : " + e.toString());
            }
        }
    }

    /**
     * Sends one event with its category, value and action; failures are only reported through
     * PushResponseHandler inside ErrorCodeResponseHandler, with no retry.
     */
    private class EventTask extends BaseTask {
        private final String category;
        private final String value;
        private final String action;

        public EventTask(final Context context, final String category, final String value, final String action) {
            super(context);
            this.category = category;
            this.value = value;
            this.action = action;
        }


        @Override
        public void execute() {
            final Context context = this.contextRef.get();
            if (context == null) {
                return;
            }
            final ErrorCodeResponseHandler errorCodeHandler = new ErrorCodeResponseHandler(
                    context,
                    new PushResponseHandler(context, "ConnectionManager",
                            "Event hit failed."));
            ApiClient.hitEvent(context, errorCodeHandler, this.category, this.value, this.action);
        }
    }

    /**
     * Requests device info; the response is handled by InboxResponseHandler.
     */
    private class DeviceInfoTask extends BaseTask {

        public DeviceInfoTask(final Context context) {
            super(context);
        }

        @Override
        public void execute() {
            final Context context = this.contextRef.get();
            if (context == null) {
                return;
            }
            final ErrorCodeResponseHandler errorHandler = new ErrorCodeResponseHandler(
                    context,
                    new InboxResponseHandler(context));
            ApiClient.requestDeviceInfo(context, errorHandler);
        }
    }

    /**
     * Requests the badge count; the activity reference is passed on to BadgeResponseHandler, still
     * weak.
     */
    private class ActivityTask extends BaseTask {
        WeakReference<Activity> activity;

        public ActivityTask(final Context context, final WeakReference<Activity> activity) {
            super(context);
            this.activity = activity;
        }

        @Override
        public void execute() {
            final Context context = this.contextRef.get();
            if (context == null) {
                return;
            }
            final ErrorCodeResponseHandler errorHandler = new ErrorCodeResponseHandler(
                    context,
                    new BadgeResponseHandler(context, activity));
            ApiClient.requestBadge(context, errorHandler);
        }
    }

    /**
     * Sends an action hit; extra and data may be null, since queueAction and queueActionWithTag
     * pass null for them.
     */
    private class ActionTask extends BaseTask {
        private final String name;
        private final String extra;
        private final Integer code;
        private final Integer data;

        public ActionTask(final Context context, final String name, final String extra, final Integer code, final Integer data) {
            super(context);
            this.name = name;
            this.extra = extra;
            this.code = code;
            this.data = data;
        }


        @Override
        public void execute() {
            final Context context = this.contextRef.get();
            if (context == null) {
                return;
            }
            final ErrorCodeResponseHandler errorHandler = new ErrorCodeResponseHandler(
                    context,
                    new SuccessResponseHandler("ConnectionManager", "HitAction failed."));
            ApiClient.hitAction(context, errorHandler, this.name, this.extra, this.code, this.data);
        }
    }

    /**
     * The beacon reporting setting chooses between LocationReporter and ApiClient; the timestamp
     * is sent only on the ApiClient path, because buildBeaconHit is not given it.
     */
    private class BeaconHitTask extends BaseTask {
        private final Beacon beacon;
        private final long timestamp;

        public BeaconHitTask(final Context context, final Beacon beacon, final long timestamp) {
            super(context);
            this.beacon = beacon;
            this.timestamp = timestamp;
        }

        @Override
        public void execute() {
            final Context context = this.contextRef.get();
            if (context == null) {
                return;
            }

            try {
                if (AppSettings.isBeaconReportingEnabled(context)) {
                    new LocationReporter().report(this.contextRef.get(), RequestBuilder.buildBeaconHit(context, this.beacon));
                } else {
                    final RetryResponseHandler responseHandler = new RetryResponseHandler(context,
                            new PushResponseHandler(context, "ConnectionManager", "On beaconHit failure: "),
                            this.beacon, "iBeaconHit");
                    ApiClient.hitBeacon(context, responseHandler, this.beacon, this.timestamp);
                }
            } catch (Exception e) {
                Logger.error("ConnectionManager", "Issue sending  beacon hit : " + e.toString());
            }
        }
    }

    /**
     * Mirrors BeaconHitTask for exits, tagging the retry handler "iBeaconExit".
     */
    private class BeaconExitTask extends BaseTask {
        private final Beacon beacon;
        private final long timestamp;

        public BeaconExitTask(final Context context, final Beacon beacon, final long timestamp) {
            super(context);
            this.beacon = beacon;
            this.timestamp = timestamp;
        }

        @Override
        public void execute() {
            final Context context = this.contextRef.get();
            if (context == null) {
                return;
            }

            try {
                if (AppSettings.isBeaconReportingEnabled(context)) {
                    new LocationReporter().report(this.contextRef.get(), RequestBuilder.buildBeaconExit(context, this.beacon));
                } else {
                    final RetryResponseHandler responseHandler = new RetryResponseHandler(context,
                            new PushResponseHandler(context, "ConnectionManager", "On beaconExit failure: "),
                            this.beacon, "iBeaconExit");
                    ApiClient.hitBeaconExit(context, responseHandler, this.beacon, this.timestamp);
                }
            } catch (Exception e) {
                Logger.error("ConnectionManager", "Issue sending  beacon exit : " + e.toString());
            }
        }
    }

    /**
     * Sends one batch of tags and puts the batch back into tagStore if the send fails or no reply
     * arrives within 30 seconds.
     */
    private class TagsTask extends BaseTask {

        private List<Object> tags;
        /**
         * Set by the first of the response callbacks and the 30-second timeout runnable; the later
         * ones then leave the tags as they are, so they go back to the store once at most.
         */
        private Boolean dismissed = false;

        public TagsTask(final Context context, final List<Object> tags) {
            super(context);
            this.tags = tags;
        }

        @Override
        public void execute() {
            final Context context = this.contextRef.get();
            if (context == null) {
                return;
            }
            // Put the tags back into the store if no response arrived within 30 seconds
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!dismissed) {
                        setDismissed(true);
                        tagStore.restore(tags);
                        // Clearing tagsLoaded lets the next TagStore.loadTags read the file again.
                        TagStore.tagsLoaded = false;
                    }
                }
            }, 30000);

            final ErrorCodeResponseHandler errorHandler = new ErrorCodeResponseHandler(
                    context,
                    new SuccessResponseHandler("ConnectionManager", "On tagsHit failure: ") {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            // Restores only if the timeout has not already done so; dismissed is
                            // set afterwards either way, so a later timeout does nothing.
                            if (!dismissed) {
                                tagStore.restore(tags);
                                TagStore.tagsLoaded = false;
                            }
                            setDismissed(true);
                        }
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            super.onSuccess(statusCode, headers, responseString);
                            // On success the tags are not restored, and marking dismissed stops
                            // the pending timeout from putting them back.
                            setDismissed(true);
                            TagStore.tagsLoaded = false;
                        }
                    });
            ApiClient.hitTags(context, errorHandler, this.tags);
        }
        public void setDismissed(boolean val) {
            this.dismissed = val;
        }
    }

    /**
     * Sends a batch of impressions like TagsTask, but with no timeout and no dismissed guard:
     * every failure callback restores the list, and both outcomes clear TagStore.otherTagsLoaded.
     */
    private class ImpressionsTask extends BaseTask {
        private List<Object> impressions;

        public ImpressionsTask(final Context context, final List<Object> impressions) {
            super(context);
            this.impressions = impressions;
        }
        @Override
        public void execute() {
            final Context context = this.contextRef.get();
            if (context == null) {
                return;
            }
            final ErrorCodeResponseHandler errorHandler = new ErrorCodeResponseHandler(
                    context,
                    new SuccessResponseHandler("ConnectionManager", "On impressionsHit failure: ") {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            impressionStore.restore(impressions);
                            TagStore.otherTagsLoaded = false;
                        }
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            super.onSuccess(statusCode, headers, responseString);
                            TagStore.otherTagsLoaded = false;
                        }
                    });
            ApiClient.hitImpressions(context, errorHandler, this.impressions);
        }
    }


    /**
     * Sends the current SyncStore map. When there is nothing to send, it clears busy and calls
     * processQueue itself so the next pending sync is released, because no response handler will
     * run.
     */
    private class MapSyncTask extends BaseTask {

        protected MapSyncTask(final Context context) {
            super(context);
        }

        @Override
        public void execute() {
            final Context context = this.contextRef.get();
            // A cleared context or an empty store ends the task early without a request.
            if (context == null || SyncStore.load(context).isEmpty()) {
                busy = false;
                processQueue();
                return;
            }
            // The store is loaded a second time here; this second map is the one sent, so its
            // emptiness is checked again below.
            final Map<String, String> dataMap = SyncStore.load(context);
            final ErrorCodeResponseHandler responseHandler = new ErrorCodeResponseHandler(
                    context,
                    new SyncResponseHandler(context, dataMap));
            if (dataMap.isEmpty()) {
                busy = false;
                processQueue();
                return;
            }
            // On this path busy stays true, so queueSync does not start further syncs itself; they
            // move when processQueue is called again.
            ApiClient.syncData(context, responseHandler, dataMap);
        }
    }

    /**
     * Created lazily by getInstance.
     */
    private static ConnectionManager instance;

    /**
     * Application context saved by initialize; queueTags, queueImpressions and queueEvent build
     * their tasks with it rather than with a caller's context.
     */
    private Context context;

    /**
     * When false, queueRunner stops taking tasks, and they stay in requestQueue until setEnabled
     * posts the runner again.
     */
    private boolean enabled = true;
    /**
     * True while a sync released by processQueue is in progress; queueSync starts processing only
     * when this is false.
     */
    private boolean busy = false;
    /**
     * Sync tasks waiting their turn, kept outside requestQueue so processQueue can release them
     * one by one.
     */
    private ArrayDeque<BaseTask> pendingUpdates = new ArrayDeque<>();
    /**
     * Tasks ready to run, taken in FIFO order; queueRunner is the only code that removes them.
     */
    private BlockingQueue<BaseTask> requestQueue = new LinkedBlockingQueue<>();
    /**
     * Created in initialize; hitTag and hitImpression call these senders, so initialize must have
     * run before either is used.
     */
    private BatchSender<Object> tagStore;
    private BatchSender<Object> impressionStore;
    /**
     * Started in the constructor so that processPendingRequests can get a looper from it;
     * getLooper gives null only if the thread is not alive.
     */
    private final HandlerThread handlerThread = new HandlerThread("apiHandlerThread");
    /**
     * Takes and runs tasks until the queue is empty or enabled turns false. Each post runs this
     * again, so extra posts after a drain find the queue empty and return at once. take does not
     * wait here, because isEmpty was just checked and only this thread removes tasks.
     */
    private final Runnable queueRunner = new Runnable(){
        @Override
        public void run() {
            while (!getInstance().requestQueue.isEmpty() && enabled) {
                try {
                    final BaseTask task = getInstance().requestQueue.take();
                    task.execute();
                }
                catch (InterruptedException e) {
                    Logger.log("ConnectionManager", "Error retrieving task in mQueue");
                }
            }
        }
    };

    private ConnectionManager() {
        this.handlerThread.start();
    }

    /**
     * Returns the stored token, or "" when none is stored or the app's version code differs from
     * the one recorded. On a version change the new code is stored and the token is kept. Example:
     * recorded 7, current 8 stores 8 and returns ""; the next call sees 8 and returns the token.
     */
    private String getRegistrationId(final Context context) {
        final String registrationId = AppSettings.getRegistrationId(context);
        if (registrationId.isEmpty()) {
            Logger.log("ConnectionManager", "Registration not found.");
            return "";
        }
        final int registeredVersion = AppSettings.getRegisteredVersion(context);
        final int currentVersion = this.getVersionCode(context);
        if (registeredVersion != currentVersion) {
            AppSettings.setRegisteredVersion(context, currentVersion);
            Logger.log("ConnectionManager", "App version changed.");
            return "";
        }
        return registrationId;
    }

    private boolean hasDeviceId(final Context context) {
        return !AppSettings.getDeviceId(context).isEmpty();
    }

    /**
     * Returns Integer.MIN_VALUE when the package lookup fails, which getRegistrationId treats as a
     * version change unless that same value was recorded.
     */
    private int getVersionCode(final Context context) {
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (final PackageManager.NameNotFoundException e) {
            Logger.errorWithCause("ConnectionManager", "Could not get package name", e);
            return Integer.MIN_VALUE;
        }
    }

    public static ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    /**
     * Synchronized like processQueue and queueSync, which read and write busy.
     */
    public synchronized void setBusy(boolean val) {
        this.busy = val;
    }
    public Context getContext() {
        return this.context;
    }
    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Posts the runner even when disabling; in that case the runner sees enabled false and returns
     * without running anything.
     */
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
        processPendingRequests();
    }

    /**
     * Does nothing when the context is null. It stores the application context, creates both
     * senders, hands the tag set to ApiClient, then fetches a token and registers on the server
     * only when each is needed.
     */
    public void initialize(final Context context, BatchSender.SendMode tagMode, BatchSender.SendMode impressionMode, Set tags, int tagStoreSize, int impressionStoreSize) {
        if (context == null) {
            return;
        }

        this.context = context.getApplicationContext();
        this.tagStore = SenderFactory.createTagSender(this, tagMode, tagStoreSize);
        this.impressionStore = SenderFactory.createImpressionSender(this, impressionMode, impressionStoreSize);
        String registrationId = getRegistrationId(this.context);
        ApiClient.setTags(tags);
        Logger.log("ConnectionManager", "GCM id:" + registrationId);
        // A Firebase token is requested only when no valid token is stored and token registration
        // is turned on.
        if (registrationId.isEmpty() && AppSettings.isTokenRegistrationEnabled(this.context)) {
            requestDeviceToken(this.context);
        }
        // Not registered on the server yet: hold the queue and register
        if (AppSettings.getDeviceId(context).isEmpty()) {
            // Turning the queue off first means any task queued from now on waits in requestQueue
            // until setEnabled(true) is called.
            setEnabled(false);
            final ErrorCodeResponseHandler responseHandler = new ErrorCodeResponseHandler(this.context, new RegisterOnServerHandler(this.context));
            ApiClient.registerOnServer(this.context, responseHandler);
        }
    }

    /**
     * Runs asynchronously. On success with a non-empty token, it sets the token on
     * ExtremePush.instance when that exists, saves it in AppSettings and queues a data sync;
     * failures and empty tokens are ignored.
     */
    private void requestDeviceToken(final Context context) {
        com.google.firebase.FirebaseApp.initializeApp(context);
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.iid.InstanceIdResult>() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<com.google.firebase.iid.InstanceIdResult> instanceIdResult) {
                if (!instanceIdResult.isSuccessful()) {
                    return;
                }
                String token = instanceIdResult.getResult().getToken();
                if (!TextUtils.isEmpty(token)) {
                    ExtremePush extremePush = ExtremePush.instance;
                    if (extremePush != null) {
                        extremePush.setValue("deviceToken", token);
                    }
                    AppSettings.setRegistrationId(token, context);
                    getInstance().queueSync(context);
                }
            }
        });
    }

    /**
     * Moves one pending sync into requestQueue and marks busy. The next one moves only when a
     * MapSyncTask path calls this again. Synchronized with queueSync, which callers run on other
     * threads than the handler thread.
     */
    public synchronized void processQueue() {
        try {
            if (pendingUpdates.size() > 0) {
                if (this.requestQueue != null) {
                    busy = true;
                    this.requestQueue.offer(pendingUpdates.poll());
                }
                // Posts the runner so the released sync runs even when nothing else is queued.
                processPendingRequests();
            }
        } catch (NullPointerException e) {
            Logger.log("ConnectionManager", "process update queue null");
            busy = false;
        }
    }
    /**
     * Starts processing only when the new task is the sole pending sync and none is running;
     * otherwise it waits. Example: with busy true and one sync waiting, a second call leaves two
     * in pendingUpdates and releases neither.
     */
    public synchronized void queueSync(final Context context) {
        if (context == null) {
            return;
        }
        pendingUpdates.offer(new MapSyncTask(context.getApplicationContext()));
        if (pendingUpdates.size() == 1 && !busy) {
            processQueue();
        }
    }

    /**
     * Uses the context saved by initialize; the task does nothing if that context is null.
     */
    void queueTags(final List<Object> tags) {
        this.requestQueue.offer(new TagsTask(this.context, tags));
        processPendingRequests();
    }

    /** Stored, and sent when the sender's mode says (see SenderFactory). */
    public void hitTag(Object tag) {
        // Passes a one-item ArrayList, which can be changed, rather than the unmodifiable
        // singletonList itself.
        tagStore.send(new ArrayList<>(Collections.singletonList(tag)));
    }

    public void hitImpression(Object impression) {
        impressionStore.send(new ArrayList<>(Collections.singletonList(impression)));
    }

    void queueImpressions(final List<Object> impressions) {
        this.requestQueue.offer(new ImpressionsTask(this.context, impressions));
        processPendingRequests();
    }

    /**
     * Each queue method below appends one task and posts queueRunner; while enabled is false the
     * task only waits in requestQueue.
     */
    public void queueDeviceInfo(final Context context) {
        requestQueue.offer(new DeviceInfoTask(context));
        processPendingRequests();
    }

    public void queueLocation(final Context context, final Location location) {
        requestQueue.offer(new LocationCheckTask(context, location));
        processPendingRequests();
    }

    public void queueLocationHit(final Context context, final String identifier, final Location location) {
        requestQueue.offer(new LocationHitTask(context, identifier, location));
        processPendingRequests();
    }

    public void queueLocationExit(final Context context, final String identifier, final Location location) {
        requestQueue.offer(new LocationExitTask(context, identifier, location));
        processPendingRequests();
    }

    public void queueActivity(final Context context, final WeakReference<Activity> activity) {
        requestQueue.offer(new ActivityTask(context, activity));
        processPendingRequests();
    }

    public void queueEvent(final String category, final String value, final String action) {
        requestQueue.offer(new EventTask(this.context, category, value, action));
        processPendingRequests();
    }

    /**
     * Same as queueActionFull with a null tag and null data.
     */
    public void queueAction(final Context context, final String label, final Integer code) {
        queueActionWithTag(context, label, null, code);
    }

    public void queueActionWithTag(final Context context, final String label, final String actionTag, final Integer code) {
        queueActionFull(context, label, actionTag, code, null);
    }

    public void queueActionFull(final Context context, final String label, final String actionTag, final Integer code, final Integer data) {
        requestQueue.offer(new ActionTask(context, label, actionTag, code, data));
        processPendingRequests();
    }

    public void queueBeaconHit(final Context context, final Beacon beacon, final long timestamp) {
        requestQueue.offer(new BeaconHitTask(context, beacon, timestamp));
        processPendingRequests();
    }

    public void queueBeaconExit(final Context context, final Beacon beacon, final long timestamp) {
        requestQueue.offer(new BeaconExitTask(context, beacon, timestamp));
        processPendingRequests();
    }

    /**
     * Sends straight through ApiClient, not through requestQueue. Without a device id nothing is
     * sent and SyncLock is released here; otherwise this method leaves the lock as it is.
     */
    public void sendStoredData(final Context context, final Map<Long, String> inapps, com.loopj.android.http.AsyncHttpResponseHandler responseHandler) {
        if (!hasDeviceId(context)) {
            SyncLock.release();
            return;
        }
        ApiClient.sendInapps(context, responseHandler, inapps);
    }

    /**
     * queueRunner is only ever posted from here, so every task executes on apiHandlerThread; with
     * no looper the call only logs, and the tasks stay queued.
     */
    public void processPendingRequests() {
        if (handlerThread.getLooper() == null) {
            Logger.log("ConnectionManager", "processPendingRequests - Looper null");
        }
        else {
            new Handler(handlerThread.getLooper()).post(queueRunner);
        }
    }
}
