/*
 * Pairs each consent choice with its own fixed string, exposed as value.
 */
package fortuna.vegas.android.utils

enum class ConsentChoice(val value: String) {
    AGREE("AGREED"),
    POSTPONE("PENDING"),
    DECLINE("IGNORED")
}
