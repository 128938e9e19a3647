/*
 * Shows a date-of-birth form with day, month and year fields and decides whether the entered date
 * passes an age check. onViewCreated looks up the views, wires the confirm click, attaches text
 * watchers and input ranges, then applies theme colours and translated strings. Every step after
 * bindViews reads the lateinit view fields it sets, so it must run first. Each text change
 * re-checks whether all three fields are non-empty and sets the confirm button's clickability and
 * colours. On confirm, an invalid date or a failed age check shows a toast, while a pass hides the
 * keyboard, may clear the persisted gating flag, and notifies the listener.
 */
package pelnefen.ui

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import com.google.android.material.textfield.TextInputLayout

import pelnefen.library.android.sdk.R
import pelnefen.callback.AgeGatingDoneListener
import pelnefen.library.android.sdk.data.model.TranslationsListModel
import pelnefen.translations.UiThemeModel
import pelnefen.prefs.AgeGatingPrefs
import pelnefen.library.android.sdk.validation.AgeGatingValueHelper
import pelnefen.library.android.sdk.validation.AgeValidator

/**
 * Colours, texts and the result callback all arrive through the constructor, and the listener is
 * the only way a passed check leaves this fragment.
 */
internal class AgeGatingFragment(
    private val ageGatingDoneListener: AgeGatingDoneListener,
    private val uiThemeModel: UiThemeModel,
    private val translationsListModel: TranslationsListModel
) : Fragment() {

    /**
     * These view fields are set only in bindViews, and reading any of them before onViewCreated
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var rootLayout: ConstraintLayout
    private lateinit var daysEditText: EditText
    private lateinit var monthEditText: EditText
    private lateinit var yearEditText: EditText
    private lateinit var dayLayout: TextInputLayout
    private lateinit var monthLayout: TextInputLayout
    private lateinit var yearLayout: TextInputLayout
    private lateinit var confirmButton: Button
    private lateinit var titleView: TextView

    // Track whether it's the first attempt
    private var firstAttempt = true

    // --- Confirm button state ---
    private fun updateConfirmButton() =
        if (areAllFieldsFilled()) {
            // Enabling has no guard, unlike disabling, so the colours are reapplied on every
            // keystroke while all three fields hold text.
            enableConfirmButton()
        } else {
            disableConfirmButton()
        }

    private fun disableConfirmButton() {
        // Skips the work when the button is already non-clickable, so the drawable is swapped only
        // on a change from clickable to non-clickable.
        if (confirmButton.isClickable) {
            confirmButton.isClickable = false
            // Disabling sets a drawable resource while enabling sets a flat colour, so each call
            // fully replaces the background the other set.
            confirmButton.background =
                ResourcesCompat.getDrawable(resources, R.drawable.button_disabled_background, null)
            confirmButton.setTextColor(
                ResourcesCompat.getColor(
                    resources,
                    uiThemeModel.getDisabledButtonTextColor(),
                    null
                ),
            )
        }
    }

    private fun enableConfirmButton() {
        confirmButton.isClickable = true
        confirmButton.setBackgroundColor(
            ResourcesCompat.getColor(resources, uiThemeModel.getButtonBackgroundColor(), null)
        )
        confirmButton.setTextColor(
            ResourcesCompat.getColor(
                resources,
                uiThemeModel.getButtonTextColor(),
                null
            ),
        )
    }

    // --- Input logic ---
    private fun areAllFieldsFilled(): Boolean {
        // Checks only for non-empty text, so day "31", month "2", year "2000" counts as filled;
        // real date validity is judged on confirm.
        return daysEditText.text.isNotEmpty() &&
                monthEditText.text.isNotEmpty() &&
                yearEditText.text.isNotEmpty()
    }

    /**
     * These getters return the same EditText instances set in bindViews, so calling them before
     * onViewCreated throws.
     */
    fun getDaysEditText(): EditText = daysEditText

    fun getMonthEditText(): EditText = monthEditText

    fun getYearEditText(): EditText = yearEditText

    private fun bindConfirmClick() {
        // setOnClickListener also makes the button clickable, so it stays clickable until the
        // first text change runs updateConfirmButton.
        confirmButton.setOnClickListener {
            // When any field is empty the click does nothing and shows no message.
            if (daysEditText.text.isNotEmpty() && monthEditText.text.isNotEmpty() && yearEditText.text.isNotEmpty()) {
                val daysString = daysEditText.text.toString()
                val monthString = monthEditText.text.toString()
                val yearString = yearEditText.text.toString()

                // Date validity is checked before age, so an impossible date gets the insert error
                // rather than an age verdict. Each call builds a new AgeValidator.
                if (AgeValidator().isValidDate(daysString, monthString, yearString)) {
                    val oldEnough = AgeValidator().isOldEnough(daysString, monthString, yearString)
                    onAgeCheckResult(oldEnough)
                } else {
                    showInsertError()
                }
            }
        }
    }

    // --- Final result ---
    private fun onAgeCheckResult(passed: Boolean) {
        if (passed) {
            // The stored flag is cleared only if no age failure came first. For example, year 2015
            // fails and sets firstAttempt false, then year 1990 passes and the listener fires but
            // the preference is left as it was.
            if (firstAttempt) {
                AgeGatingPrefs.setAgeGating(requireContext(), false)
            }
            // The keyboard is hidden before the listener runs, while this fragment's focused view
            // and window are still present.
            hideKeyboard()
            ageGatingDoneListener.onAgeVerified()
        } else {
            // Only a failed age check ends the first attempt, since an invalid date goes to
            // showInsertError and leaves firstAttempt unchanged.
            showAgeLimitError()
            firstAttempt = false
        }
    }

    private fun showInsertError() {
        // Errors are short toasts, so the entered values stay in the fields for another try.
        Toast.makeText(context, translationsListModel.getInsertErrorText(), Toast.LENGTH_SHORT).show()
    }

    private fun showAgeLimitError() {
        Toast.makeText(context, translationsListModel.getAgeLimitErrorText(), Toast.LENGTH_SHORT).show()
    }

    private fun configureInputRanges() {
        // Day accepts 1 to 31 whatever the month, so a date like 31 April is not excluded here and
        // is left to isValidDate on confirm.
        AgeGatingValueHelper.bindInputRange(monthEditText, 1..12)
        AgeGatingValueHelper.bindInputRange(daysEditText, 1..31)
        AgeGatingValueHelper.bindInputRange(yearEditText, 1880..2300)
    }

    /**
     * UiThemeModel getters give colour resource ids, which ResourcesCompat resolves. Each field
     * uses the input colour for its hint, underline tint and text, while each TextInputLayout hint
     * uses the fixed hint_color.
     */
    private fun applyTheme() {
        // Title text
        titleView.setTextColor(
            ResourcesCompat.getColor(resources, uiThemeModel.getTitleColor(), null)
        )

        // Day field
        daysEditText.setHintTextColor(
            ResourcesCompat.getColor(
                resources,
                uiThemeModel.getInputColor(),
                null
            ),
        )

        daysEditText.backgroundTintList = ColorStateList.valueOf(
            ResourcesCompat.getColor(
                resources,
                uiThemeModel.getInputColor(),
                null,
            ),
        )

        dayLayout.hintTextColor = ColorStateList.valueOf(
            ResourcesCompat.getColor(resources, R.color.hint_color, null),
        )

        daysEditText.setTextColor(
            ColorStateList.valueOf(
                ResourcesCompat.getColor(
                    resources,
                    uiThemeModel.getInputColor(),
                    null
                ),
            ),
        )

        // Month field
        monthEditText.setHintTextColor(
            ResourcesCompat.getColor(
                resources,
                uiThemeModel.getInputColor(),
                null
            ),
        )

        monthEditText.backgroundTintList = ColorStateList.valueOf(
            ResourcesCompat.getColor(
                resources,
                uiThemeModel.getInputColor(),
                null,
            ),
        )

        monthEditText.setTextColor(
            ColorStateList.valueOf(
                ResourcesCompat.getColor(
                    resources,
                    uiThemeModel.getInputColor(),
                    null
                ),
            ),
        )

        monthLayout.hintTextColor = ColorStateList.valueOf(
            ResourcesCompat.getColor(resources, R.color.hint_color, null),
        )

        // Year field
        yearEditText.setHintTextColor(
            ResourcesCompat.getColor(
                resources,
                uiThemeModel.getInputColor(),
                null
            ),
        )

        yearEditText.backgroundTintList = ColorStateList.valueOf(
            ResourcesCompat.getColor(
                resources,
                uiThemeModel.getInputColor(),
                null,
            ),
        )

        yearEditText.setTextColor(
            ColorStateList.valueOf(
                ResourcesCompat.getColor(
                    resources,
                    uiThemeModel.getInputColor(),
                    null
                ),
            ),
        )

        yearLayout.hintTextColor = ColorStateList.valueOf(
            ResourcesCompat.getColor(resources, R.color.hint_color, null),
        )

        // Root background
        rootLayout.setBackgroundColor(
            ResourcesCompat.getColor(resources, uiThemeModel.getScreenBackgroundColor(), null),
        )
    }

    private fun applyTranslations() {
        // Field labels go on the TextInputLayouts, not the EditTexts, so they show as the layouts'
        // floating hints.
        titleView.text = translationsListModel.getTitle()

        confirmButton.text = translationsListModel.getConfirmButtonText()

        dayLayout.hint = translationsListModel.getDayLabel()
        monthLayout.hint = translationsListModel.getMonthLabel()
        yearLayout.hint = translationsListModel.getYearLabel()
    }

    private fun bindViews(view: View) {
        // Each id must exist in fragment_age_gating with a matching view type, or these non-null
        // assignments fail at runtime.
        confirmButton = view.findViewById(R.id.confirmButton)
        daysEditText = view.findViewById(R.id.daysEditText)
        monthEditText = view.findViewById(R.id.monthEditText)
        yearEditText = view.findViewById(R.id.yearEditText)
        dayLayout = view.findViewById(R.id.day)
        monthLayout = view.findViewById(R.id.month)
        yearLayout = view.findViewById(R.id.year)
        titleView = view.findViewById(R.id.title)
        rootLayout = view.findViewById(R.id.rootLayout)
    }

    private fun addTextWatchers() {
        // Every field change re-runs updateConfirmButton, so the button reflects the combined
        // state of all three fields.
        AgeGatingValueHelper.bindTextChanged(daysEditText) { updateConfirmButton() }
        AgeGatingValueHelper.bindTextChanged(monthEditText) { updateConfirmButton() }
        AgeGatingValueHelper.bindTextChanged(yearEditText) { updateConfirmButton() }
    }

    private fun hideKeyboard() {
        // The non-null cast needs an attached context, and currentFocus gives the window token of
        // whichever view holds focus.
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val currentFocusView = activity?.currentFocus
        imm.hideSoftInputFromWindow(currentFocusView?.windowToken, 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_age_gating, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindViews(view)
        // The click listener is bound before the watchers, so the button starts clickable until
        // the first text change sets its state.
        bindConfirmClick()
        addTextWatchers()
        configureInputRanges()
        applyTheme()
        applyTranslations()
    }
}
