package fortuna.vegas.android.converters

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import fortuna.vegas.android.model.MenuItem2

class ListJsonConverter{

    /**
     * TypeToken keeps the element type MenuItem2, which a plain List class would lose to erasure.
     */
    fun fromJson(value: String): List<MenuItem2> = Gson().fromJson(value, object : TypeToken<List<MenuItem2>>() {}.type)

    fun toJson(value: List<MenuItem2>): String = Gson().toJson(value, object : TypeToken<List<MenuItem2>>() {}.type)

}
