/*
 * Declares the server's HTTP endpoints as a Retrofit interface: each method maps a path constant
 * to a Call that sends any Body object through the configured converter and parses the reply into
 * the named DTO. Nothing is sent until the caller executes or enqueues the returned Call. Most
 * methods take an Authorization header value that is sent exactly as given, so callers must supply
 * the complete value. The login, social login, register, forgot password and config calls send no
 * such header. Query parameters are appended to the URL even on POST requests.
 */
package com.synemex.networkmanager;

import com.synemex.items.apidata.AlarmData;
import com.synemex.items.apidata.EndTripData;
import com.synemex.items.apidata.ForgotPassData;
import com.synemex.items.apidata.LoginData;
import com.synemex.items.apidata.PhoneNew;
import com.synemex.items.apidata.RegisterData;
import com.synemex.items.apidata.SocialLoginData;
import com.synemex.items.apidata.StartTripData;
import com.synemex.items.apidata.UpdateInfoData;
import com.synemex.items.apidata.VerifyPhoneData;
import com.synemex.items.model.CheckInItem;
import com.synemex.items.model.PaymentInfo;
import com.synemex.items.response.BaseResponseDto;
import com.synemex.items.response.BodyguardsDto;
import com.synemex.items.response.ConfigDto;
import com.synemex.items.response.GetInfoDto;
import com.synemex.items.response.LoginDto;
import com.synemex.items.response.NotificationsDto;
import com.synemex.items.response.RegisterDto;
import com.synemex.items.response.SuggestionBGDto;
import com.synemex.items.response.TotalUnreadNotiDto;
import com.synemex.items.response.UpdatePhoneDto;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface APIEndPoint {

    /**
     * Returns the token and profile in a LoginDto; a null body argument makes Retrofit throw
     * before anything is sent.
     */
    @POST(APIConstant.LOGIN)
    Call<LoginDto> login(@Body LoginData loginData);

    @POST(APIConstant.SOCIALLOGIN)
    Call<LoginDto> socialLogin(@Body SocialLoginData socialLoginData);

    @POST(APIConstant.REGISTER)
    Call<RegisterDto> register(@Body RegisterData registerData);

    @POST(APIConstant.VERIFYPHONE)
    Call<BaseResponseDto> verifyPhone(@Header("Authorization") String authToken,
                                      @Body VerifyPhoneData verifyPhoneData);

    /**
     * The phone number travels in the URL query string, not in a body; Retrofit leaves a null
     * phone out of the URL.
     */
    @POST(APIConstant.ISUSER)
    Call<BaseResponseDto> isUser(@Header("Authorization") String authToken,
                                 @Query("phone") String phone);

    @POST(APIConstant.ALARMNEW)
    Call<BaseResponseDto> alarmNew(@Header("Authorization") String authToken,
                                   @Body AlarmData alarmData);

    @POST(APIConstant.CHECKIN)
    Call<BaseResponseDto> checkIn(@Header("Authorization") String authToken,
                                  @Body CheckInItem checkInData);

    /**
     * Replies with the same type as getInfo, which holds the user info and the verification flag.
     */
    @POST(APIConstant.PAYMENT)
    Call<GetInfoDto> payment(@Header("Authorization") String authToken,
                             @Body PaymentInfo paymentInfo);

    @POST(APIConstant.STARTTRIPNEW)
    Call<BaseResponseDto> startTripNew(@Header("Authorization") String authorization,
                                       @Body StartTripData startTripData);

    @POST(APIConstant.ENDTRIPNEW)
    Call<BaseResponseDto> endTripNew(@Header("Authorization") String authorization,
                                     @Body EndTripData endTripData);

    /**
     * The reply is a BodyguardsDto whose list holds the entries.
     */
    @GET(APIConstant.GETBODYGUARD)
    Call<BodyguardsDto> getBodyguards(@Header("Authorization") String authorization);

    /**
     * Sends no Authorization header, so it needs no token.
     */
    @GET(APIConstant.GETCONFIG)
    Call<ConfigDto> getConfig();

    /**
     * Both values go in the query string; noBodyguard is sent as a string.
     */
    @POST(APIConstant.SELECTBODYGUARD)
    Call<BaseResponseDto> selectBodyguard(@Header("Authorization") String authorization,
                                          @Query("phone") String phone,
                                          @Query("noBodyguard") String noBodyguard);

    /**
     * Sends the phone in a PhoneNew body instead of as query parameters.
     */
    @POST(APIConstant.SELECTBODYGUARDNEW)
    Call<BaseResponseDto> selectBodyguardNew(@Header("Authorization") String authorization,
                                             @Body PhoneNew phoneNew);


    @GET(APIConstant.GETINFO)
    Call<GetInfoDto> getInfo(@Header("Authorization") String authorization);

    @POST(APIConstant.UPDATEINFO)
    Call<BaseResponseDto> updateInfo(@Header("Authorization") String authorization,
                                     @Body UpdateInfoData updateInfoData);

    /**
     * Sends the whole BodyguardsDto as the body and gets the same type back.
     */
    @POST(APIConstant.UPDATEBODYGUARD)
    Call<BodyguardsDto> updateBodyguards(@Header("Authorization") String authorization,
                                         @Body BodyguardsDto bodyguardsDto);

    @POST(APIConstant.FORGOTPASSWORD)
    Call<BaseResponseDto> forgotPassword(@Body ForgotPassData forgotPassData);

    /**
     * Reuses ForgotPassData but, unlike forgotPassword, also sends the Authorization header.
     */
    @POST(APIConstant.FORGOTPINCODENEW)
    Call<BaseResponseDto> forgotPinCodeEmail(@Header("Authorization") String authorization,
                                             @Body ForgotPassData forgotPassData);

    @POST(APIConstant.FORGETPINCODE)
    Call<BaseResponseDto> forgotPinCode(@Header("Authorization") String authorization);

    /**
     * The pin code is placed in the URL query string.
     */
    @POST(APIConstant.SETPINCODE)
    Call<BaseResponseDto> setPinCode(@Header("Authorization") String authorization,
                                     @Query("pinCode") String pinCode);

    @POST(APIConstant.UPDATEPHONE)
    Call<UpdatePhoneDto> updatePhone(@Header("Authorization") String authorization,
                                     @Query("phone") String phone);

    /**
     * The int id is written into the query string as decimal text.
     */
    @POST(APIConstant.READONENOTI)
    Call<BaseResponseDto> readOneNoti(@Header("Authorization") String authorization,
                                      @Query("id") int id);

    @GET(APIConstant.GETSUGGESTIONBG)
    Call<SuggestionBGDto> getSuggestionBG(@Header("Authorization") String authorization);

    /**
     * Sends both the Authorization header and an access_token query parameter.
     */
    @POST(APIConstant.BLOCKUSER)
    Call<BaseResponseDto> blockUser(@Header("Authorization") String authorization,
                                    @Query("access_token") String access_token);

    @GET(APIConstant.GETTOTALUNREADNOTI)
    Call<TotalUnreadNotiDto> getTotalUnreadNotification(@Header("Authorization") String authorization);

    /**
     * The language value is passed as a query parameter alongside the header.
     */
    @POST(APIConstant.READNOTI)
    Call<BaseResponseDto> readNoti(@Header("Authorization") String authorization,
                                   @Query("language") String language);

    /**
     * For paging, page and perPage go in the query string, and the reply's haveMore flag tells
     * whether to request the next page.
     */
    @GET(APIConstant.GETNOTIFICATION)
    Call<NotificationsDto> getNotification(@Header("Authorization") String authorization,
                                           @Query("page") int page,
                                           @Query("perPage") int perPage);

}
