/*
 * Extension helpers for Android views, intents, bundles, fragments, the action bar, view models
 * and Rx disposables. Each helper works on its own receiver and shares no state with the others.
 * The common link is the `TAG_EXTENSION` constant, which the log calls and fragment transactions
 * all use. Several helpers rebuild a `TextView`'s text from its plain string to apply a span, and
 * the fragment helpers commit their transactions right away.
 */
package com.dalvinor.girlsfirstfinance.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.AndroidViewModel

import com.amulyakhare.textdrawable.TextDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.textfield.TextInputLayout
import com.dalvinor.girlsfirstfinance.R

import io.reactivex.disposables.Disposable

import java.io.Serializable

val BACK_STACK_ROOT_TAG = "root_fragment"
val TAG_EXTENSION = "Extensions"

/**
 * Shows the bar and hides `layout`. `INVISIBLE` keeps the layout's space reserved, so the screen
 * does not shift when loading ends.
 */
fun ProgressBar.showLoading(isLoading: Boolean, layout: View) {
    this.visibility = if (isLoading) View.VISIBLE else View.GONE
    layout.visibility = if (isLoading) View.INVISIBLE else View.VISIBLE
}

fun ProgressBar.showLoading(isLoading: Boolean) {
    this.visibility = if (isLoading) View.VISIBLE else View.GONE
}

fun ProgressBar.showLoadingBottom(isLoading: Boolean) {
    // `subscribe()` starts the animation with no observer, so its completion and any error are not
    // handled here.
    if (isLoading) slideIn().subscribe() else slideOut().subscribe()
}

/**
 * If no view has focus, the window token passed is null.
 */
fun Activity.hideKeyboard() {
    val view = this.currentFocus
    (this.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(
        view?.windowToken,
        0
    )
}

/**
 * Inside each branch the smart-cast value selects Intent's own typed `putExtra` member, because
 * members win over this extension. `String` and the boxed numbers are also `Serializable`, so the
 * order of the checks decides which typed call handles a value. An object that is both
 * `Parcelable` and `Serializable` is stored as `Parcelable`. A null value or any other type stores
 * nothing and returns the intent unchanged.
 */
fun Intent.putExtra(key: String, value: Any?): Intent {
    when (value) {
        is String -> this.putExtra(key, value)
        is Int -> this.putExtra(key, value)
        is Boolean -> this.putExtra(key, value)
        is Float -> this.putExtra(key, value)
        is Long -> this.putExtra(key, value)
        is Double -> this.putExtra(key, value)
        is Parcelable -> this.putExtra(key, value)
        is Serializable -> this.putExtra(key, value)
    }
    return this
}

/**
 * Uses the same type dispatch and order as `Intent.putExtra`. A null or unsupported value is
 * silently skipped.
 */
fun Bundle.putExtra(key: String, value: Any?): Bundle {
    when (value) {
        is String -> this.putString(key, value)
        is Int -> this.putInt(key, value)
        is Boolean -> this.putBoolean(key, value)
        is Float -> this.putFloat(key, value)
        is Long -> this.putLong(key, value)
        is Double -> this.putDouble(key, value)
        is Parcelable -> this.putParcelable(key, value)
        is Serializable -> this.putSerializable(key, value)
    }
    return this
}

fun ImageView.setRotationIndicator(isHide: Boolean) {
    // Hidden state rotates the indicator 180 degrees, and shown state restores 0.
    this.rotation = if (isHide) 180F else 0F
}

fun ImageView.loadProfilePicture(image: String?) {
    // `override(70, 70)` decodes the image at 70×70 pixels. The same profile drawable serves as
    // both placeholder and error image.
    Glide.with(this.context)
        .load(image)
        .apply(
            RequestOptions()
                .placeholder(R.drawable.img_profile)
                .override(70, 70)
                .error(R.drawable.img_profile)
        )
        .into(this)
}

fun ImageView.loadImage(image: String?) {
    Glide.with(this.context)
        .load(image)
        .apply(RequestOptions().placeholder(R.color.colorGrayLine))
        .into(this)
}

fun ImageView.loadImage(image: Uri?) {
    Glide.with(this.context)
        .load(image)
        .apply(RequestOptions().placeholder(R.color.colorGrayLine))
        .into(this)
}

fun ImageView.loadWithStringPlaceholder(image: String?, textPlaceholder: String) {
    // Builds a rectangle drawable that shows `textPlaceholder` in bold black 36-size text on the
    // gray-line color. It appears only while the image loads.
    Glide.with(this.context).load(image)
        .apply(
            RequestOptions()
                .placeholder(
                    TextDrawable.builder()
                        .beginConfig()
                        .useFont(ResourcesCompat.getFont(this.context,R.font.gilroy_bold))
                        .fontSize(36)
                        .textColor(Color.BLACK)
                        .endConfig()
                        .buildRect(
                            textPlaceholder,
                            ResourcesCompat.getColor(this.resources, R.color.colorGrayLine, null)
                        )
                )
        )
        .into(this)
}

/**
 * Throws if the layout has no child `EditText`.
 */
fun TextInputLayout.getText() = editText!!.text.toString()

fun EditText.listenerAfterTextChanged(funToUse: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // A null `Editable` becomes the string "null" through Kotlin's nullable `toString`, so
            // the callback always receives a non-null String.
            funToUse(s.toString())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    })
}

