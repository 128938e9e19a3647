/*
 * Gathers top-level helpers for formatting numbers and text, converting dp to pixels, wiring view
 * listeners, showing dialogs and toasts, and handling coroutine results. Network work goes through
 * safeApiCall, which runs a block on the given dispatcher and wraps the outcome in a Result.
 * getResult then routes that Result to the success, error or empty callback. LiveData writes go
 * through setOrPost so they work from any thread, and incrementTickerAmount relies on it. Many
 * functions only forward to another one here, so the behaviour lives in the target.
 */
package fortuna.vegas.android.utils

import fortuna.vegas.android.BuildConfig
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.animation.Animation
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import androidx.annotation.MainThread
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputLayout

import fortuna.vegas.android.cp.R
import fortuna.vegas.android.data.common.Result
import fortuna.vegas.android.storage.UserDataStore
import fortuna.vegas.android.banner.JackpotTicker
import fortuna.vegas.android.c.b.v.response.JackpotAmount
import fortuna.vegas.android.model.MenuItem
import fortuna.vegas.android.credentials.WrongCredentialsDialog as InfoDialog
import fortuna.vegas.android.utils.decoration.DividerDecoration

import java.io.IOException
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.Locale

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

import retrofit2.HttpException

/**
 * The same snapMode applies to both axes. If no layout manager is attached, nothing scrolls.
 */
fun RecyclerView.smoothSnapToPosition(position: Int, snapMode: Int = LinearSmoothScroller.SNAP_TO_START) {
    val smoothScroller = object : LinearSmoothScroller(context) {
        override fun getHorizontalSnapPreference(): Int = snapMode
        override fun getVerticalSnapPreference(): Int = snapMode
    }
    smoothScroller.targetPosition = position
    layoutManager?.startSmoothScroll(smoothScroller)
}

fun formatBalanceAmount(amount: Double, res: Resources, currency: String): String {
    // Grouping and decimal symbols come from the default locale. For example, 1234.5 becomes
    // "1,234.50", which then fills the balance_amount string together with the currency.
    val format = DecimalFormat("#,##0.00")
    format.roundingMode = RoundingMode.HALF_UP
    return java.lang.String.format(res.getString(R.string.balance_amount), format.format(amount), currency)
}

@SuppressLint("ConstantLocale")
fun String.toLowerCase(): String = lowercase(Locale.getDefault())

fun String.toLocaleLowerCase(): String = toLowerCase()

/**
 * Joins items with ", " but adds no separator after the last one: ["a","b","c"] gives "a, b, c",
 * and an empty list gives "".
 */
fun List<String>.combined(): String {
    var str = ""
    forEachIndexed { index, s -> str += if (index == lastIndex) s else "$s, " }
    return str
}

fun List<String>.joinWithCommas(): String = combined()

/**
 * Scales by the display metrics of this context's resources, and toInt truncates any fraction.
 */
fun Context.dip(dip: Int): Int {
    val displayMetrics = resources.displayMetrics
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip.toFloat(), displayMetrics).toInt()
}

fun dipToPx(context: Context, dip: Int): Int = context.dip(dip)

fun List<MenuItem>.findItemByName(name: String) = find { it.name == name }

/**
 * Adds the same IMAGE_URL prefix as formatImageUrl, so both produce identical results.
 */
fun String.formatImageThumbnailUrl(): String {
    return BuildConfig.IMAGE_URL + this
}

fun String.formatImageUrl(): String {
    return BuildConfig.IMAGE_URL + this
}

/**
 * Converts and Integer dp value to pixels
 */
val Int.dpToPx: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()

/**
 * Uses the system density rather than a given context's density, and truncates: with density 2.75,
 * 10 gives 27.
 */
val Int.px: Int
    get() = dpToPx

fun Int.dpToPx(): Int = dpToPx

@JvmName("dpToPxOf")
fun dpToPx(dp: Int): Int = dp.dpToPx

/**
 * Dispatches the result to its callback; [finally] runs only for empty and error results.
 */
