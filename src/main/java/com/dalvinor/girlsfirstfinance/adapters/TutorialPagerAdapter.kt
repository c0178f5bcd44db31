/*
 * Builds onboarding pages for a ViewPager by inflating item_tutorial for each position and filling
 * its image, optional header, title and description from the Tutorial at that index. Each page is
 * the inflated view itself: instantiateItem adds it, destroyItem removes it and isViewFromObject
 * matches it by identity.
 */
package com.dalvinor.girlsfirstfinance.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.dalvinor.girlsfirstfinance.R

/**
 * One onboarding page per Tutorial, in list order. A header drawable of 0 shows no header.
 */
class TutorialPagerAdapter(private val list: ArrayList<Tutorial>, private val context: Context) : PagerAdapter() {

    override fun getCount(): Int = list.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val tutorial = list[position]
        // Inflated with attachToRoot false so the container's layout params apply, while only the
        // addView below attaches it; a view attached twice would throw.
        val view = LayoutInflater.from(context).inflate(R.layout.item_tutorial, container, false)

        view.findViewById<ImageView>(R.id.ivTutorial).setImageResource(tutorial.getDrawable())
        view.findViewById<ImageView>(R.id.ivHeader).apply {
            // GONE rather than INVISIBLE, so a hidden header takes no room in the page.
            if (tutorial.getDrawableHeader() == 0) visibility = View.GONE
            else setImageResource(tutorial.getDrawableHeader())
        }
        view.findViewById<TextView>(R.id.tvTitle).text = tutorial.getTitle()
        view.findViewById<TextView>(R.id.tvDescription).text = tutorial.getDescription()

        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
