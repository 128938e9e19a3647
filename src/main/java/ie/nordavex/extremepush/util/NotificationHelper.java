/*
 * Turns a push message into a posted Android notification, and keeps carousel images for messages
 * that carry a carousel. A carousel message first has its optional icon and then each image
 * downloaded in turn on background tasks. The images are stored as base64 in one JSON file keyed
 * by message id, and the notification is built only after the last download. Notifications with an
 * icon, image or wear background get their images handled by a scheduled job on Android M and
 * later, or handled directly before that. postNotification then picks the channel and sound,
 * attaches any carousel view and a dismiss intent, and posts under the message id. The static maps
 * and counters are shared process-wide between these calls and the click handling that re-renders
 * the carousel.
 */
package ie.nordavex.extremepush.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import ie.nordavex.extremepush.ActionIcons;
import ie.nordavex.extremepush.ExtremePush;
import ie.nordavex.extremepush.LayoutIds;
import ie.nordavex.extremepush.NotificationOnClickHandlerService;
import ie.nordavex.extremepush.ViewIds;
import ie.nordavex.extremepush.api.model.PushAction;
import ie.nordavex.extremepush.api.model.PushMessage;
import ie.nordavex.extremepush.receivers.CoreBroadcastReceiver;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHelper {

	/**
	 * Added to the message id to form the click PendingIntent request code, then incremented after
	 * each notification is built.
	 */
	public static int pendingIntentCounter = 0;
	/**
	 * Next JobScheduler job id; it also keys the notification waiting for that job in
	 * pendingNotifications.
	 */
	public static int jobIdCounter = 1;
	/**
	 * Message id to base64 PNG of the downloaded icon, shown in the carousel's icon view; removed
	 * again by removeCarousel.
	 */
	public static HashMap<String, String> carouselImageData = new HashMap<>();
	/**
	 * Message id to the index of the carousel image currently shown; addCarouselView wraps it into
	 * range and stores it back.
	 */
	public static HashMap<String, Integer> carouselIndexes = new HashMap<>();
	/**
	 * Notifications waiting for their image job, keyed by job id; created on the first use rather
	 * than at class load.
	 */
	public static HashMap<Integer, PendingNotification> pendingNotifications;

	private static final String logTag = NotificationHelper.class.getSimpleName();
	
	// check for carousel
	public static void prepareCarousel(final PushMessage message, final Intent intent, final Context context) {
		// The carousel path ends in showNotification only after every image has been downloaded
		// and saved, so nothing is posted until then.
		if (message.data.containsKey("carouselImages")) {
			if (!message.data.containsKey("carouselIndex")) {
				message.data.put("carouselIndex", "0");
			}
			if (message.icon != null) {
				new ImageDownloadTask(message.icon) {
					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						// Stored before saveCarouselImages starts, so addCarouselView can find the
						// icon when the notification is finally built; a failed download stores
						// null, and addCarouselView then cannot decode it.
						carouselImageData.put(message.id, result);
						saveCarouselImages(message, intent, context, 0, null);
					}
				}.execute();
			} else {
				saveCarouselImages(message, intent, context, 0, null);
			}
		} else {
			showNotification(context, message, intent);
		}
	}

	// display the notification without overriding its sound settings
	public static void showNotification(Context context, PushMessage message, Intent intent) {
		buildNotification(context, message, intent, false);
	}

	/**
	 * overridePrefetched set to true skips the sound settings in postNotification;
	 * showNotification passes false.
	 */
	public static void buildNotification(Context context, PushMessage message, Intent intent, boolean overridePrefetched) {
		// A message with neither text nor title posts nothing.
		if (TextUtils.isEmpty(message.text) && TextUtils.isEmpty(message.title))
			return;

		int icon = context.getApplicationContext().getApplicationInfo().icon;
		Resources resources = context.getResources();
		int color = Color.WHITE;

		// get icon and colour configured in the settings
		if (AppSettings.getNotificationIcon(context) != null) {
			// The configured icon name is looked up first as a drawable and then as a mipmap; a
			// result of 0 means no such resource, so the app icon stays.
			int tmpIcon = resources.getIdentifier(AppSettings.getNotificationIcon(context), "drawable",
					context.getPackageName());
			if (tmpIcon == 0)
				tmpIcon = resources.getIdentifier(AppSettings.getNotificationIcon(context), "mipmap",
						context.getPackageName());
			if (tmpIcon != 0)
				icon = tmpIcon;

			// The colour is a color resource with the same name as the icon; with none found it
			// stays white.
			int tmpColor = resources.getIdentifier(AppSettings.getNotificationIcon(context), "color",
					context.getPackageName());
			if (tmpColor != 0)
				color = resources.getColor(tmpColor);
		}

		CharSequence contentTitle = "";
		
		// Title from the message, falling back to the app name
		if (!TextUtils.isEmpty(message.title)) {
			contentTitle = message.title;
		} else {
			try {
				contentTitle = resources.getText(resources.getIdentifier("app_name", "string",
						context.getPackageName()));
			} catch (RuntimeException e) {
				Logger.logException(logTag, e);
			}
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(icon);
		builder.setContentTitle(contentTitle);
		builder.setContentText(message.text);

		builder.setAutoCancel(true);

		// White is the "not configured" value, so a configured colour that is exactly white is
		// also left unset.
		if (color != Color.WHITE) {
			builder.setColor(color);
		}

		// Setup on click action for notification
		Intent onClickIntent = new Intent(context, NotificationOnClickHandlerService.class);
		onClickIntent.putExtra("ie.nordavex.extremepush.GCMIntenService.extras_push_message", message);
		onClickIntent.setAction(message.id);
		// Request code is the message id plus a process-wide counter, and the action is the message
		// id, so each posted notification gets its own click PendingIntent. With flags 0, an equal
		// intent and code would return the earlier PendingIntent, whose extras carry the older
		// message. message.id must parse as a decimal int here and everywhere below.
		PendingIntent pendingIntent = PendingIntent.getService(context, Integer.parseInt(message.id) + pendingIntentCounter,
				onClickIntent, 0);
		pendingIntentCounter++;
		builder.setContentIntent(pendingIntent);

		if (message.actions != null && !message.actions.isEmpty()) {
			for (PushAction pushOption : message.actions) {
				// Intent/PendingIntent setup
				Intent resultIntent = new Intent(context, NotificationOnClickHandlerService.class);
				// The action string differs per action, so Intent equality keeps each button's
				// PendingIntent apart even though all share the message id as request code;
				// FLAG_CANCEL_CURRENT replaces an earlier one with the current message's extras.
				resultIntent.setAction(message.id + pushOption.id);
				resultIntent.putExtra("ie.nordavex.extremepush.GCMIntenService.extras_push_message", message);
				resultIntent.putExtra("ie.nordavex.extremepush.GCMIntenService.extras_push_clicked", pushOption.id);
				PendingIntent resultPendingIntent = PendingIntent.getService(context,
						Integer.parseInt(message.id), resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				builder.addAction(ActionIcons.defaultIcon, pushOption.title, resultPendingIntent);
			}
		}

		builder.setAutoCancel(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			if (message.data.containsKey("priority")) {
				try {
					// The priority string must parse as an int; anything else is logged and the
					// default priority kept.
					builder.setPriority(Integer.parseInt(message.data.get("priority")));
				}
				catch (NumberFormatException e) {
					Logger.info(logTag, "Error parsing notification priority level");
				}
			}
			if (message.icon != null ||
					message.image != null ||
					message.data.containsKey("wearBackground")) {

				// On M and later the notification is posted at once without images, and the same
				// builder is queued for the job, which waits for any network connection.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					int jobId = jobIdCounter;
					jobIdCounter++;
					if (pendingNotifications == null) {
						pendingNotifications = new HashMap<>();
					}
					pendingNotifications.put(jobId, new PendingNotification(builder, message, intent, overridePrefetched));
					JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
					ComponentName serviceName = new ComponentName(context, ImageHandlerJobService.class);
					JobInfo jobInfo = new JobInfo.Builder(jobId, serviceName).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build();
					jobScheduler.schedule(jobInfo);
					postNotification(builder, message, context, intent, overridePrefetched);
				} else {
					PendingNotification pn = new PendingNotification(builder, message, intent, overridePrefetched);
					// Before M the images are handled right away rather than through a job.
					PendingNotification.handleImages(pn, context);
				}
            } else {
				NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
				bigTextStyle.bigText(message.text);
				builder.setStyle(bigTextStyle);

				// If the large icon exists use it.
				if (AppSettings.getLargeIcon(context) != null) {
					int tmpIcon = resources.getIdentifier(AppSettings.getLargeIcon(context), "drawable", context.getPackageName());
					if (tmpIcon == 0)
						tmpIcon = resources.getIdentifier(AppSettings.getLargeIcon(context), "mipmap", context.getPackageName());
					if (tmpIcon != 0) {
						Bitmap largeIcon = BitmapFactory.decodeResource(resources, tmpIcon);
						if (largeIcon != null) {
							// The bitmap is applied through a CarExtender, not through
							// setLargeIcon on the builder.
							NotificationCompat.CarExtender largeIconOptions = new NotificationCompat.CarExtender();
							largeIconOptions.setLargeIcon(largeIcon);
							builder.extend(largeIconOptions);
						}
					}
				}

				postNotification(builder, message, context, intent, overridePrefetched);
			}
        } else {
            // Below Jelly Bean none of the priority, image or big-text handling applies.
            postNotification(builder, message, context, intent, overridePrefetched);
        }
	}

	public static Notification addCarouselView(PushMessage message, Notification notification, Context context) {
		try {
			// Reads the file written by saveCarouselImages; a missing file or bad JSON gives an
			// empty object, and getJSONObject below then throws into the catch.
			JSONObject jsonObject = readJsonFile(context.getFilesDir().getPath().toString() + "ie.nordavex.extremepush.CAROUSEL_IMAGES.json");


			// break trying to get index of a object that doesnt exist in carouselImage object, because it wont exist if carousel operations failed and the method quits before being able to save it
			int index = carouselIndexes.get(message.id);
			JSONObject carouselImages = jsonObject.getJSONObject(message.id);

			// Wraps the index so left and right steps cycle: with 3 images, -1 becomes 2 and 3
			// becomes 0.
			if (index < 0) {
				index = carouselImages.names().length() - 1;
			}
			if (index >= carouselImages.names().length()) {
				index = 0;
			}
			carouselIndexes.put(message.id, index);
			RemoteViews remoteViews = new RemoteViews(context.getApplicationContext().getPackageName(), LayoutIds.carouselNotification);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				setCarouselButtons(context, remoteViews, message);
				// Image keys in the stored object are the index as a string, e.g. "0", "1", "2".
				setImageFromBytes(remoteViews, ViewIds.carouselImage, Base64.decode(carouselImages.getString(index + "").getBytes(), Base64.DEFAULT));
				remoteViews.setTextViewText(ViewIds.carouselTitle, message.title);
				remoteViews.setTextViewText(ViewIds.carouselText, message.text);

				if (carouselImageData.containsKey(message.id)) {
					// The icon data was encoded with NO_WRAP by ImageDownloadTask.
					byte[] decodedRoundedString = Base64.decode(carouselImageData.get(message.id), Base64.NO_WRAP);
					remoteViews.setImageViewBitmap(ViewIds.carouselIcon, BitmapFactory.decodeByteArray(decodedRoundedString, 0, decodedRoundedString.length));
				} else {
					remoteViews.setImageViewResource(ViewIds.carouselIcon, context.getApplicationContext().getApplicationInfo().icon);
				}
				// Only the expanded view is replaced; the collapsed view stays the one the builder
				// made.
				notification.bigContentView = remoteViews;
			}
		} catch (Exception e) {
			// the notification is returned without the carousel view
		}
		return notification;
	}

	/**
	 * Fetches an image and returns it as a NO_WRAP base64 PNG, or null for an empty URL, data that is
	 * no image or an I/O error. Callers get the result in onPostExecute on the main thread.
	 */
	public static class ImageDownloadTask extends AsyncTask<Void, Void, String> {

		private String imageUrl;

		public ImageDownloadTask(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		@Override
		protected String doInBackground(Void... param) {
			if (!TextUtils.isEmpty(this.imageUrl)) {
				try {
					URL url = new URL(this.imageUrl);
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					connection.setDoInput(true);
					connection.connect();
					ByteArrayOutputStream output = new ByteArrayOutputStream();
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Decodes at one eighth of each dimension, e.g. an 800x800 image becomes
					// 100x100, which keeps the base64 strings stored in memory and in the JSON
					// file small.
					options.inSampleSize = 8;
					Bitmap bitmap;
					try (InputStream in = connection.getInputStream()) {
						bitmap = BitmapFactory.decodeStream(in, null, options);
					} finally {
						connection.disconnect();
					}
					// decodeStream returns null when the data is not an image.
					if (bitmap == null) return null;
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
					byte[] byteArray = output.toByteArray();
					return Base64.encodeToString(byteArray, Base64.NO_WRAP);
				} catch (IOException e) {
					Logger.error(logTag, e.getMessage());
					return null;
				}
			} else {
				return null;
			}
		}
	}

	/**
	 * The deeplink is handled by the shared ExtremePush instance; the context argument is not
	 * used.
	 */
	public static void openDeeplink(Context context, String actionString) {
		Logger.info(logTag, "Handle as deeplink");
		ExtremePush.instance.handleDeeplink(actionString);
	}

	public static void openUrl (Context context, String action) {
		try {
			// FLAG_ACTIVITY_NEW_TASK lets the activity start from a non-activity context such as a
			// service; a failure, such as no app handling the URI, is only logged.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(action)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
		catch (Exception e) {
			Logger.info(logTag, "Unable to open URL");
		}
	}

	public static void postNotification(NotificationCompat.Builder builder, PushMessage message, Context
			context, Intent intent, boolean overridePrefetched) {

		String soundName = "";

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			// Importance stays 0 when the priority is missing or not a number, and 0 selects the
			// non-priority channel below.
			int importance = 0;
			if (message.data.containsKey("priority")) {
				try {
					importance = Integer.parseInt(message.data.get("priority"));
				} catch (NumberFormatException e) {
					importance = 0;
				}
			}

			// use channel defined by client
			if (AppSettings.hasCustomChannels(context)) {
				if (importance == 0) {
					soundName = AppSettings.getDefaultChannel(context);
				} else {
					soundName = AppSettings.getPriorityChannel(context);
				}
			}
            // use the channel matching the push sound
            else {
				try {
					JSONObject jsonObject;
					if (message.sound != null && AppSettings.getSoundChannels(context) != null) {
						jsonObject = new JSONObject(AppSettings.getSoundChannels(context));
						// Strips the extension to get the channel key, e.g. "chime.wav" gives
						// "chime", or "chimepriority" when importance is not 0; a name without a
						// dot throws StringIndexOutOfBoundsException and falls back to "".
						soundName = message.sound.substring(0, message.sound.lastIndexOf('.'));
						if (jsonObject.has(soundName)) {
							if (importance != 0) {
								soundName += "priority";
							}
						} else {
							soundName = "";
						}
					}
				} catch (JSONException | StringIndexOutOfBoundsException e) {
					soundName = "";
				}
			}

			// An empty soundName is passed on as is; what applyChannel does with it is decided
			// there.
			NotificationChannels.applyChannel(context, builder, soundName, importance);
		}

		// Reposting under the same id, as carousel steps do, then does not sound or vibrate again.
		builder.setOnlyAlertOnce(true);
		Notification n = builder.build();

		// Set the carousel layout
		if (message.data.containsKey("carouselImages")) {
			n = addCarouselView(message, n, context);
		}

		// add sound config
		if (!overridePrefetched) {
			String pushSound = message.sound;

			// null, empty or "default" uses the system default sound; "silent" sets nothing.
			if (pushSound == null || pushSound.equals("") || pushSound.equals("default")) {
				n.defaults |= Notification.DEFAULT_SOUND;
			} else if (!pushSound.equals("silent")) {
				// Only an extension after the first character is removed: "ding.mp3" becomes
				// "ding", while ".mp3" is kept whole.
				if (pushSound.lastIndexOf('.') > 0) pushSound = pushSound.substring(0, pushSound.lastIndexOf('.'));
				n.sound = Uri.parse("android.resource://"+context.getPackageName()+"/raw/"+pushSound);
			} else {
				// For Silent option, provide nothing
			}
		}

		Intent onClearIntent = new Intent(context, CoreBroadcastReceiver.class);
		onClearIntent.setAction("ie.nordavex.extremepush.NOTIFICATION_CLEARED");
		onClearIntent.putExtra("ie.nordavex.extremepush.GCMIntenService.extras_push_message", message);
		// The dismiss broadcast carries the message so CoreBroadcastReceiver can tell which
		// notification was cleared.
		PendingIntent onClearPendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(message.id),
				onClearIntent, 0);

		n.deleteIntent = onClearPendingIntent;
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		// The message id is also the notification id, so a later post for the same id replaces
		// this notification.
		notificationManager.notify(Integer.parseInt(message.id), n);
	}

	/** Create a json object storing all images, with unique pushID as key*/
	// each notification will be an object; key: pushId value: object containing the images

	private static void saveCarouselImages(final PushMessage message, final Intent intent, final Context
			context, int arrayIndex, JSONObject carouselGroups) {
		// Downloads one image per call and continues from the download callback, so the images are
		// fetched one after another in array order, all writing into the same carouselGroups
		// object.
		try {
			if (carouselGroups == null) {
				// Only the first call reads the file; later calls get the object already being
				// filled.
				carouselGroups = readJsonFile(context.getFilesDir().getPath().toString() + "ie.nordavex.extremepush.CAROUSEL_IMAGES.json");
			}
			File newFile = new File(context.getFilesDir().getPath().toString() + "ie.nordavex.extremepush.CAROUSEL_IMAGES.json");
			if (!newFile.exists()) {
				newFile.createNewFile();
			}
			final JSONArray carouselImages = new JSONArray(message.data.get("carouselImages"));
			final JSONObject carouselGroupsTemp = carouselGroups;

			// An empty image array, or an index past the end, posts the notification straight
			// away.
			if (arrayIndex < carouselImages.length()) {
				JSONObject imageObject = carouselImages.getJSONObject(arrayIndex);
				final int currentIndex = arrayIndex;
				new ImageDownloadTask(imageObject.getString("image")) {
					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						// Each finished download resets the shown index to the first image.
						carouselIndexes.put(message.id, 0);
						// if notification id already exists
						JSONObject object = new JSONObject();
						int nextIndex = currentIndex;
						try {
							if (carouselGroupsTemp.has(message.id)) {
								object = carouselGroupsTemp.getJSONObject(message.id);
							}
							// With org.json, putting a null result removes the key, so a failed
							// download leaves no entry for that index.
							object.put(currentIndex + "", result);
							carouselGroupsTemp.put(message.id, object);
							nextIndex++;
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (nextIndex < carouselImages.length()) {
							saveCarouselImages(message, intent, context, nextIndex, carouselGroupsTemp);
						} else {
							// The file is opened only here, for the one write of the whole map.
							try (FileOutputStream finalizedStream = new FileOutputStream(newFile)) {
								finalizedStream.write(carouselGroupsTemp.toString().getBytes());
							} catch (IOException e) {
								e.printStackTrace();
							}
							applyCarouselDeeplink(message);
							// The deeplink is set from the image at the stored index, 0 here,
							// before the notification carries the message.
							showNotification(context, message, intent);
						}
					}
				}.execute();
			} else {
				showNotification(context, message, intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns an empty object when the file is missing, unreadable or not valid JSON, so callers
	 * never get null.
	 */
	public static JSONObject readJsonFile(String filepath) {
		JSONObject returnObject = new JSONObject();
		String jsonString = "";
		File file = new File(filepath);

		if (file.exists()) {
			FileInputStream stream = null;

			try {
				stream = new FileInputStream(file);
				InputStreamReader streamReader = new InputStreamReader(stream);
				BufferedReader bufferedReader = new BufferedReader(streamReader);
				String line;

				while ((line = bufferedReader.readLine()) != null) {
					// Lines are joined without newlines, which changes nothing for JSON written by
					// this class on one line.
					jsonString += line;
				}
			} catch(Exception e) {
				Logger.error(logTag, "error reading json from file");
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch(IOException e) {
						// nothing more to do if closing fails
					}
				}
			}
			try {
				returnObject = new JSONObject(jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return returnObject;
	}

	// if carousel for pushId is found, remove it
	public static void removeCarousel(Context context, PushMessage message) {
		JSONObject jsonObject = readJsonFile(context.getFilesDir().getPath().toString() + "ie.nordavex.extremepush.CAROUSEL_IMAGES.json");


		// The file is rewritten only when the message had an entry, and the icon data in memory is
		// dropped with it.
		if (jsonObject.has(message.id)) {
			jsonObject.remove(message.id);

			try {
				if (carouselImageData.containsKey(message.id)) {
					carouselImageData.remove(message.id);
				}
				File newFile = new File(context.getFilesDir().getPath().toString() + "ie.nordavex.extremepush.CAROUSEL_IMAGES.json");
				try (FileOutputStream newStream = new FileOutputStream(newFile)) {
					newStream.write(jsonObject.toString().getBytes());
				}
			} catch (FileNotFoundException e) {
				Logger.error(logTag, e.toString());
			} catch (IOException e) {
				Logger.error(logTag, e.toString());
			}
		}
	}

	private static void setImageFromBytes(RemoteViews remoteViews, int id, byte[] bytesIn) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ALPHA_8;
		// Decodes the whole array to a bitmap; bytes that are not an image give a null bitmap.
		remoteViews.setImageViewBitmap(id, BitmapFactory.decodeByteArray(bytesIn, 0, bytesIn.length));
	}

	/**
	 * Changes the given message in place and returns the same object.
	 */
	public static PushMessage applyCarouselDeeplink(PushMessage message) {
		try {
			JSONArray carouselImages = new JSONArray(message.data.get("carouselImages"));

			if (carouselIndexes.containsKey(message.id)) {
				int index = carouselIndexes.get(message.id);
				// Same wrap rule as addCarouselView, so the deeplink follows the image on screen.
				if (index < 0) {
					index = carouselImages.length() - 1;
				}
				if (index >= carouselImages.length()) {
					index = 0;
				}

				JSONObject currentImage = carouselImages.getJSONObject(index);
				// An image without a "deeplink" key throws, and the message's deeplink is left as
				// it was.
				message.deeplink = currentImage.getString("deeplink");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return message;
	}

	public static void setCarouselButtons(Context context, RemoteViews remoteViews, PushMessage message) {
		Intent leftIntent = new Intent(context, NotificationOnClickHandlerService.class);
		leftIntent.putExtra("carouselButton", "leftButton");
		leftIntent.putExtra("ie.nordavex.extremepush.GCMIntenService.extras_push_message", message);
		// The two intents differ only in extras, which Intent equality ignores, so the request
		// codes must differ: for message 40 they are 40 + the left view id + 100 and 40 + the
		// right view id. FLAG_CANCEL_CURRENT makes sure each click carries the current message.
		remoteViews.setOnClickPendingIntent(ViewIds.carouselLeftButton, PendingIntent.getService(context, Integer.parseInt(message.id) + ViewIds.carouselLeftButton + 100, leftIntent, PendingIntent.FLAG_CANCEL_CURRENT));

		Intent rightIntent = new Intent(context, NotificationOnClickHandlerService.class);
		rightIntent.putExtra("carouselButton", "rightButton");
		rightIntent.putExtra("ie.nordavex.extremepush.GCMIntenService.extras_push_message", message);
		remoteViews.setOnClickPendingIntent(ViewIds.carouselRightButton, PendingIntent.getService(context, Integer.parseInt(message.id) + ViewIds.carouselRightButton, rightIntent, PendingIntent.FLAG_CANCEL_CURRENT));
	}

}
