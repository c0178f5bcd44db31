/*
 * Lets the user choose a subcategory and submit an amount as a budget item. onCreate first
 * attaches the view model's observers, then shows a progress dialog and requests the categories.
 * The category list arrives through categoryLiveData and fills the list. The Add button checks the
 * selection and the amount, then calls addAmount. A success on amountLiveData returns RESULT_OK
 * and closes the activity, while messages on showMessageLiveData are shown as alerts. A progress
 * dialog is shown before each request and hidden in each observer.
 */
package com.dalvinor.girlsfirstfinance.ui.financeYourFuture

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.adapters.CategorySubcategoryAdapter
import com.dalvinor.girlsfirstfinance.base.BaseAppActivity
import com.dalvinor.girlsfirstfinance.data.entities.finance.CategoryEntity

class CategoryActivity : BaseAppActivity() {

    private lateinit  var viewModel: CategoryViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_category)
        showBack(getString(R.string.budget))

        setUpViewModel()

        findViewById<RecyclerView>(R.id.mList).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        showProgressDialog()
        viewModel.getCategories()

        findViewById<Button>(R.id.mAdd).setOnClickListener {
            // This adapter is the one created in showCategories, and it tracks which subcategory
            // is selected.
            val adapter = findViewById<RecyclerView>(R.id.mList).adapter as CategorySubcategoryAdapter
            val subcategory = adapter.getSubcategorySelected()

            // toFloat below needs text that parses as a Float, so anything else gets the message.
            if (subcategory != null && findViewById<EditText>(R.id.mAmount).text.toString().toFloatOrNull() != null) {

                showProgressDialog()
                // For example, the text "12.5" passes the check above and is sent as 12.5f.
                viewModel.addAmount(subcategory.id!!, findViewById<EditText>(R.id.mAmount).text.toString().toFloat())
            } else {
                showErrorAlert("Select one subcategory and enter the amount")
            }
        }
    }

    /**
     * This must run before getCategories so that results posted from the request have observers to
     * reach.
     */
    private fun setUpViewModel() {
        viewModel = CategoryViewModel()
        viewModel.categoryLiveData.observe(this, Observer {
            showCategories(it)
        })

        viewModel.showMessageLiveData.observe(this, Observer {
            hideProgressDialog()
            showErrorAlert(it)
        })

        // The posted value is ignored; any emission means the item was added.
        viewModel.amountLiveData.observe(this, Observer {
            hideProgressDialog()
            // The intent that started this activity is returned as the result data.
            val resultIntent = intent
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        })
        viewModel.init(this)
    }

    private fun showCategories(categories: List<CategoryEntity>) {
        hideProgressDialog()
        // A new adapter is created on each delivery, which clears any earlier selection.
        findViewById<RecyclerView>(R.id.mList).adapter = CategorySubcategoryAdapter(categories)
    }
}
