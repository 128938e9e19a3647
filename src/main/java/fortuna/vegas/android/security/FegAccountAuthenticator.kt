/*
 * Supplies the account authenticator that the Android account framework binds to for this app's
 * account type, but implements none of its operations. Five overrides throw
 * UnsupportedOperationException, and addAccount and confirmCredentials return null. The session
 * store creates the account itself through addAccountExplicitly.
 */
package fortuna.vegas.android.security

import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AbstractAccountAuthenticator
import android.content.Context
import android.os.Bundle

/**
 * The context is passed straight to the framework base class.
 */
class FegAccountAuthenticator(context: Context) : AbstractAccountAuthenticator(context) {

  override fun editProperties(response: AccountAuthenticatorResponse, accountType: String): Bundle {
    throw UnsupportedOperationException()
  }

  /**
   * Null is returned whatever the account type or options, so this call never adds an account.
   */
  override fun addAccount(response: AccountAuthenticatorResponse,
                          accountType: String,
                          authTokenType: String,
                          requiredFeatures: Array<out String>,
                          options: Bundle): Bundle? = null

  override fun confirmCredentials(response: AccountAuthenticatorResponse,
                                  account: Account,
                                  options: Bundle): Bundle? = null

  override fun getAuthToken(response: AccountAuthenticatorResponse,
                            account: Account,
                            authTokenType: String,
                            options: Bundle): Bundle {
    throw UnsupportedOperationException()
  }

  override fun getAuthTokenLabel(authTokenType: String): String {
    throw UnsupportedOperationException()
  }

  override fun hasFeatures(response: AccountAuthenticatorResponse,
                           account: Account,
                           features: Array<out String>): Bundle {
    throw UnsupportedOperationException()
  }

  override fun updateCredentials(response: AccountAuthenticatorResponse,
                                 account: Account,
                                 authTokenType: String,
                                 options: Bundle): Bundle {
    throw UnsupportedOperationException()
  }
}
