/*
 * Binds input rules to the age-gate's text fields: a filter that refuses any edit whose resulting
 * text would not be a number within the range's digit count and maximum, and a listener that
 * reports every change.
 */
package pelnefen.library.android.sdk.validation

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.EditText

/**
 * Input rules of the age-gate fields.
 */
object AgeGatingValueHelper {

    /** Lets the field take only digits that keep its number within [range]'s digits and maximum. */
    fun bindInputRange(editText: EditText, range: IntRange) {
        // Digit count of the range's top: 1..31 allows 2 digits, 1900..2024 allows 4.
        val maxLength = range.last.toString().length
        // Assigning filters replaces any the field had, such as a maxLength from the layout.
        editText.filters = arrayOf(InputFilter { source, start, end, dest, dstart, dend ->
            val result = dest.substring(0, dstart) + source.subSequence(start, end) + dest.substring(dend)
            val value = result.toIntOrNull()
            // null keeps the edit and "" drops it. With 1..31, typing 5 after 3 gives "35" > 31,
            // dropped; typing 1 gives "31", kept; "007" has 3 digits, dropped; clearing the field
            // is always allowed.
            if (result.isEmpty() || (value != null && result.length <= maxLength && value <= range.last)) null else ""
        })
    }

    /** Calls [onChange] after every change of the field's text. */
    fun bindTextChanged(editText: EditText, onChange: () -> Unit) {
        editText.addTextChangedListener(object : TextWatcher {
            // afterTextChanged also fires for setText from code, so onChange runs for changes made
            // by the app too.
            override fun afterTextChanged(s: Editable?) = onChange()

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }
}
