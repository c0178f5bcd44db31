/*
 * Declares the backend's HTTP endpoints for Retrofit, which turns each method into a request on a
 * path under BaseService's base URL and parses the JSON reply with Gson into the declared type.
 * Each call returns an RxJava Single, and the request runs only once something subscribes to it.
 * Reads usually pass the token as an access_token query parameter, while writes carry it inside a
 * request body object. A reply code outside 2xx arrives as an HttpException through onError, and
 * ApiError.getError turns that into text for the user.
 */
package com.dalvinor.girlsfirstfinance.data.remote

import com.dalvinor.girlsfirstfinance.data.entities.ApplicationJob
import com.dalvinor.girlsfirstfinance.data.entities.BudgetChange
import com.dalvinor.girlsfirstfinance.data.entities.DailyDose
import com.dalvinor.girlsfirstfinance.data.entities.DetailResponse
import com.dalvinor.girlsfirstfinance.data.entities.Info
import com.dalvinor.girlsfirstfinance.data.entities.Job
import com.dalvinor.girlsfirstfinance.data.entities.MeetUp
import com.dalvinor.girlsfirstfinance.data.entities.Mentor
import com.dalvinor.girlsfirstfinance.data.entities.Service
import com.dalvinor.girlsfirstfinance.data.entities.ServiceCategory
import com.dalvinor.girlsfirstfinance.data.entities.SpinnerOption
import com.dalvinor.girlsfirstfinance.data.entities.University
import com.dalvinor.girlsfirstfinance.data.entities.User
import com.dalvinor.girlsfirstfinance.data.entities.UserResponse
import com.dalvinor.girlsfirstfinance.data.entities.WellnessWarrior
import com.dalvinor.girlsfirstfinance.data.entities.artemis.RecordArtemisEntity
import com.dalvinor.girlsfirstfinance.data.entities.artemis.UserArtemis
import com.dalvinor.girlsfirstfinance.data.entities.finance.CategoryEntity
import com.dalvinor.girlsfirstfinance.data.entities.finance.FinanceSubcategoryEntity
import com.dalvinor.girlsfirstfinance.data.entities.finance.MonthBudgetEntity
import com.dalvinor.girlsfirstfinance.data.entities.message.Conversation
import com.dalvinor.girlsfirstfinance.data.entities.message.LastMessage
import com.dalvinor.girlsfirstfinance.data.remote.artemis_request.AuthArtemisRequest
import com.dalvinor.girlsfirstfinance.data.remote.auth_request.AuthRequest
import com.dalvinor.girlsfirstfinance.data.remote.budget_request.BudgetRequest
import com.dalvinor.girlsfirstfinance.data.remote.financial_request.FinancialRequest
import com.dalvinor.girlsfirstfinance.data.remote.friend_request.FriendRequest
import com.dalvinor.girlsfirstfinance.data.remote.job_request.JobRequest
import com.dalvinor.girlsfirstfinance.data.remote.meetup_request.MeetUpRequest
import com.dalvinor.girlsfirstfinance.data.remote.message_request.MessageRequest
import com.dalvinor.girlsfirstfinance.data.remote.sticky_situation_request.StickySituationRequest
import com.dalvinor.girlsfirstfinance.data.remote.users_request.UsersRequest

import io.reactivex.Single

import org.json.JSONObject

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

interface APIClientInterface {

  /**
   * Gson serializes the request object as the JSON body, and the UserResponse parsed from the
   * reply is what login and registerFb also return.
   */
  @POST("register")
  fun register(@Body registerRequest: AuthRequest.RegisterRequest): Single<UserResponse>

  @POST("register_fb")
  fun registerFb(@Body request: AuthRequest.RegisterFbRequest): Single<UserResponse>

  @POST("login")
  fun login(@Body loginRequest: AuthRequest.LoginRequest): Single<UserResponse>

  @POST("forgot_password")
  fun forgotPassword(@Body forgotPasswordRequest: AuthRequest.ForgotPasswordRequest): Single<DetailResponse>

  /**
   * Retrofit leaves out a query parameter whose value is null, so a null userId sends only
   * access_token.
   */
  @GET("get_user")
  fun getUser(@Query("access_token") accessToken: String, @Query("user_id") userId: Int?): Single<UserResponse>

  @POST("logout")
  fun logout(@Body logoutRequest: AuthRequest.LogoutRequest): Single<DetailResponse>

  @PUT("edit_user")
  fun editUser(@Body editUserRequest: AuthRequest.EditUserRequest): Single<UserResponse>

