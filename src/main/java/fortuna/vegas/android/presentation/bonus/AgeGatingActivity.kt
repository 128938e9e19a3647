/*
 * Shows the age gate as the only screen of this activity, and once the gate reports a verified age
 * it starts MainActivity and closes itself. onCreate installs a fragment factory before restoring
 * state, then puts a newly built AgeGatingFragment into the container. Both paths use the same
 * builder, so the gate always gets this activity as its listener, along with the theme colors and
 * translated texts. Verification arrives through onAgeVerified, which passes any deep-link data
 * from the launching intent on to MainActivity.
 */
package fortuna.vegas.android.presentation.bonus

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import pelnefen.callback.AgeGatingDoneListener
import pelnefen.library.android.sdk.data.model.TranslationsListModel
import pelnefen.translations.UiThemeModel
import pelnefen.ui.AgeGatingFragment
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.presentation.main.MainActivity
import fortuna.vegas.android.utils.translations.TranslationManager

class AgeGatingActivity : AppCompatActivity(),
    AgeGatingDoneListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The age gate takes its listener, theme and texts in its constructor, so the system
        // re-creates it here after a rotation or a process restore.
        supportFragmentManager.fragmentFactory = object : FragmentFactory() {
            // Only the age gate is built by this factory; any other fragment class falls back to
            // the default reflective creation.
            override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
                if (className == AgeGatingFragment::class.java.name) createAgeGatingFragment()
                else super.instantiate(classLoader, className)
        }
        // Must come after the factory assignment, because restoring saved fragments inside
        // super.onCreate already goes through the fragment manager's factory.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agegating)
        showAgeGatingFragment()
    }

    private fun showAgeGatingFragment() {
        // Runs any queued transactions first, so the replace below is applied after them.
        supportFragmentManager.executePendingTransactions()
        // Replaces whatever the container holds, including a fragment restored after re-creation,
        // with a new instance.
        supportFragmentManager.beginTransaction().replace(
            R.id.fragment_container,
            createAgeGatingFragment()
        ).commit()
    }

    /**
     * The theme values are color resource IDs, not resolved colors, and the texts are looked up
     * through TranslationManager each time a fragment is built.
     */
    private fun createAgeGatingFragment(): Fragment {
        val uiThemeModel =
            UiThemeModel(
                backgroundColor = R.color.ageGatingBackground,
                textColor = R.color.ageGatingTitleText,
                confirmButtonUnderlineColor = R.color.ageGatingButtonColor,
                enabledAgeConfirmButtonTextColor = R.color.ageGatingEnableButtonText,
                disabledAgeConfirmButtonTextColor = R.color.ageGatingDisableButtonText,
                errorTextColor = R.color.ageGatingButtonColor,
                editTextHintColor = R.color.ageGatingHintAndUnderlineColor
            )
        val ageGatingTranslations =
            TranslationsListModel(
                titleText = TranslationManager.translate("agegating.title"),
                confimButtonText = TranslationManager.translate("agegating.button"),
                ageLimitErrorText = TranslationManager.translate("agegating.limiterror"),
                insertErrorText = TranslationManager.translate("agegating.inputerror"),
                day = TranslationManager.translate("agegating.day"),
                month = TranslationManager.translate("agegating.month"),
                year = TranslationManager.translate("agegating.year")
            )

        return AgeGatingFragment(
            ageGatingDoneListener = this,
            uiThemeModel = uiThemeModel,
            translationsListModel = ageGatingTranslations
        )
    }

    override fun onAgeVerified() {
        startActivity(createMainIntent())
        // Finishing removes the gate from the back stack, so pressing Back in MainActivity does
        // not return here.
        finish()
    }

    private fun createMainIntent(): Intent {
        val intent = Intent(this, MainActivity::class.java)

        // Keep incoming intent data so it gets propagated to MainActivity
        if (this.intent.data != null) {
            // This flag is set only when the launching intent carried data; otherwise MainActivity
            // starts from a plain explicit intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.data = this.intent.data
        }

        return intent
    }
}
