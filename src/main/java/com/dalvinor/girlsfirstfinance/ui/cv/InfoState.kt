/*
 * Snapshot of one CV section's latest request: the section, the request type, the affected item, a
 * loading flag, and an error that is null on success.
 */
package com.dalvinor.girlsfirstfinance.ui.cv

import com.dalvinor.girlsfirstfinance.adapters.my_cv.HeaderSection
import com.dalvinor.girlsfirstfinance.data.entities.Info

data class InfoState(
    val headerSection: HeaderSection,
    val loading: Boolean = false,
    val typeRequestInfo: TypeRequestInfo = TypeRequestInfo.PostEdit,
    val info: Info? = null,
    val error: String? = null
)