/**
 * Styles only the first occurrence. For example, with text "Hello world" and "world", the span
 * covers indices 6 to 11. The text is rebuilt from its plain string, so any existing spans are
 * lost. With `SPAN_EXCLUSIVE_INCLUSIVE`, text inserted right after the match also takes the span.
 */
fun TextView.passToFontBold(selectedText: String?, context: Context) {
    val generalText = this.text.toString()

    selectedText?.let {
        if (generalText.indexOf(it) != -1) {
            val font = ResourcesCompat.getFont(context, R.font.gilroy_bold)!!
            val spannable = SpannableStringBuilder(generalText).apply {
                setSpan(
                    CustomTypefaceSpan("", font),
                    generalText.indexOf(it),
                    generalText.indexOf(it) + it.length,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )
            }
            this.text = spannable
        } else {
            // When the phrase is missing or null, only an error is logged and the text stays
            // unchanged.
            Log.e(TAG_EXTENSION, "passToFontBold")
        }
    } ?: kotlin.run {
        Log.e(TAG_EXTENSION, "passToFontBold")
    }
}

/**
 * Reads the text from the `textView` argument but writes the bolded result to the receiver. Only
 * the first match is bolded, and nothing changes if the phrase is absent.
 */
fun TextView.passToBold(textView: TextView, selectedText: String) {
    val generalText = textView.text.toString()

    if (generalText.indexOf(selectedText) == -1) {
        return
    }
    val spannable = SpannableStringBuilder(generalText).apply {
        setSpan(
            StyleSpan(Typeface.BOLD),
            generalText.indexOf(selectedText),
            generalText.indexOf(selectedText) + selectedText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
    this.text = spannable
}

/**
 * A null second phrase is dropped. Each phrase is bolded at its first match only.
 */
fun TextView.passToBold(selectedText1:String,selectedText2:String?) {
    val generalText = this.text.toString()

    val spannable = SpannableStringBuilder(generalText).apply {
        // Each phrase is bolded only if it appears in the text.
        listOfNotNull(selectedText1, selectedText2).forEach { selectedText ->
            if(generalText.indexOf(selectedText)!=-1){
                setSpan(
                    StyleSpan(Typeface.BOLD),
                    generalText.indexOf(selectedText),
                    generalText.indexOf(selectedText) + selectedText.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
    }
    this.text = spannable
}

fun TextInputLayout.setTypeface(context: Context, resId: Int) {
    this.typeface = ResourcesCompat.getFont(context, resId)
}

fun Fragment.showFragment(
    fragmentPlace: Int,
    supportFragmentManager: FragmentManager,
    args: Bundle?
) {
    // Null `args` leaves any existing arguments in place.
    if (args != null) arguments = args
    supportFragmentManager.beginTransaction()
        .replace(fragmentPlace, this, TAG_EXTENSION)
        .commit()
}

fun Fragment.showServiceFragment(
    fragmentPlace: Int,
    supportFragmentManager: FragmentManager,
    args: Bundle?
) {
    supportFragmentManager.beginTransaction().apply {
        setCustomAnimations(R.anim.enter,R.anim.exit,R.anim.pop_enter,R.anim.pop_exit)
        // `FragmentTransaction` has no `arguments`, so this sets the receiver fragment's arguments
        // before the replace.
        if (args != null) arguments = args
        replace(fragmentPlace, this@showServiceFragment, TAG_EXTENSION)
    }.commit()
}

/**
 * `add` keeps the current fragment in the container under the new one. Back then pops the
 * transaction and reveals the fragment below.
 */
fun Fragment.showFragmentAddStack(
    fragmentPlace: Int,
    supportFragmentManager: FragmentManager,
    args: Bundle?
) {
    if (args != null) arguments = args
    supportFragmentManager.beginTransaction().apply {
        setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
        add(fragmentPlace, this@showFragmentAddStack, TAG_EXTENSION)
        addToBackStack(null)
    }.commit()
}

fun ActionBar.setToolbar(title: String = "", leftIcon: Int?) {
    this.title = title
    // A null icon leaves the home and up display flags unchanged.
    if (leftIcon != null) {
        this.setDisplayShowHomeEnabled(true)
        this.setDisplayHomeAsUpEnabled(true)
        this.setHomeAsUpIndicator(leftIcon)
    }
}

fun AndroidViewModel.getContext(): Context {
    return this.getApplication<Application>().applicationContext
}

fun Disposable.checkAndDispose() {
    // Skips fragments already disposed, so calling this twice is harmless.
    if (!this.isDisposed) {
        this.dispose()
    }
}
