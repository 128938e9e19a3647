/*
 * Inserts a rating-banner section at index 3, so five sections become six with the banner fourth.
 * A null list gives an empty list.
 */
package fortuna.vegas.android.c.b.v.response

fun List<HomeSection>?.addGooglePlayRatingBanner(): List<HomeSection>{

    this?.toMutableList()?.let { list ->

        if (list.size > 3) {
            list.add(
                3,  HomeSection().apply {
                    this.controlType = "GOOGLE_PLAY_RATING"
                }
            )
        }

        return list
    }

    return emptyList()
}
