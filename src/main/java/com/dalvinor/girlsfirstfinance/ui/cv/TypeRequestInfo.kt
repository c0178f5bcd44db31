/*
 * Names the two kinds of CV item request: posting or editing, and deleting.
 */
package com.dalvinor.girlsfirstfinance.ui.cv

enum class TypeRequestInfo {
    PostEdit,
    Delete
}
