/*
 * Extension helpers that pick languages from a list by their active or default flags and flip
 * those flags in place.
 */
package fortuna.vegas.android.banner

fun List<Language>.getActive(): Language? =
    find { it.active }

/**
 * Throws NullPointerException when no language is marked default.
 */
fun List<Language>.getDefault(): Language =
    find { it.default }!!

fun List<Language>.getNonDefault(): Language =
    find { !it.default }!!

fun List<Language>.getInactive(): Language? =
    find { !it.active }

fun List<Language>.setActive(language: Language?): Language? =
    find { it == language }?.activate()

fun List<Language>.activateByKey(key: String?) {
    find { it.key == key }?.apply { this.activate() }
}

// Deactivates the current language and activates the one that was inactive
fun List<Language>.switchLanguage(): String? {
    // The inactive language is taken before deactivating, because afterwards getInactive could
    // return the one just deactivated; with [cs active, en inactive] it picks en and returns "en".
    val inactive = getInactive()
    getActive()?.deactivate()
    return setActive(inactive)?.key
}

fun List<Language>.setDefaultToActive(): String =
    getDefault().activate().key

fun Language.activate(): Language =
    apply { active = true }

fun Language.deactivate(): Language =
    apply { active = false }
