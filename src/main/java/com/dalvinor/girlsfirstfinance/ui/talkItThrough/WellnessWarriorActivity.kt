/*
 * Shows one WellnessWarrior profile taken from the launching Intent, filling the name, description
 * and photo, and showing a dial button only when a phone number exists. The picture is loaded
 * twice: once into the photo view through loadImage, and once as a raw Bitmap through Glide so its
 * colors can tint the background. The Bitmap callback first computes an averaged color, then
 * passes it to an asynchronous Palette run as the fallback for the dominant color.
 */
package com.dalvinor.girlsfirstfinance.ui.talkItThrough

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.palette.graphics.Palette
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.base.BaseAppActivity
import com.dalvinor.girlsfirstfinance.data.entities.WellnessWarrior
import com.dalvinor.girlsfirstfinance.utils.loadImage
import kotlinx.android.synthetic.main.activity_wellness_warrior.*

class WellnessWarriorActivity : BaseAppActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_wellness_warrior)
        showBack(getString(R.string.wellness_warriors))

        // The launcher must put the Parcelable under exactly this "wellness_warrior" key.
        val wellnessWarrior = intent.getParcelableExtra<WellnessWarrior>("wellness_warrior")

        mCompleteName.text = wellnessWarrior.name
        mDescription.text = wellnessWarrior.description

        // Clips the photo to its background's outline, so a rounded or circular background shape
        // also rounds the image.
        mPhoto.setClipToOutline(true)

        mPhoto.loadImage(wellnessWarrior.profilePicture)

        // Tint the background with the dominant color of the profile picture
        Glide.with(this)
            .asBitmap()
            .load(wellnessWarrior.profilePicture)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // This averaged color is what the background gets if Palette finds no dominant
                    // swatch.
                    val dominantColor = getDominantColor(resource)
                    Palette.generateAsync(resource, object : Palette.PaletteAsyncListener {
                        override fun onGenerated(palette: Palette?) {
                            mBackground.setBackgroundColor(palette!!.getDominantColor(dominantColor))
                        }
                    })
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })

        // A null or empty number hides the button, so the click handler below is reached only when
        // a number exists.
        if (wellnessWarrior.phoneNumber.isNullOrEmpty()){
            mContact.visibility = View.GONE
        }

        mContact.setOnClickListener {
            try {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself.
                val intent = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", wellnessWarrior.phoneNumber, null))
                startActivity(intent)

            } catch (e: Exception) {

            }
        }
    }

    // Scaling to 1x1 with filtering blends all pixels into one, giving an approximate average
    // color; the temporary bitmap is recycled once its single pixel has been read.
    fun getDominantColor(bitmap: Bitmap): Int {
        val newBitmap = Bitmap.createScaledBitmap(bitmap, 1, 1, true)
        val color = newBitmap.getPixel(0, 0)
        newBitmap.recycle()
        return color
    }
}
