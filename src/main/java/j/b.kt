package j

import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class b : Authenticator {

    /**
     * Always returns null, whatever request and response are passed.
     */
    override fun authenticate(request: Route?, response: Response): Request? = null
}
