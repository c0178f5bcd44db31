/*
 * Feeds a ViewPager one full-size, center-cropped ImageView per attachment, built when the pager
 * asks for a page and removed when the pager drops it. Each page is the view itself:
 * instantiateItem returns it and isViewFromObject compares with ==, so the pager matches pages by
 * identity.
 */
package com.dalvinor.girlsfirstfinance.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.dalvinor.girlsfirstfinance.data.entities.artemis.Attachment
import com.dalvinor.girlsfirstfinance.utils.loadImage

/**
 * One page per attachment, showing the image at its url.
 */
class PhotoAttachmentPagerAdapter(private val list: MutableList<Attachment>, private val context: Context) : PagerAdapter() {

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = ImageView(context)
        view.scaleType = ImageView.ScaleType.CENTER_CROP
        // The position must be a valid index into the list, so the list must not shrink without
        // the pager being told.
        view.loadImage(list[position].url)
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    /**
     * The count is read from the list on every call, so a changed list shows only after
     * notifyDataSetChanged.
     */
    override fun getCount(): Int = list.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj
}
