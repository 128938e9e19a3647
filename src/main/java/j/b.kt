package j

class b : c {

    /**
     * Always returns null, whatever request and response are passed.
     */
    override fun a(request: h0?, response: f0): d0? = null
}
