/*
 * Collects a name and a surname. On confirm it opens SearchResultActivity and passes both as
 * string extras under that activity's ARG_NAME and ARG_SURNAME keys.
 */
package com.dalvinor.girlsfirstfinance.ui.artemis

import android.content.Intent
import android.os.Bundle
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.base.BaseAppActivity
import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseAppActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        showBack(getString(R.string.search_records))
        btnConfirm.setOnClickListener {
            // Only empty text is rejected, so whitespace-only input passes. The checks run in
            // order and return early, so one tap flags at most one field.
            if (mName.editText?.text.toString().count() == 0) {
                mName.error = getString(R.string.text_error_empty_field)
                return@setOnClickListener
            }
            if (mSurname.editText?.text.toString().count() == 0) {
                mSurname.error = getString(R.string.text_error_empty_field)
                return@setOnClickListener
            }

            val intent = Intent(this, SearchResultActivity::class.java)
            intent.putExtra(SearchResultActivity.ARG_NAME, mName.editText?.text.toString())
            intent.putExtra(SearchResultActivity.ARG_SURNAME, mSurname.editText?.text.toString())
            startActivity(intent)
        }
    }
}
