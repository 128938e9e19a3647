package ie.nordavex.extremepush;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * The app's handler for a notification's deep link, set on ExtremePush.Builder.
 */
public interface DeeplinkListener {
    void deeplinkReceived(String link, WeakReference<Context> contextRef);
}
