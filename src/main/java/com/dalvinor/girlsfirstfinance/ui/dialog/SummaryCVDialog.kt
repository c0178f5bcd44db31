/*
 * Lets the user edit their bio text in a dialog. On creation, the layout is inflated and its
 * container is set to slide up and fade in once it has been measured. After that, any stored bio
 * is filled into the text field. Save passes the current text to the caller's onClickSave and then
 * dismisses, so the caller must assign onClickSave before the user can tap Save. onStart sets the
 * window to 90% of the screen width with a transparent background.
 */
package com.dalvinor.girlsfirstfinance.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.data.SharedPreferencesManager

class SummaryCVDialog : DialogFragment() {

    /**
     * Set by the caller; it receives the text exactly as typed, and this dialog does not store it
     * itself.
     */
    lateinit var onClickSave: ((text: String) -> Unit)


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = layoutInflater.inflate(R.layout.dialog_summary, container, false)


        val mContainer =  view.findViewById<View>(R.id.mContainer)

        animateEntrance(mContainer)
        return  view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The field is only filled when a bio exists, so a new user sees an empty field.
        if (SharedPreferencesManager.getUser(context!!)!!.bio!= null) {
            requireView().findViewById<EditText>(R.id.mSummary).setText(SharedPreferencesManager.getUser(context!!)!!.bio)
        }
        requireView().findViewById<AppCompatButton>(R.id.mSave).setOnClickListener {
            // The text is read when the button is tapped, so any edits are included.
            onClickSave(requireView().findViewById<EditText>(R.id.mSummary).text.toString())
            dismiss()
        }
        requireView().findViewById<AppCompatButton>(R.id.cancel).setOnClickListener {
            dismiss()
        }
    }


    /**
     * The listener waits for the first layout because the height is zero until then, and it
     * removes itself so the animation runs only once.
     */
    private fun animateEntrance(container: View) {
        container.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                container.viewTreeObserver.removeOnGlobalLayoutListener(this);
                // The container starts one full height below its final spot; a 400px-tall
                // container, for example, starts 400px lower and then slides to 0 over 500ms.
                container.translationY = container.height.toFloat()
                container.alpha = 0f
                container.animate().translationY(0f)
                    .alpha(1.0f)
                    .setInterpolator(JellyInterpolator())
                    .setDuration(500).start();
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // On a screen 1080px wide, this gives 972px.
        val width = (resources.displayMetrics.widthPixels * 0.90).toInt()
        dialog!!.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog!!.window?.setBackgroundDrawableResource(android.R.color.transparent);
    }
}
