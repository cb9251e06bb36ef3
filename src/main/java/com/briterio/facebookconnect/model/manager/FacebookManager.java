/*
 * Wraps the Facebook SDK login and the Graph "me" request as RxJava Observables. startLogin
 * creates a FacebookLogin that holds the activity weakly. loginAtFacebook registers a callback on
 * the shared LoginManager and returns an Observable that, once subscribed, stores its subscriber
 * and opens the login dialog; the callback later completes or fails that subscriber and detaches
 * itself. The host activity must forward onActivityResult to the FacebookLogin so the
 * CallbackManager can deliver the result. login() chains the login with getMe(), so the profile
 * request starts only after login succeeds.
 */
package com.briterio.facebookconnect.model.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.briterio.base.CoreApp;
import com.briterio.base.model.provider.DataProvider;
import com.briterio.facebookconnect.model.model.FacebookUser;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

public class FacebookManager extends DataProvider {

    /**
     * Reported to the login subscriber when the user dismisses the Facebook dialog. It carries no
     * message.
     */
    static class UserCancelledException extends Exception {

    }

    /**
     * Each call gives a new FacebookLogin bound to this activity. Separate logins share only the
     * LoginManager singleton.
     */
    public FacebookLogin startLogin(Activity activity) {
        return new FacebookLogin(this, activity);
    }

    /**
     * The context argument is not used. This only clears the SDK session and leaves any tokens the
     * app stored elsewhere untouched.
     */
    public void logout(Context context) {
        LoginManager.getInstance().logOut();
    }


    public static class FacebookLogin {

        private FacebookManager mFacebookManager;
        /**
         * Held weakly so that a pending login does not keep the activity alive. The SDK callbacks
         * set it to null once a result arrives.
         */
        private WeakReference<Activity> mActivity;
        /**
         * Created in loginAtFacebook and read in onActivityResult, so loginAtFacebook must run
         * before results are forwarded.
         */
        private CallbackManager mCallbackManager;
        /**
         * Captured when the login Observable is subscribed. Each SDK callback reports to it once
         * and then clears it, so a second callback finds null and sends nothing.
         */
        private Subscriber<? super FacebookUser> mLoginSubscriber;


        public FacebookLogin(FacebookManager facebookManager, Activity activity) {
            mFacebookManager = facebookManager;
            mActivity = new WeakReference<>(activity);
        }


        public Observable<FacebookUser> loginAtFacebook() {
            mCallbackManager = CallbackManager.Factory.create();
            // The callback is registered before anyone subscribes. It bridges the SDK's
            // asynchronous result to the stored subscriber.
            LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    if (mLoginSubscriber != null) {
                        // Completes without emitting a value. The FacebookUser comes from getMe,
                        // which concatWith starts only after this completion.
                        mLoginSubscriber.onCompleted();
                        mLoginSubscriber = null;
                    }

                    // Registering a null callback detaches this one from the shared LoginManager,
                    // and dropping the activity lets it be collected.
                    LoginManager.getInstance().registerCallback(mCallbackManager, null);
                    mActivity = null;
                }

                @Override
                public void onCancel() {
                    if (mLoginSubscriber != null) {
                        // Turning a cancel into an error ends the chain in login(), so getMe is
                        // never subscribed.
                        mLoginSubscriber.onError(new UserCancelledException());
                        mLoginSubscriber = null;
                    }

                    LoginManager.getInstance().registerCallback(mCallbackManager, null);
                    mActivity = null;
                }

                @Override
                public void onError(FacebookException exception) {
                    if (mLoginSubscriber != null) {
                        mLoginSubscriber.onError(exception);
                        mLoginSubscriber = null;
                    }

                    LoginManager.getInstance().registerCallback(mCallbackManager, null);
                    mActivity = null;
                }
            });


            // Nothing is launched until subscription, and the subscriber is stored before the
            // dialog opens so the callback can reach it.
            return Observable.create(new Observable.OnSubscribe<FacebookUser>() {
                @Override
                public void call(Subscriber<? super FacebookUser> subscriber) {
                    mLoginSubscriber = subscriber;
                    // The CoreApp flag decides the permissions: when true, friends, likes,
                    // location and birthday are requested as well; otherwise only public_profile
                    // and email.
                    if (CoreApp.from(mActivity.get()).isBeatswitchApp()) {
                        LoginManager.getInstance().logInWithReadPermissions(mActivity.get(), Arrays.asList("public_profile", "email", "user_friends", "user_likes", "user_location", "user_birthday"));
                    } else {
                        LoginManager.getInstance().logInWithReadPermissions(mActivity.get(), Arrays.asList("public_profile", "email"));
                    }
                }
            });

        }


        /**
         * Must be called from the host activity's onActivityResult, or the registered callback
         * never fires.
         */
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }


        public Observable<FacebookUser> getMe() {
            return Observable.create(new Observable.OnSubscribe<FacebookUser>() {
                @Override
                public void call(final Subscriber<? super FacebookUser> subscriber) {
                    // Uses the SDK's current access token, which a successful loginAtFacebook has
                    // just set.
                    GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {

                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            FacebookUser user = new FacebookUser();
                            try {
                                // id, first_name, last_name and email are read with getString,
                                // which throws when a key is missing; the catch then reports the
                                // failure through onError. Gender uses optString and falls back to
                                // "x".
                                user.facebookUid = object.getString("id");
                                user.facebookToken = response.getRequest().getAccessToken().getToken();
                                user.firstname = object.getString("first_name");
                                user.lastname = object.getString("last_name");
                                user.gender = object.optString("gender", "x");
                                user.email = object.getString("email");
                                subscriber.onNext(user);
                                subscriber.onCompleted();
                            } catch (Exception e) {
                                subscriber.onError(e);
                            }

                        }
                    });

                    Bundle params = new Bundle();
                    // Limits the Graph response to the five fields read in the callback above.
                    params.putString("fields", "id,first_name,last_name,gender,email");
                    request.setParameters(params);
                    request.executeAsync();
                }
            });
        }


        public Observable<FacebookUser> login() {
            // concatWith subscribes to getMe only after the login completes. A cancel or error
            // stops the chain, so the caller gets either one FacebookUser or an error.
            return loginAtFacebook().concatWith(getMe());
        }

    }

}
