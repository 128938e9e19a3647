/*
 * Models one home-screen section whose content stays raw JSON until a caller picks the convert
 * method that matches it. getAdapterViewType turns the controlType string into a numeric view
 * type. Each convert method parses the same content into a typed list with a new Gson, and returns
 * an empty list when content is null.
 */
package fortuna.vegas.android.c.b.v.response

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import fortuna.vegas.android.banner.CarouselItem
import fortuna.vegas.android.banner.GameSummary
import fortuna.vegas.android.banner.TextCarouselItem
import fortuna.vegas.android.model.Game
import fortuna.vegas.android.model.GameCollection

class HomeSection {
    var categoryId: String? = null
    /**
     * This is kept unparsed because its shape depends on controlType, and every convert method
     * below reads it.
     */
    var content: JsonElement? = null
    var controlType: String? = null
    var name: String? = null

    // Maps the control type to an adapter view type; unknown or missing types use 1
    fun getAdapterViewType(): Int {
        return when (controlType) {
            "IMAGE_CAROUSEL" -> 0
            "ALL_CATEGORIES" -> 3
            "TEXT_CAROUSEL" -> 4
            "FOOTER" -> 5
            "JACKPOT_CAROUSEL" -> 6
            "USER_STATUS" -> 2
            "GOOGLE_PLAY_RATING" -> 7
            else -> 1
        }
    }

    fun convertToGameItems(): List<Game> {
        // The anonymous TypeToken keeps the generic List<Game> type at runtime, so Gson builds
        // Game objects rather than maps. If the content does not match that shape, Gson throws.
        return if (content != null) Gson().fromJson(content, object : TypeToken<List<Game>>() {}.type) else mutableListOf()
    }

    fun convertToCarouselItems(): List<CarouselItem>{
        return if (content != null) Gson().fromJson(content, object : TypeToken<List<CarouselItem>>() {}.type) else mutableListOf()
    }

    fun convertToCategoriesItems(): List<GameSummary> {
        return if (content != null) Gson().fromJson(content, object : TypeToken<List<GameSummary>>() {}.type) else mutableListOf()
    }

    fun convertToTextCarouselItems(): List<TextCarouselItem>{
        return if (content != null) Gson().fromJson(content, object : TypeToken<List<TextCarouselItem>>() {}.type) else mutableListOf()
    }

    fun convertToJackpotCarouselItems(): List<String?>{
        // The element type allows null entries in the list.
        return if (content != null) Gson().fromJson(content, object : TypeToken<List<String?>>() {}.type) else mutableListOf()
    }

    fun convertToGameCategoryItems(): List<GameCollection> {
        return if (content != null) Gson().fromJson(this.content, object : TypeToken<List<GameCollection>>() {}.type) else mutableListOf()
    }
}
