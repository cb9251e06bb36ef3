/*
 * Retrofit interface for the login API: registration, login and token refresh. Each method POSTs
 * its argument as the JSON body to a path relative to the client's base URL and returns an
 * unexecuted Call that yields an AccessToken.
 */
package com.briterio.facebookconnect.model.api;

import com.briterio.facebookconnect.model.model.AccessToken;
import com.briterio.facebookconnect.model.model.LoginUser;
import com.briterio.facebookconnect.model.model.RegistrationUser;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ILoginService {
    @POST("users")
    Call<AccessToken> register(@Body RegistrationUser user);

    @POST("auth/login")
    Call<AccessToken> login(@Body LoginUser user);

    @POST("auth/refresh")
    Call<AccessToken> refresh(@Body AccessToken.RefreshToken refreshToken);
}
