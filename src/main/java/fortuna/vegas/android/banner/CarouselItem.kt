/*
 * One carousel entry with a numeric id, a URL and a picture id, typed as a BaseItem.
 */
package fortuna.vegas.android.banner

data class CarouselItem(
    var id: Int,
    var url: String,
    var pictureId: String
) : BaseItem()
