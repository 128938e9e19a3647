package fortuna.vegas.android.converters

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import fortuna.vegas.android.model.MenuItem

class ListJsonConverter{

    /**
     * TypeToken keeps the element type MenuItem, which a plain List class would lose to erasure.
     */
    fun fromJson(value: String): List<MenuItem> = Gson().fromJson(value, object : TypeToken<List<MenuItem>>() {}.type)

    fun toJson(value: List<MenuItem>): String = Gson().toJson(value, object : TypeToken<List<MenuItem>>() {}.type)

}
