/*
 * Keeps session cookies and a session start time as user data on one app-wide Android account, and
 * creates that account on first use. Every read and write goes through getAccount, which looks the
 * account up by type from string resources each time. Only cookie names listed in
 * SessionStore.keys are saved, and the cookies getter rebuilds its map from those same keys.
 */
package fortuna.vegas.android.security.session

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import fortuna.vegas.android.cp.R
import okhttp3.Cookie

class AccountSessionStore(
  private val context: Context,
  private val accountManager: AccountManager
) : SessionStore {

  override fun saveCookies(cookies: List<Cookie>) {
    cookies
      .filter { SessionStore.keys.contains(it.name) }
      .forEach { setCookie(it.name, it.value) }
  }

  override val cookies: Map<String, String>
    get() {
      val cookies = mutableMapOf<String, String>()
      SessionStore.keys.forEach { key ->
        val value = getCookie(key)
        if (value != null) {
          cookies[key] = value
        }
      }
      return cookies.toMap()
    }

  override var sessionStart: Long?
    get() {
      val account = getAccount()
      // A missing or non-numeric stored value gives null here.
      return accountManager.getUserData(account, SessionStore.sessionStartKey)?.toLongOrNull()
    }
    set(value) {
      val account = getAccount()
      accountManager
        .setUserData(account, SessionStore.sessionStartKey, value?.toString())
    }

  override fun clearSession() {
    // Only the cookie keys are cleared; sessionStart is left as stored.
    SessionStore.keys.forEach { key ->
      setCookie(key, null)
    }
  }

  fun getAccount(): Account {
    val accountType = context.getString(R.string.shared_account_type)
    val accountName = context.getString(R.string.shared_account_name)
    val availableAccounts = accountManager.getAccountsByType(accountType)
    // With no account of this type, one is added with no password or extras; otherwise the first
    // listed account is used, whatever its name.
    return if (availableAccounts.isNullOrEmpty()) {
      Account(accountName, accountType).also {
        accountManager.addAccountExplicitly(it, null, null)
      }
    } else {
      availableAccounts[0]
    }
  }

  fun getCookie(cookieName: String): String? {
    val account = getAccount()
    return accountManager.getUserData(account, cookieName)
  }

  fun setCookie(cookieName: String, value: String?) {
    val account = getAccount()
    accountManager.setUserData(account, cookieName, if (value.isNullOrBlank()) null else value)
  }
}