suspend fun <T : Any?> getResult(
    it: Result<T>,
    onSuccess: suspend (output: T) -> Unit,
    onError: (suspend (code: Int?, message: String?) -> Unit)? = null,
    onEmpty: (suspend () -> Unit)? = null,
    finally: (suspend () -> Unit)? = null
) {
    // The when covers Empty, GenericError and Success, so exactly one callback can fire. A null
    // optional callback is skipped.
    when (it) {
        Result.Empty -> onEmpty?.invoke()
        is Result.GenericError -> onError?.invoke(it.code, it.errorMessage)
        is Result.Success -> onSuccess(it.value)
    }
    if (it == Result.Empty || it is Result.GenericError)
        finally?.invoke()
}

/**
 * Uses the default HALF_EVEN rounding and drops trailing zeros: 3.0 gives "3" and 2.456 gives
 * "2.46".
 */
fun Double.formatUpToTwoDecimals(): String {
    val format = DecimalFormat("#.##")
    return format.format(this)
}

/**
 * Each pattern must match the whole string, so "abC1" passes while "abc1" fails for lack of an
 * uppercase letter.
 */
fun String.hasUpperLowerCaseAndNumber() = matches("(.*[a-z].*)".toRegex())
        && matches("(.*[A-Z].*)".toRegex())
        && matches("(.*\\d.*)".toRegex())

fun String.hasUpperLowerCaseAndDigit() = hasUpperLowerCaseAndNumber()

fun EditText.hideKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * The ticker is changed in place and then set again so that observers get notified. A null value
 * does nothing.
 */
fun MutableLiveData<JackpotTicker>.incrementTickerAmount() {
    value?.let { setOrPost(it.apply { amount += step }) }
}

/**
 * Returns null for a null activity, or for one that is finishing or already destroyed.
 */
fun getAliveActivity(activity: Activity?) = activity.takeIf { it?.isFinishing == false && it.isDestroyed == false }

@MainThread
fun EditText.onChange(cb: (String) -> Unit) {
    // Each call adds another watcher without removing earlier ones. The callback receives the full
    // text after every edit.
    this.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            cb(s.toString())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    })
}

@MainThread
fun EditText.setOnTextChanged(cb: (String) -> Unit) = onChange(cb)

fun Animation.onEnd(response: (Animation) -> Unit) {
    // setAnimationListener keeps a single listener, so this replaces any listener set earlier on
    // the animation.
    setAnimationListener(object : AnimationListenerAdapter() {
        override fun onAnimationEnd(animation: Animation) {
            response(animation)
        }
    })
}

fun Animation.doOnAnimationEnd(response: (Animation) -> Unit) = onEnd(response)

/**
 * Cuts at the last slash: "a/b/c" gives "a/b", "a/" gives "a", and a string without "/" comes back
 * unchanged.
 */
fun String.removeLastSlash() : String{
    if (contains("/"))
        return substring(0, lastIndexOf("/"))
    return this
}

suspend fun <T : Any?> safeApiCall(scope: CoroutineDispatcher, block: suspend () -> T): Result<T> {
    return withContext(scope) {
        try {
            Result.Success(block())
        } catch (e: Throwable) {
            // An IOException becomes Empty rather than an error. An HttpException keeps its status
            // code and message. Any other throwable becomes an error with both fields null.
            when (e) {
                is IOException -> Result.Empty
                is HttpException -> Result.GenericError(e.code(), e.localizedMessage)
                else -> Result.GenericError(null, null)
            }
        }
    }
}

fun Group.setAllOnClickListener(listener: View.OnClickListener?) {
    // Each referenced id is looked up from the group's root view. Passing a null listener clears
    // the click listeners.
    referencedIds.forEach { id ->
        rootView.findViewById<View>(id).setOnClickListener(listener)
    }
}

/**
 * Steps the value back by 300 steps, then forward by one step per second elapsed since [receivedTime].
 */
