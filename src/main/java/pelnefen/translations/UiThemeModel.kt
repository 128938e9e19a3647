/*
 * Holds the age-gate colours as colour resource ids and hands each out through a getter named for
 * where the screen uses it.
 */
package pelnefen.translations

import androidx.annotation.ColorRes

/**
 * The age-gate screen's colours, as colour resource ids of the hosting app, read through the
 * getters below.
 */
class UiThemeModel(
    @ColorRes private val backgroundColor: Int,
    @ColorRes private val textColor: Int,
    @ColorRes private val confirmButtonUnderlineColor: Int,
    @ColorRes private val enabledAgeConfirmButtonTextColor: Int,
    @ColorRes private val disabledAgeConfirmButtonTextColor: Int,
    @ColorRes errorTextColor: Int,
    @ColorRes private val editTextHintColor: Int
) {
    /**
     * These are resource ids, not ARGB values; resolve them through the hosting app's resources,
     * such as ContextCompat.getColor, before applying them.
     */
    fun getScreenBackgroundColor() = backgroundColor

    fun getTitleColor() = textColor

    fun getButtonBackgroundColor() = confirmButtonUnderlineColor

    fun getButtonTextColor() = enabledAgeConfirmButtonTextColor

    fun getDisabledButtonTextColor() = disabledAgeConfirmButtonTextColor

    fun getInputColor() = editTextHintColor
}
