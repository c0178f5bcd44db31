/*
 * Names the CV sections that InfoAdapter shows and passes with each callback.
 */
package com.dalvinor.girlsfirstfinance.adapters.my_cv

enum class HeaderSection { Profession, Education, Employment, OtherExp, Language }
