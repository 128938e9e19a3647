/*
 * Callback the age-gate form invokes once an entered birth date passes the age check.
 */
package pelnefen.callback

fun interface AgeGatingDoneListener {
    fun onAgeVerified()
}
