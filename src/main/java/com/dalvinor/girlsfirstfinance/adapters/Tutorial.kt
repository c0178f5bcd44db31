package com.dalvinor.girlsfirstfinance.adapters

/**
 * Holds one tutorial page: two drawable resource ids, a title and a description. Each setter
 * returns the same object so calls can chain. The ids stay 0 and the text stays null until set.
 */
class Tutorial {
    private var drawable: Int = 0
    private var drawableHeader: Int = 0
    private var title: String? = null
    private var description: String? = null

    fun getTitle(): String? {
        return title
    }

    fun setTitle(title: String): Tutorial {
        this.title = title
        return this
    }

    fun getDescription(): String? {
        return description
    }

    fun setDescription(description: String): Tutorial {
        this.description = description
        return this
    }

    fun getDrawable(): Int {
        return drawable
    }

    fun setDrawable(drawable: Int): Tutorial {
        this.drawable = drawable
        return this
    }

    fun getDrawableHeader(): Int {
        return drawableHeader
    }

    fun setDrawableHeader(drawable: Int): Tutorial {
        this.drawableHeader = drawable
        return this
    }
}
