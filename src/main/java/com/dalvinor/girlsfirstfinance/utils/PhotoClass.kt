package com.dalvinor.girlsfirstfinance.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import androidx.fragment.app.Fragment
import java.io.File
import java.io.IOException

/**
 * Tracks which option each request code was started with, as <option, requestCode> pairs. The
 * fragment is used when given; otherwise the activity must be non-null.
 */
class PhotoClass(
        /* <Opcion,id> */
        var photoList: MutableList<Pair<String, Int>> = mutableListOf(),
        private val context: Context,
        private val fragment: Fragment? = null,
        private val activity: Activity? = null
) {
    companion object {
        const val OPTION_GALLERY = "SelectFromGallery"
        const val OPTION_TAKE_PICTURE = "TakePicture"
        private val TAG = PhotoClass::class.java.simpleName.toUpperCase()
    }

    /**
     * Start the intent picture from gallery or take a picture with the camera
     *
     * @param option        Gallery Select or Take a picture; any other option
     *                      is only logged
     * @param requestCode   The code to catch the onActivityResult response
     */
    fun start(option: String, requestCode: Int) {
        when (option) {
            OPTION_GALLERY -> {
                val photoPickerIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                photoPickerIntent.type = "image/*"
                // The fragment takes precedence; the activity is only used when the fragment is
                // null.
                fragment?.startActivityForResult(photoPickerIntent, requestCode)
                        ?: activity!!.startActivityForResult(photoPickerIntent, requestCode)
                photoList.add(Pair(OPTION_GALLERY, requestCode))
            }

            OPTION_TAKE_PICTURE -> {
                val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // The camera is launched only if some app can handle the intent; the request code
                // is still recorded below either way.
                if (takePictureIntent.resolveActivity(context.packageManager) != null) {
                    fragment?.startActivityForResult(takePictureIntent, requestCode)
                            ?: activity!!.startActivityForResult(takePictureIntent, requestCode)
                    photoList.add(Pair(OPTION_TAKE_PICTURE, requestCode))
                }
            }
            else -> {
                Log.d(TAG, "option not found")
                // Returning here keeps unknown options out of photoList.
                return
            }
        }

        //Add or update the list
        searchPosRequestCode(requestCode).let {
            // Replaces the first entry with the same request code, so a reused code maps to the
            // latest option.
            if (it == null)
                photoList.add(Pair(option, requestCode))
            else
                photoList[it] = Pair(option, requestCode)
        }
    }

    /**
     * Function that must be called in the onActivityResult method, call the proper methods
     * based on the option (take-picture or gallery-select) and returns the Bitmap
     *
     * @param myRequest an integer that response onActivityResult method
     * @param data      intent with the images, camera data or image path
     */
    fun getBitmapOnResult(myRequest: Int, data: Intent): Bitmap? {
        // The option is looked up by request code; with several matches the first one wins.
        return when (searchSelectedOption(myRequest)?.first) {
            OPTION_TAKE_PICTURE -> {
                val extras = data.extras
                // The camera result must carry the bitmap under "data"; without it the cast throws
                // instead of returning null.
                extras?.get("data") as Bitmap
            }
            OPTION_GALLERY -> getBitmapCatchingRotation(data.data, context)
            else -> {
                Log.e(TAG, "option '${searchSelectedOption(myRequest)?.first}' not found")
                null
            }
        }
    }

    /**
     * This function gets the info from the uri file (Image selected from gallery), also,
     * checks the Metadata rotation attribute from the Image file to rotate and returns the
     * proper Bitmap orientation
     *
     * @param selectedImageUri URI of the Image file
     * @return Bitmap of the Image selected, null if there is an error
     */
    private fun getBitmapCatchingRotation(selectedImageUri: Uri?, context: Context): Bitmap? {

        if (selectedImageUri == null)
            return null

        /*In case you need image's absolute path*/
        val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
        // Resolves the file path through the DATA column, since the bitmap and EXIF data are read
        // from a file.
        val cursor = context.contentResolver.query(selectedImageUri, filePathColumn, null, null, null)!!
        val columnIndex = cursor.getColumnIndex(filePathColumn[0])
        // Newer pickers and media stores may give no row or no path: the picture is then read from
        // the Uri itself, with no EXIF data.
        val picturePath: String? = if (cursor.moveToFirst() && columnIndex != -1) cursor.getString(columnIndex) else null
        cursor.close()

        /*Here, decode the Bitmap and check the rotation attribute file/metadata*/
        var bitmap = if (picturePath == null)
            context.contentResolver.openInputStream(selectedImageUri)?.use { BitmapFactory.decodeStream(it) }
        else BitmapFactory.decodeFile(picturePath)
        var ei: ExifInterface? = null
        try {
            val pictureFile = File(picturePath ?: return bitmap)
            // If EXIF data cannot be read, ei stays null and the image is treated as normally
            // oriented.
            ei = ExifInterface(pictureFile.absolutePath)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        val orientation = ei?.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                ?: ExifInterface.ORIENTATION_NORMAL

        // Only 90, 180 and 270 degree orientations are corrected; any other value, including
        // mirrored ones, returns the bitmap as decoded.
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> bitmap = rotateBitmap(bitmap, 90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> bitmap = rotateBitmap(bitmap, 180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> bitmap = rotateBitmap(bitmap, 270f)
        }

        return bitmap
    }

    /**
     * Rotate and change the matrix orientation
     *
     * @param bitmap Bitmap of the Image selected from gallery or camera
     * @param angle  Angle to move the bitmap
     * @return Bitmap the result orientation
     */
    private fun rotateBitmap(bitmap: Bitmap?, angle: Float): Bitmap? {

        if (bitmap == null)
            return null

        val matrix = Matrix()
        matrix.postRotate(angle)
        // Rotating by 90 or 270 swaps the dimensions, e.g. 4000x3000 becomes 3000x4000; filtering
        // smooths the resampled pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    private fun searchSelectedOption(requestCode: Int): Pair<String, Int>? {
        return photoList.find { it.second == requestCode }
    }

    /**
     * Returns the index of the first entry with this request code, or null if none.
     */
    private fun searchPosRequestCode(requestCode: Int): Int? {
        for ((i, entry) in photoList.withIndex())
            if (requestCode == entry.second)
                return i
        return null
    }
}