  /**
   * Month and year go as plain integer query parameters, and the reply lists one
   * FinanceSubcategoryEntity per row of that month's summary.
   */
  @GET("get_month_summary")
  fun getMonthSummary(@Query("access_token") accessToken: String,
                      @Query("month") month: Int,
                      @Query("year") year: Int): Single<List<FinanceSubcategoryEntity>>

  @GET("get_financial_summary")
  fun getFinancialSummary(@Query("access_token") accessToken: String): Single<List<MonthBudgetEntity>>

  /**
   * This lookup sends no token.
   */
  @GET("get_financial_categories")
  fun getFinancialCategory(): Single<List<CategoryEntity>>

  /**
   * Add and edit both take an AddBudgetRequest and differ only in the path they post to.
   */
  @POST("add_budget_item")
  fun addBudgetItem(@Body request: FinancialRequest.AddBudgetRequest): Single<JSONObject>

  @POST("edit_budget_item")
  fun editBudgetItem(@Body request: FinancialRequest.AddBudgetRequest): Single<JSONObject>

  /**
   * A null page leaves the page parameter out of the URL.
   */
  @GET("get_budget_changes")
  fun getBudgetChanges(@Query("access_token") accessToken: String,
                       @Query("page") page: Int?): Single<List<BudgetChange>>

  @POST("post_edit_budget_changes")
  fun postEditBudgetChanges(@Body request: BudgetRequest.PostEdit):
          Single<BudgetChange>

  @GET("search_artemis")
  fun searchArtemis(@Query("access_token") accessToken: String,
                    @Query("keyword") keyword: String): Single<List<RecordArtemisEntity>>

  /**
   * Both sticky situation writes use PUT, and each reply is typed only as a JSONObject.
   */
  @PUT("register_sticky_situation")
  fun registerStickySituation(@Body request: StickySituationRequest.CreateStickySituation): Single<JSONObject>

  @PUT("set_sticky_situation_configuration")
  fun setStickySituationConfig(
          @Body request: StickySituationRequest.StickySituationConfig
  ): Single<JSONObject>

  /**
   * The reply type is a class nested in the request holder, not one of the entity classes.
   */
  @GET("get_sticky_situation_configuration")
  fun getStickySituationConfig(
          @Query("access_token") accessToken: String
  ): Single<StickySituationRequest.StickySituationResponse>

  @GET("get_my_artemis_records")
  fun getMyArtemisRecords(@Query("access_token") accessToken: String): Single<List<RecordArtemisEntity>>

  /**
   * Login and registration send the same LoginRequest body and differ only in the path.
   */
  @POST("login_in_artemis")
  fun loginArtemis(@Body loginRequest: AuthArtemisRequest.LoginRequest): Single<UserArtemis>

  @POST("register_in_artemis")
  fun registerArtemis(@Body loginRequest: AuthArtemisRequest.LoginRequest): Single<UserArtemis>

  /**
   * The reply is an AttachmentId wrapper rather than a full record.
   */
  @POST("upload_artemis_attachment")
  fun uploadArtemisPhoto(@Body request: AuthArtemisRequest.UploadAttachment): Single<AuthArtemisRequest.AttachmentId>

  @POST("record_in_artemis")
  fun recordArtemis(@Body request: AuthArtemisRequest.RecordArtemis): Single<JSONObject>

  /**
   * Retrofit writes the coordinates into the query string in their Double string form.
   */
  @GET("get_wellness_warriors")
  fun getWellnessWarriors(@Query("access_token") accessToken: String,
                          @Query("latitude") latitude: Double,
                          @Query("longitude") longitude: Double): Single<List<WellnessWarrior>>

  /**
   * The universities, hear-about-us reasons and work status lists take no parameters and no token.
   */
  @GET("get_universities")
  fun getUniversities(): Single<List<University>>

  @GET("get_hear_about_us_reasons")
  fun getHearAboutUsReasons(): Single<List<SpinnerOption>>

  @GET("get_work_status")
  fun getWorkStatus(): Single<List<SpinnerOption>>

  /**
   * Kotlin fills in a caller's omitted keyword with null before the proxy runs, so the keyword
   * parameter is dropped.
   */
  @GET("get_service_categories")
  fun getServiceCategories(@Query("page") page: Int,
                           @Query("keyword") keyword: String? = null): Single<List<ServiceCategory>>

  /**
   * Unlike the other list calls, keyword has no default here, so each caller must pass it, null
   * included.
   */
  @GET("get_services")
  fun getServices(@Query("page") page: Int,
                  @Query("category_id") categoryId: Int,
                  @Query("keyword") keyword: String?): Single<List<Service>>

