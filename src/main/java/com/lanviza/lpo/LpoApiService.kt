/*
 * Declares the HTTP endpoints the app calls as a Retrofit interface, whose implementation Retrofit
 * builds at runtime against the base URL given to the Retrofit instance. Each suspend method maps
 * one request to one decoded response type, so callers run it from a coroutine and get the parsed
 * body directly. Most paths sit under lpo-api/v1, while token login uses jwt-auth/v1 and the two
 * bar calls step out to an ajax endpoint. Request data goes out as converted body objects, form
 * fields or multipart parts, depending on each method's annotations. Account deletion uses the
 * generic @HTTP annotation because Retrofit's @DELETE rejects a @Body.
 */
package com.lanviza.lpo

import com.lanviza.lpo.network.AddCommentRequest
import com.lanviza.lpo.network.ApiResponse
import com.lanviza.lpo.network.ApplyResponse
import com.lanviza.lpo.network.AvatarResponse
import com.lanviza.lpo.network.BarAjaxResponse
import com.lanviza.lpo.network.BaseResponse
import com.lanviza.lpo.network.BasicPageResponse
import com.lanviza.lpo.network.DeleteAccountRequest
import com.lanviza.lpo.network.EventsResponse
import com.lanviza.lpo.network.FcmResponse
import com.lanviza.lpo.network.GalleryAlbumResponse
import com.lanviza.lpo.network.LoginRequest
import com.lanviza.lpo.network.LoginResponse
import com.lanviza.lpo.network.PasswordUpdateRequest
import com.lanviza.lpo.network.PaymentActionRequest
import com.lanviza.lpo.network.PaymentInitResponse
import com.lanviza.lpo.network.ProfileCommentsResponse
import com.lanviza.lpo.network.ProfileUpdateRequest
import com.lanviza.lpo.network.RegisterRequest
import com.lanviza.lpo.network.RegisterResponse
import com.lanviza.lpo.network.ResetPasswordRequest
import com.lanviza.lpo.network.ScheduleResponse
import com.lanviza.lpo.network.SimpleSuccessResponse
import com.lanviza.lpo.network.SingleEventResponse
import com.lanviza.lpo.network.SocialLinkRequest
import com.lanviza.lpo.network.SocialLoginRequest
import com.lanviza.lpo.network.SocialUnlinkRequest
import com.lanviza.lpo.network.StaffMember
import com.lanviza.lpo.network.StoryModel
import com.lanviza.lpo.network.ToggleCommentsRequest
import com.lanviza.lpo.network.UserProfileResponse
import com.lanviza.lpo.network.VersionCheckResponse

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

/**
 * Each method returns the body type rather than Response, so a non-2xx status is thrown as an
 * HttpException and network failures are thrown too; callers must catch both.
 */
interface LpoApiService {
    @GET("lpo-api/v1/version-check") suspend fun getVersionConfig(): VersionCheckResponse
    @POST("lpo-api/v1/payment/action") suspend fun handlePaymentAction(@Body request: PaymentActionRequest): PaymentInitResponse
    /**
     * The stories endpoint is decoded as a bare list, so the server must send a top-level array
     * rather than an object wrapper.
     */
    @GET("lpo-api/v1/stories") suspend fun getStories(): List<StoryModel>
    @GET("lpo-api/v1/homepage-events") suspend fun getHomepageEvents(): EventsResponse
    @GET("lpo-api/v1/page/{slug}") suspend fun getBasicPage(@Path("slug") slug: String): BasicPageResponse

    @GET("lpo-api/v1/gallery")
    suspend fun getGallery(): List<GalleryAlbumResponse>
    @GET("lpo-api/v1/staff")
    suspend fun getStaff(): List<StaffMember>

    @GET("lpo-api/v1/event/{slug}") suspend fun getSingleEvent(@Path("slug") slug: String): SingleEventResponse

    @GET("lpo-api/v1/schedule/current")
    suspend fun getCurrentSchedule(): ScheduleResponse

