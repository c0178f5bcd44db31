/*
 * Lets the user register or log in to the Artemis service, create records, list their own records,
 * search records by name and upload photos as attachments. Every request reads the stored user's
 * access token, runs on a new thread, and is observed on the main thread. Its result is posted to
 * one of the LiveData fields, and failures go to onErrorApi. Each call overwrites the shared
 * disposable field. A usable context reference and a stored user must exist first, since most
 * calls assert both with !!. The ids that sendPhotos collects from upload responses have the type
 * createRecord accepts as attachment ids.
 */
package com.dalvinor.girlsfirstfinance.ui.artemis

import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore

import androidx.lifecycle.MutableLiveData

import com.dalvinor.girlsfirstfinance.base.BaseViewModel
import com.dalvinor.girlsfirstfinance.data.SharedPreferencesManager
import com.dalvinor.girlsfirstfinance.data.entities.artemis.RecordArtemisEntity
import com.dalvinor.girlsfirstfinance.data.entities.artemis.UserArtemis
import com.dalvinor.girlsfirstfinance.data.remote.APIClient
import com.dalvinor.girlsfirstfinance.data.remote.artemis_request.AuthArtemisRequest
import com.dalvinor.girlsfirstfinance.utils.DateUtils
import com.dalvinor.girlsfirstfinance.utils.UtilImage

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import java.io.ByteArrayOutputStream

class ArtemisViewModel : BaseViewModel(){
    /**
     * Both register and login post into this one LiveData, so an observer cannot tell which call
     * produced a value.
     */
    private val artemisLiveData = MutableLiveData<UserArtemis>()

    /**
     * Typed as Any, so observers receive the record endpoint's response with no declared shape.
     */
    private val createRecordLiveData = MutableLiveData<Any>()
    private val myRecordLiveData = MutableLiveData<List<RecordArtemisEntity>>()
    private val searchRecordLiveData = MutableLiveData<List<RecordArtemisEntity>>()
    /**
     * Alias of artemisLiveData, so it also emits login results.
     */
    val registerLiveData: MutableLiveData<UserArtemis>
        get() = artemisLiveData
    fun getCreateRecordLiveData(): MutableLiveData<Any> = createRecordLiveData
    fun getMyRecordLiveData(): MutableLiveData<List<RecordArtemisEntity>> = myRecordLiveData
    fun getSearchRecordLiveData(): MutableLiveData<List<RecordArtemisEntity>> = searchRecordLiveData

    fun register(username: String, password: String){
        // Throws NullPointerException when the context reference is unset or cleared, or no user
        // is stored; in that case no request is sent.
        val user = SharedPreferencesManager.getUser(contextRef!!.get()!!)!!
        val accessToken = user.accessToken

        // Assigning to disposable replaces whatever subscription was stored there before.
        disposable = APIClient.getClient().registerArtemis(AuthArtemisRequest.LoginRequest(username, password,accessToken))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(Consumer {
                artemisLiveData.postValue(it)
            },::onErrorApi)
    }

    /**
     * Same flow as register against the login endpoint, and the result lands in the same LiveData.
     */
    fun login(username: String, password: String){
        val user = SharedPreferencesManager.getUser(contextRef!!.get()!!)!!
        val accessToken = user.accessToken
        disposable = APIClient.getClient().loginArtemis(AuthArtemisRequest.LoginRequest(username, password,accessToken))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(Consumer {
                artemisLiveData.postValue(it)
            },::onErrorApi)
    }

