package fortuna.vegas.android.presentation.main

import androidx.appcompat.app.AppCompatActivity

/**
 * The main screen, which the splash and the age gate open with the launch URI as its data. Its
 * content (tabs, menu, navigation) is still to come; until then it shows nothing.
 */
class MainActivity : AppCompatActivity()
