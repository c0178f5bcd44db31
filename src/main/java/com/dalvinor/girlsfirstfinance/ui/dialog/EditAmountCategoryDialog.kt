/*
 * Lets the user change a budget item's amount in a dialog fragment. onViewCreated fills the title
 * and the amount field from the item and wires the minus, plus and accept buttons. The listener
 * must be set through setOnClickAccept before accept is pressed; otherwise accept closes the
 * dialog without reporting the amount.
 */
package com.dalvinor.girlsfirstfinance.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.data.entities.finance.FinanceSubcategoryEntity
import com.dalvinor.girlsfirstfinance.data.entities.finance.SubcategoryEntity

/**
 * Shows a budget item's subcategory and amount with a counter to change the amount. Accept hands
 * the item's subcategory (whose id edit_budget_item takes, as add_budget_item does) and the new
 * amount to the listener, then closes.
 */
class EditAmountCategoryDialog(private val item: FinanceSubcategoryEntity) : DialogFragment() {

    private var acceptListener: ((SubcategoryEntity, Float) -> Unit)? = null

    fun setOnClickAccept(listener: (sub: SubcategoryEntity, counter: Float) -> Unit) {
        acceptListener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_edit_amount_category, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val etAmount = view.findViewById<EditText>(R.id.etAmount)
        view.findViewById<TextView>(R.id.tvTitle).text = item.subcategory?.name
        // A null amount leaves the field empty, because setText of null shows nothing.
        etAmount.setText(item.amount?.toString())

        // The buttons step the counter by one; text that is not a number counts as 0.
        view.findViewById<View>(R.id.btnLess).setOnClickListener {
            // For example, "12.5" becomes "11.5" and "0" becomes "-1.0". The Float's toString form
            // is written back, so "3" turns into "2.0".
            etAmount.setText(((etAmount.text.toString().toFloatOrNull() ?: 0f) - 1).toString())
        }
        view.findViewById<View>(R.id.btnMore).setOnClickListener {
            etAmount.setText(((etAmount.text.toString().toFloatOrNull() ?: 0f) + 1).toString())
        }
        // Nothing is sent while the field holds no number.
        view.findViewById<View>(R.id.btnAccept).setOnClickListener {
            val counter = etAmount.text.toString().toFloatOrNull() ?: return@setOnClickListener
            // The item must have a subcategory; the !! throws when it has none.
            acceptListener?.invoke(item.subcategory!!, counter)
            dismiss()
        }
    }
}
