/*
 * Displays one mentor passed in the launching intent. It shows the first and last name, joined by
 * a space, in the title bar and a name label, and loads the profile picture into an image view.
 */
package com.dalvinor.girlsfirstfinance.ui.meetYourMentor

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.base.BaseAppActivity
import com.dalvinor.girlsfirstfinance.data.entities.Mentor
import com.dalvinor.girlsfirstfinance.utils.loadImage

class MentorProfileActivity: BaseAppActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mentor)

        // The cast throws when the intent has no "mentor" extra.
        val mentor = intent.getParcelableExtra("mentor") as Mentor

        showBack(mentor.firstName + " " + mentor.lastName)

        val completeName = findViewById<TextView>(R.id.mCompleteName)
        completeName.text = mentor.firstName + " " + mentor.lastName

        val photo = findViewById<ImageView>(R.id.mPhoto)
        photo.loadImage(mentor.profilePicture)
    }

}
