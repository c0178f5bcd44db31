/*
 * Shows one Service passed in the launching intent: its name in the toolbar and header, its
 * address and website together, and a description. Without that extra the screen closes at once,
 * before any view is filled.
 */
package com.dalvinor.girlsfirstfinance.ui.services.detail_service

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.data.entities.Service
import com.dalvinor.girlsfirstfinance.utils.setToolbar
import kotlinx.android.synthetic.main.activity_detail_service.*

class ServiceDetailActivity : AppCompatActivity() {

    private var service: Service? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_service)
        setSupportActionBar(toolbar)

        // Reads the Parcelable under this key; if it is absent, finish plus return skips all the
        // view setup below.
        service = intent.getParcelableExtra("serviceToShowDetail")
        if (service == null) {
            finish()
            return
        }
        supportActionBar?.let {
            it.setToolbar(service?.name ?: "Unknown name", R.drawable.ic_back)
        }
        // Non-null here because the null case returned above.
        setServiceInfo(service!!)
        btnSendMessage.setOnClickListener {
        }
    }

    private fun setServiceInfo(service: Service) {
        tvName.text = service.name
        // The address above the website, each or its fallback text.
        tvAddressMail.text = (service.address ?: "Address not available") + "\n" +
                (service.websiteUrl ?: "Website not available")

        // Falls back to a string resource when the service has no description.
        tvAboutUs.text = service.description ?: getString(R.string.example_large_text)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Makes the toolbar's up arrow behave like the back button, closing this screen.
        onBackPressed()
        return super.onSupportNavigateUp()
    }
}
