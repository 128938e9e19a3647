package fortuna.vegas.android.security.session

import okhttp3.Cookie

interface SessionStore {

  /**
   * Allows access to the stored cookies.
   * Contains all the cookies that has been found.
   */
  val cookies: Map<String, String>

  var sessionStart: Long?

  fun saveCookies(cookies: List<Cookie>)

  /**
   * Clear the current session.
   */
  fun clearSession()

  companion object {

    // Only these cookie names are ever saved, read or cleared by AccountSessionStore.
    val keys = listOf("SESSION", "pt-tmp")

    val sessionStartKey = "sessionStart"
  }
}
