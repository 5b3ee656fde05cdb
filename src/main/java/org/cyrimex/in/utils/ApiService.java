/*
 * Retrofit interface for the app's web calls; Retrofit.create turns it into an implementation.
 * Every method but getsearchData POSTs a Gson-serialized request object to an endpoint under
 * /webservices with a fixed Authorization header and decodes the JSON reply into a typed response.
 * Several calls reuse OtpRequest or AboutUsRequest as their body, and some endpoints share one
 * response type. Each method only builds a Call, and nothing is sent until execute or enqueue runs
 * on it.
 */
package org.cyrimex.in.utils;

import okhttp3.ResponseBody;

import org.cyrimex.in.request.AboutUsRequest;
import org.cyrimex.in.request.AddFavouriteRequest;
import org.cyrimex.in.request.InqueryRequest;
import org.cyrimex.in.request.OtpRequest;
import org.cyrimex.in.request.SchemeListRequest;
import org.cyrimex.in.request.SchemeRequest;
import org.cyrimex.in.request.SignUpRequest;
import org.cyrimex.in.request.TokenRequest;
import org.cyrimex.in.request.UserDetailRequest;
import org.cyrimex.in.request.UserUpdateDetailRequest;
import org.cyrimex.in.response.AboutUsResponse;
import org.cyrimex.in.response.AdsResponse;
import org.cyrimex.in.response.ContactUsResponse;
import org.cyrimex.in.response.DistricResponse;
import org.cyrimex.in.response.InqueryResponse;
import org.cyrimex.in.response.OtpResponse;
import org.cyrimex.in.response.SchemeDataResponse;
import org.cyrimex.in.response.SchemeListResponse;
import org.cyrimex.in.response.SignUpResponse;
import org.cyrimex.in.response.TokenResponse;
import org.cyrimex.in.response.UserDetailResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {

    /**
     * Paths start with a slash, so Retrofit resolves them against the host of the base URL and
     * drops any path part the base URL carries.
     */
    @Headers("Authorization: API_KEY_PLACEHOLDER")
    @POST("/webservices/member_check.php")
    Call<SignUpResponse> checkNumber(@Body SignUpRequest signUpRequest);

    @Headers("Authorization: API_KEY_PLACEHOLDER")
    @POST("/webservices/insert_token_id.php")
    Call<TokenResponse> registerToken(@Body TokenRequest tokenRequest);

    @Headers("Authorization: API_KEY_PLACEHOLDER")
    @POST("/webservices/member_reg.php")
    Call<SignUpResponse> getSignup(@Body SignUpRequest signUpRequest);

    @Headers("Authorization: API_KEY_PLACEHOLDER")
    @POST("/webservices/checkOTP.php")
    Call<OtpResponse> verifyOtp(@Body OtpRequest otpRequest);

    /**
     * getAds, getscheme and getDistricts all send an OtpRequest as the body, so one object type
     * serves OTP checking and these lookups.
     */
    @Headers("Authorization: API_KEY_PLACEHOLDER")
    @POST("/webservices/get_ads.php")
    Call<AdsResponse> getAds(@Body OtpRequest otpRequest);

    @Headers("Authorization: API_KEY_PLACEHOLDER")
    @POST("/webservices/get_scheme.php")
    Call<SchemeDataResponse> getscheme(@Body OtpRequest schemeDataRequest);


    @Headers("Authorization: API_KEY_PLACEHOLDER")
    @POST("/webservices/get_dis.php")
    Call<DistricResponse> getDistricts(@Body OtpRequest districtRequest);

    @Headers("Authorization: API_KEY_PLACEHOLDER")
    @POST("/webservices/edit_member_reg.php")
    Call<UserDetailResponse> getUserDetails(@Body UserDetailRequest userDetailRequest);

    /**
     * The update reply is decoded as OtpResponse, the same type that verifyOtp and addToFav use.
     */
    @Headers("Authorization: API_KEY_PLACEHOLDER")
    @POST("/webservices/update_member_reg.php")
    Call<OtpResponse> getUserUpdateDetails(@Body UserUpdateDetailRequest userUpdateDetailRequest);

    @Headers("Authorization: API_KEY_PLACEHOLDER")
    @POST("/webservices/list_of_favourite.php")
    Call<SchemeListResponse> getFavList(@Body SchemeListRequest schemeListRequest);

    /**
     * getFavList and getSchemeList take the same request type and return the same
     * SchemeListResponse; only the endpoint differs.
     */
    @Headers("Authorization: API_KEY_PLACEHOLDER")
    @POST("/webservices/scheme_list_scroll.php")
    Call<SchemeListResponse> getSchemeList(@Body SchemeListRequest schemeListRequest);

    @Headers("Authorization: API_KEY_PLACEHOLDER")
    @POST("/webservices/add_to_favourite.php")
    Call<OtpResponse> addToFav(@Body AddFavouriteRequest addFavouriteRequest);

    /**
     * The only GET call and the only one without the Authorization header: client and q become
     * query parameters, and the raw ResponseBody is returned for the caller to parse and close.
     */
    @GET("/complete/search")
    @Headers("Accept-Encoding: application/x-www-form-urlencoded")
    Call<ResponseBody> getsearchData(@Query("client") String client, @Query("q") String q);

    @Headers("Authorization: API_KEY_PLACEHOLDER")
    @POST("/webservices/scheme_inquiry.php")
    Call<InqueryResponse> submitInquery(@Body InqueryRequest inqueryRequest);

    /**
     * Fetches scheme data by id through a SchemeRequest and decodes it into the same
     * SchemeDataResponse that getscheme returns.
     */
    @Headers("Authorization: API_KEY_PLACEHOLDER")
    @POST("/webservices/notification_scheme_inquiry.php")
    Call<SchemeDataResponse> getschemeData(@Body SchemeRequest schemeRequest);

    @Headers("Authorization: API_KEY_PLACEHOLDER")
    @POST("/webservices/about_us.php")
    Call<AboutUsResponse> getAboutUs(@Body AboutUsRequest aboutUsRequest);

    /**
     * The about, contact, privacy and terms calls all send an AboutUsRequest carrying only lang;
     * contact is the one decoded into its own ContactUsResponse.
     */
    @Headers("Authorization: API_KEY_PLACEHOLDER")
    @POST("/webservices/contact_us.php")
    Call<ContactUsResponse> getContactUs(@Body AboutUsRequest contactUsRequest);

    @Headers("Authorization: API_KEY_PLACEHOLDER")
    @POST("/webservices/privacy_policy.php")
    Call<AboutUsResponse> getPrivacyPolicy(@Body AboutUsRequest privacyRequest);

    @Headers("Authorization: API_KEY_PLACEHOLDER")
    @POST("/webservices/terms_and_condition.php")
    Call<AboutUsResponse> getTermsConditions(@Body AboutUsRequest termsRequest);
}
