/*
 * Pairs a section header with its Section body; both can be reassigned.
 */
package com.dalvinor.girlsfirstfinance.adapters.my_cv

class ItemBodyEdit(var headerSection: HeaderSection,var body: Section)