  /**
   * With neither argument, the request goes out with no query string at all.
   */
  @GET("get_daily_dose")
  fun getServiceDailyDose(@Query("page") page: Int? = null): Single<List<DailyDose>>

  /**
   * Page and keyword are both optional, so the minimal request carries only the token.
   */
  @GET("get_mentors")
  fun getMentors(@Query("access_token") accessToken: String,
                 @Query("page") page: Int? = null,
                 @Query("keyword") keyword: String? = null): Single<List<Mentor>>

  /**
   * Here page is required while keyword stays optional.
   */
  @GET("get_meetups")
  fun getMeetUps(@Query("access_token") accessToken: String,
                 @Query("page") page: Int,
                 @Query("keyword") keyword: String? = null): Single<List<MeetUp>>

  /**
   * Attend and unattend send the same AttendUnattend body and differ only in path.
   */
  @PUT("attend_meetup")
  fun attendMeetUp(@Body attendUnattend: MeetUpRequest.AttendUnattend): Single<JSONObject>

  @PUT("unattend_meetup")
  fun unattendMeetUp(@Body unattend: MeetUpRequest.AttendUnattend): Single<JSONObject>

  @GET("get_jobs")
  fun getJobs(@Query("access_token") accessToken: String, @Query("page") page: Int, @Query("keyword") keyword: String? = null): Single<List<Job>>

  /**
   * Apply and unapply share one request type, and both return the resulting ApplicationJob.
   */
  @PUT("apply_job")
  fun applyJob(@Body applyJobRequest: JobRequest.ApplyUnapplyJobRequest):
          Single<ApplicationJob>

  @PUT("unapply_job")
  fun unapplyJob(@Body applyJobRequest: JobRequest.ApplyUnapplyJobRequest):
          Single<ApplicationJob>

  /**
   * This lookup uses POST, so its filters travel in a JSON body rather than the query string.
   */
  @POST("get_users")
  fun getUsers(@Body request: FriendRequest.GetUsers): Single<List<User>>

  @GET("get_friends")
  fun getFriends(@Query("access_token") accessToken: String): Single<List<User>>

  /**
   * Add, accept and reject all send the same Friend body, and only the path picks the action.
   */
  @POST("add_friend")
  fun addFriend(@Body request: FriendRequest.Friend):
          Single<JSONObject>

  @POST("accept_friend")
  fun acceptFriend(@Body request: FriendRequest.Friend):
          Single<JSONObject>

  @POST("reject_friend")
  fun rejectFriend(@Body request: FriendRequest.Friend):
          Single<JSONObject>

  @GET("get_sent_friendship_proposals")
  fun getSentFriendshipProposals(@Query("access_token") accessToken: String): Single<List<User>>

  @GET("get_received_friendship_proposals")
  fun getReceivedFriendshipProposals(@Query("access_token") accessToken: String): Single<List<User>>

  /**
   * Conversations and messages are read through POST with body objects rather than query
   * parameters.
   */
  @POST("get_conversation")
  fun getConversation(@Body request: MessageRequest.GetConversation): Single<List<Conversation>>

  @POST("get_message")
  fun getMessages(@Body request: MessageRequest.GetMessage): Single<List<LastMessage>>

  @HTTP(hasBody = true, method = "DELETE", path = "delete_conversation")
  fun deleteConversation(@Body request: MessageRequest.DeleteConversation): Single<Conversation>

  @POST("send_message")
  fun sendMessage(@Body request: MessageRequest.SendMessage): Single<JSONObject>

  /**
   * The three profile deletions share UsersRequest.DeleteItem and differ only in path.
   */
  @HTTP(hasBody = true, method = "DELETE", path = "delete_employment_history")
  fun deleteEmploymentHistory(@Body request: UsersRequest.DeleteItem): Single<DetailResponse>

  @HTTP(hasBody = true, method = "DELETE", path = "delete_education_item")
  fun deleteEducationItem(@Body request: UsersRequest.DeleteItem): Single<DetailResponse>

  @HTTP(hasBody = true, method = "DELETE", path = "delete_other_experience")
  fun deleteOtherExperience(@Body request: UsersRequest.DeleteItem): Single<DetailResponse>

  /**
   * The three post_edit calls each return the saved item as an Info.
   */
  @POST("post_edit_education_item")
  fun postEducationItem(@Body request: UsersRequest.PostEditEducationItem):
          Single<Info>

  @POST("post_edit_employment_history")
  fun postEditEmployment(@Body request: UsersRequest.PostEditEmployment):
          Single<Info>

  @POST("post_edit_other_experience")
  fun postEditOtherExp(@Body request: UsersRequest.PostEditOtherExp):
          Single<Info>
}