    fun createRecord(
        listAttachmentId: List<Int>,
        name: String,
        surname: String,
        date: String,
        time: String,
        location: String,
        description: String,
        phoneNumber: String,
        facebook: String,
        instagram: String,
        twitter:String,
        linkedin: String,
        occupation: String,
        receiveNotifications: Boolean
    ) {
        val user = SharedPreferencesManager.getUser(contextRef!!.get()!!)!!
        val accessToken = user.accessToken
        // Date and time are joined with one space to fit the input pattern before being converted
        // to month/day/year order and 24-hour time.
        val dateTime = DateUtils().convertDate("$date $time","dd MMM. yyy hh:mm aa","MM/dd/yyyy HH:mm")
        val recordArtemis = AuthArtemisRequest.RecordArtemis()
        recordArtemis.accessToken = accessToken
        // Name and surname are joined with one space; searchRecords builds its query string the
        // same way.
        recordArtemis.name = "$name $surname"
        recordArtemis.datetime = dateTime
        recordArtemis.location = location
        recordArtemis.description = description
        recordArtemis.phoneNumber = phoneNumber
        recordArtemis.facebookUrl = facebook
        recordArtemis.instagramUrl = instagram
        recordArtemis.twitterUrl = twitter
        recordArtemis.linkedinUrl = linkedin
        recordArtemis.occupation = occupation
        recordArtemis.receiveNotifications = receiveNotifications
        // Passed through as given; an empty list is accepted here.
        recordArtemis.attachmentIds = listAttachmentId
        disposable = APIClient.getClient().recordArtemis(recordArtemis)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(Consumer {
                createRecordLiveData.postValue(it)
            },::onErrorApi)
    }

    fun getMyRecords() {
        val user = SharedPreferencesManager.getUser(contextRef!!.get()!!)!!
        val accessToken = user.accessToken
        disposable = APIClient.getClient().getMyArtemisRecords(accessToken)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(Consumer {
                myRecordLiveData.postValue(it)
            },::onErrorApi)
    }

    fun searchRecords(name: String, surname: String) {
        // getUser is not asserted here, but accessToken!! below still throws when no user is
        // stored.
        val user = SharedPreferencesManager.getUser(contextRef!!.get()!!)
        val accessToken = user?.accessToken
        val list = ArrayList<RecordArtemisEntity>()
        for (i in 0..5){
            val recordArtemisEntity = RecordArtemisEntity()
            recordArtemisEntity.datetime = "2019-07-1$i"
            list.add(recordArtemisEntity)
        }

        // The search term is "name surname", matching the format createRecord stores in the
        // record's name.
        disposable = APIClient.getClient().searchArtemis(accessToken!!,"$name $surname")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(Consumer {
                searchRecordLiveData.postValue(it)
            },::onErrorApi)
    }

    /**
     * Receives the uploaded attachment ids, or an empty list when sendPhotos is given no URIs.
     */
    val photoLoaderLiveData = MutableLiveData<List<Int>>()
    fun sendPhotos(list: List<Uri>){
        // Bitmap decoding and Base64 encoding happen inside a coroutine, so this method returns
        // before any upload starts.
        if (list.isNotEmpty()) GlobalScope.launch {
            val base64List = ArrayList<String>()
            for (uri in list){
                // Each URI is decoded to a full bitmap through the content resolver, and UtilImage
                // then encodes that bitmap.
                val bitmap = MediaStore.Images.Media.getBitmap(contextRef!!.get()!!.contentResolver, uri)
                val stream = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream)
                base64List.add(UtilImage.encodeToBase64(bitmap))
            }

            val listIds = ArrayList<Int>()
            for (base64 in base64List){
                val user = SharedPreferencesManager.getUser(contextRef!!.get()!!)!!
                val accessToken = user.accessToken
                // One upload request is subscribed per encoded photo, and disposable ends up
                // holding only the last one.
                disposable = APIClient.getClient().uploadArtemisPhoto(AuthArtemisRequest.UploadAttachment(accessToken,base64))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(Consumer {
                        // Results are observed on the main thread, so listIds is appended from one
                        // thread. Ids follow response arrival order, not the order of the URIs.
                        listIds.add(it.id!!)
                        // Post the ids once every photo has been uploaded
                        if (listIds.size == base64List.size){
                            photoLoaderLiveData.postValue(listIds)
                        }
                    },
                        Consumer { onErrorApi(it) })
            }
        } else {
            // With no URIs, an empty list is posted at once so observers still receive a value.
            photoLoaderLiveData.postValue(ArrayList())
        }
    }
}