fun advanceValue(jackpotTickerData: JackpotAmount?, receivedTime: Long) : JackpotAmount? {
    jackpotTickerData?.let {
        // receivedTime is in seconds, matching currentTimeMillis / 1000. With step 0.5 the unit is
        // 5, so 100 seconds after receipt the value moves by -1500 + 500 = -1000.
        val step = it.step.toDouble() * 10
        it.value = it.value - 300 * step + (System.currentTimeMillis() / 1000 - receivedTime) * step
    }
    // Returns the same object it was given, changed in place, or null for null input.
    return jackpotTickerData
}

fun <T : Any?> MutableLiveData<T>.setOrPost(value: T) {
    // On the main thread the value is set synchronously. From any other thread postValue queues
    // it, so readers may still see the old value for a while.
    if (Looper.myLooper() == Looper.getMainLooper()) {
        this.value = value
    } else {
        postValue(value)
    }
}

@JvmName("setOrPostTo")
fun <T : Any?> setOrPost(liveData: MutableLiveData<T>, value: T) = liveData.setOrPost(value)

fun <T : Any?> MutableLiveData<T>.postOrSet(value: T) = setOrPost(value)

fun RecyclerView.setVerticalDivider(dividerHeight: Int) {
    val dividerItemDecoration = DividerDecoration(dividerHeight)
    this.addItemDecoration(dividerItemDecoration)
}

fun showErrorDialog(fragmentManager: FragmentManager?, message: String, dismissed: () -> Unit = {}) {
    val bundle = Bundle()
    // The message goes under "title", while showInfoDialog uses "dialog_"-prefixed keys for its
    // dialog.
    bundle.putString("title", message)

    val dialog = WrongCredentialsDialog.newInstance(bundle)
    // With a null manager nothing is shown and dismissed is never invoked.
    if (fragmentManager != null) {
        try {
            dialog.show(fragmentManager, "error")
            // The listener is attached after show. If show throws, the exception is logged and
            // swallowed, and no listener is attached.
            dialog.listener = object : WrongCredentialsDialog.OnOkListener {
                override fun onOk() {
                    dismissed.invoke()
                }
            }
        } catch (e: Exception) {
            Log.d("Extensions", "Error while showing error dialog")
        }
    }
}

fun showSimpleDialog(fragmentManager: FragmentManager?, message: String, dismissed: () -> Unit = {}) =
    showErrorDialog(fragmentManager, message, dismissed)

fun showMessageDialog(fragmentManager: FragmentManager?, message: String?, dismissed: () -> Unit) =
    showErrorDialog(fragmentManager, message.orEmpty(), dismissed)

fun showActionDialog(fragmentManager: FragmentManager?, message: String, onOk: () -> Unit) =
    showErrorDialog(fragmentManager, message, onOk)

/**
 * A short toast over the screen whose fragments this manager holds; nothing while none is added.
 */
fun FragmentManager.showToastMessage(message: String) {
    fragments.firstOrNull { it.isAdded }?.let { Toast.makeText(it.requireContext(), message, Toast.LENGTH_SHORT).show() }
}

/**
 * A non-empty field clears the error by setting "". The return value lets callers check several
 * fields in turn.
 */
fun EditText.showErrorIfEmpty(errorView: TextInputLayout, errorMessage: String): Boolean {
    val hasText = this.text.isNotEmpty()
    errorView.error = if (hasText) "" else errorMessage
    return hasText
}

fun showInfoDialog(
    fragmentManager: FragmentManager?,
    title: String,
    message: String?,
    button: String,
    tag: String,
    saveTime: Boolean? = null,
    userDataStore: UserDataStore? = null
) {
    val bundle = Bundle()
    bundle.putString("dialog_title", title)
    bundle.putString("dialog_message", message)
    bundle.putString("dialog_button", button)

    val dialog = InfoDialog.newInstance(bundle)
    if (fragmentManager != null) {
        try {
            dialog.show(fragmentManager, tag)
            // The time is stored in seconds, and only when saveTime is true, a store is given and
            // show did not throw.
            if (saveTime == true)
                userDataStore?.setLastDialogShownTime(System.currentTimeMillis() / 1000)
        } catch (e: Exception) {
            Log.d("Extensions", "Error while showing info dialog")
        }
    }
}