    /**
     * Relative paths are resolved against the base URL, so the leading ../ climbs one directory
     * out of it, and the fixed action query parameter picks the handler.
     */
    @GET("../wp-admin/admin-ajax.php?action=lpo_bar_get_my_orders")
    suspend fun getBarOrders(): BarAjaxResponse

    @FormUrlEncoded
    @POST("../wp-admin/admin-ajax.php?action=lpo_bar_place_order")
    suspend fun placeBarOrder(@Field("drink") drink: String): SimpleSuccessResponse

    // --- БАЗА ---
    @POST("jwt-auth/v1/token")
    suspend fun loginUser(@Body request: LoginRequest): LoginResponse

    @POST("lpo-api/v1/auth/social")
    suspend fun socialLogin(@Body request: SocialLoginRequest): LoginResponse

    @POST("lpo-api/v1/auth/register")
    suspend fun registerUser(@Body request: RegisterRequest): RegisterResponse

    @POST("lpo-api/v1/reset-password")
    suspend fun requestPasswordReset(@Body request: ResetPasswordRequest): BaseResponse

    // --- ПРОФИЛЬ ---
    @GET("lpo-api/v1/profile")
    suspend fun getUserProfile(): UserProfileResponse

    /**
     * Overloads the no-argument getUserProfile by putting the id into the path, so 42 requests
     * lpo-api/v1/profile/42.
     */
    @GET("lpo-api/v1/profile/{id}")
    suspend fun getUserProfile(@Path("id") userId: Int): UserProfileResponse

    @POST("lpo-api/v1/profile/update")
    suspend fun updateProfileData(@Body request: ProfileUpdateRequest): SimpleSuccessResponse

    @POST("lpo-api/v1/account/password")
    suspend fun updatePassword(@Body request: PasswordUpdateRequest): SimpleSuccessResponse

    @Multipart
    @POST("lpo-api/v1/profile/avatar")
    suspend fun uploadAvatarMultipart(@Part avatar: MultipartBody.Part): AvatarResponse

    // --- СОЦСЕТИ ---
    @POST("lpo-api/v1/social/link")
    suspend fun linkSocialAccount(@Body request: SocialLinkRequest): BaseResponse

    @POST("lpo-api/v1/social/unlink")
    suspend fun unlinkSocialAccount(@Body request: SocialUnlinkRequest): BaseResponse

    // --- УДАЛЕНИЕ АККАУНТА ---
    @HTTP(method = "DELETE", path = "lpo-api/v1/account/delete", hasBody = true)
    suspend fun deleteAccount(@Body request: DeleteAccountRequest): ApiResponse

    // --- ПРОФИЛЬНЫЕ КОММЕНТАРИИ ---
    @GET("lpo-api/v1/profile/{id}/comments")
    suspend fun getProfileComments(@Path("id") userId: Int): ProfileCommentsResponse

    /**
     * Combines a path id with a body: the id picks the profile and the body carries the comment.
     */
    @POST("lpo-api/v1/profile/{id}/comments/add")
    suspend fun addProfileComment(@Path("id") userId: Int, @Body request: AddCommentRequest): SimpleSuccessResponse

    @DELETE("lpo-api/v1/profile/comments/{comment_id}")
    suspend fun deleteProfileComment(@Path("comment_id") commentId: Int): SimpleSuccessResponse

    @POST("lpo-api/v1/profile/comments/toggle")
    suspend fun toggleProfileComments(@Body request: ToggleCommentsRequest): SimpleSuccessResponse

    // --- ЗАЯВКИ НА СОБЫТИЯ ---
    @Multipart
    @POST("lpo-api/v1/event/apply")
    suspend fun applyForEvent(
        @Part("ticket_id") ticketId: RequestBody,
        @Part photos: List<MultipartBody.Part>
    ): ApplyResponse

    // --- PUSH УВЕДОМЛЕНИЯ (FCM) ---
    @FormUrlEncoded
    @POST("lpo-api/v1/fcm-token")
    suspend fun updateFcmToken(@Field("token") token: String): FcmResponse
}
