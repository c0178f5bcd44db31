/*
 * Builds a CV snapshot from a User. The companion's build copies each of four nullable User lists
 * into a fresh list of InfoItem, converting every entry with InfoItem.build. It then passes those
 * lists, along with the profile picture, to the constructor.
 */
package com.dalvinor.girlsfirstfinance.adapters.my_cv

import com.dalvinor.girlsfirstfinance.data.entities.User

class UserCV(var profilePicture : String? = null,
             var profession : String? = null,
             var education : List<InfoItem>,
             var employmentHistory : List<InfoItem>,
             var otherExperiences : List<InfoItem>,
             var languages : List<InfoItem>){

     companion object {
         fun build(user: User) : UserCV {
             val mEducation = arrayListOf<InfoItem>()
             val mEmploymentHistory = arrayListOf<InfoItem>()
             val mOtherExperiences = arrayListOf<InfoItem>()
             val mLanguages = arrayListOf<InfoItem>()

             // A null User list is skipped, so the matching CV list stays empty rather than null;
             // three education entries give three InfoItem in the same order.
             user.education?.forEach {
                 mEducation.add(InfoItem.build(it))
             }

             user.employmentHistory?.forEach {
                 mEmploymentHistory.add(InfoItem.build(it))
             }

             user.otherExperiences?.forEach {
                 mOtherExperiences.add(InfoItem.build(it))
             }

             user.languages?.forEach {
                 mLanguages.add(InfoItem.build(it))
             }

             // The profession is always the fixed text "Not available", whatever the User holds.
             return UserCV(user.profilePicture,
                     "Not available",
                     mEducation,
                     mEmploymentHistory,
                     mOtherExperiences,
                     mLanguages)
         }

     }

}
