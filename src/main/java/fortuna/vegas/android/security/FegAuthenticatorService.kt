/*
 * A bound service that exposes the authenticator's binder to the account framework; onCreate
 * builds the authenticator before any bind can happen.
 */
package fortuna.vegas.android.security

import android.app.Service
import android.content.Intent
import android.os.IBinder

class FegAuthenticatorService : Service() {

  private lateinit var authenticator: FegAccountAuthenticator

  override fun onCreate() {
    authenticator = FegAccountAuthenticator(this)
  }

  override fun onBind(intent: Intent?): IBinder = authenticator.iBinder
}
