/*
 * Country name with an optional code, which may be null.
 */
package fortuna.vegas.android.c.b.v.response

class CountryInfo(var country:String, var countryCode:String?) {}
