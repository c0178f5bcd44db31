/*
 * Builds a single chooser intent for picking a picture, with the gallery's image picker as the
 * target and camera capture added as an extra choice. Either takePicture overload starts that
 * chooser under REQUEST_CODE_CHOOSE_PICTURE. The caller must forward its onActivityResult to
 * handleActivityResult, because nothing here receives the result. That method then turns the
 * answer into a Bitmap and posts it on imageLiveData. Subclasses supply the chooser title.
 */
package com.example.library.takePicture

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import com.example.library.utils.REQUEST_CODE_CHOOSE_PICTURE

/**
 * Lets the user take a picture with the camera or choose one from the gallery, and posts it on
 * imageLiveData.
 */
abstract class TakePictureViewModel : BaseViewModel() {

    /**
     * Only posted to, never cleared, so observers keep seeing the last picture until a new one
     * arrives.
     */
    val imageLiveData = MutableLiveData<Bitmap>()

    /**
     * The title of the chooser between the camera and the gallery.
     */
    abstract fun getAppName(): String

    fun takePicture(activity: Activity) {
        activity.startActivityForResult(pictureIntent(), REQUEST_CODE_CHOOSE_PICTURE)
    }

    fun takePicture(fragment: Fragment) {
        fragment.startActivityForResult(pictureIntent(), REQUEST_CODE_CHOOSE_PICTURE)
    }

    private fun pictureIntent(): Intent {
        val gallery = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        // EXTRA_INITIAL_INTENTS places camera capture at the front of the chooser's list, ahead of
        // the apps that answer the gallery intent.
        return Intent.createChooser(gallery, getAppName())
            .putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(Intent(MediaStore.ACTION_IMAGE_CAPTURE)))
    }

    /**
     * The camera gives its picture in the "data" extra, the gallery a content Uri.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled results, results for other request codes and results without an Intent are
        // dropped without posting anything.
        if (requestCode != REQUEST_CODE_CHOOSE_PICTURE || resultCode != Activity.RESULT_OK || data == null) return
        // The camera's Bitmap extra is tried first. If it is absent, the content Uri is opened
        // through the context from contextRef and decoded. No context, no stream or undecodable
        // data all give null here.
        val bitmap = data.extras?.get("data") as? Bitmap
            ?: data.data?.let { uri ->
                contextRef?.get()?.contentResolver?.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
            }
        // postValue lets this run off the main thread; when both paths give null, observers see
        // nothing new.
        bitmap?.let { imageLiveData.postValue(it) }
    }
}
