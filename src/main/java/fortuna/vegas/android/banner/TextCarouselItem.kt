/*
 * Mutable carousel entry extending BaseItem; equality uses only its six constructor properties.
 */
package fortuna.vegas.android.banner

data class TextCarouselItem(
    var id: Int,
    var url: String,
    var pictureId: String,
    var title: String,
    var text: String,
    var actionButton: String): BaseItem()
