/*
 * Reports network connectivity from broadcasts to a single listener held in the companion object.
 * Every receiver instance shares that listener until it is replaced or cleared with null.
 */
package fortuna.vegas.android.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo

class ConnectivityReceiver : BroadcastReceiver() {

  interface ConnectivityListener {
    fun onConnectivityChanged(isConnected: Boolean)
  }

  /**
   * Starts as true and follows the last state this instance saw.
   */
  var connected: Boolean = true

  companion object {
    private var listener: ConnectivityListener? = null

    fun setListener(newListener: ConnectivityListener?) {
      listener = newListener
    }
  }

  private fun isNetworkConnected(context: Context?): Boolean {
    val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
    return activeNetwork?.isConnected == true
  }

  override fun onReceive(context: Context?, intent: Intent?) {
    // The listener is called on every broadcast, even when the state hasn't changed.
    listener?.onConnectivityChanged(isNetworkConnected(context))
    if (connected != isNetworkConnected(context)) {
      connected = isNetworkConnected(context)
    }
  }
}
