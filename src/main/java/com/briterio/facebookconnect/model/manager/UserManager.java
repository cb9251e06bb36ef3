/*
 * Manages the user's session in the app. It signs in through FacebookManager, trades the Facebook
 * identity for a backend access token kept in the "user" SharedPreferences, refreshes that token,
 * and keeps a local copy of the user's friends and their favorites. onCreate builds the login
 * service from the shared Api client and a user service whose OkHttp interceptor adds the stored
 * bearer token to each request; both are null until onCreate runs. Login goes from the Facebook
 * step to the backend login, then falls back to registration when that login fails, and finally
 * saves the token, updates UserPreferences and starts a background friend sync. Listeners are told
 * about changes through a local broadcast on ACTION.
 */
package com.briterio.facebookconnect.model.manager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.briterio.base.CoreApp;
import com.briterio.base.model.api.Api;
import com.briterio.base.model.api.ApiResult;
import com.briterio.base.model.api.PagedCall;
import com.briterio.base.model.preferences.UserPreferences;
import com.briterio.base.model.provider.DBDataProvider;
import com.briterio.facebookconnect.model.api.ILoginService;
import com.briterio.facebookconnect.model.api.IUserService;
import com.briterio.facebookconnect.model.database.entity.Friend;
import com.briterio.facebookconnect.model.database.entity.FriendFavorite;
import com.briterio.facebookconnect.model.database.repository.FriendFavoriteRepository;
import com.briterio.facebookconnect.model.database.repository.FriendRepository;
import com.briterio.facebookconnect.model.model.AccessToken;
import com.briterio.facebookconnect.model.model.FacebookUser;
import com.briterio.facebookconnect.model.model.LoginUser;
import com.briterio.facebookconnect.model.model.RegistrationUser;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UserManager extends DBDataProvider {

    /**
     * Equal to the action in INTENT_FILTER, so receivers added through subscribeOnLogin get both
     * the notifyLoginStateChanged broadcast and the friend-sync-complete broadcast.
     */
    public static final String ACTION = UserManager.class.getName();

    /**
     * During login, onBusy(true) is sent first. Facebook-step failures go to onFacebookLoginError,
     * backend failures go to onError, and onComplete follows only after the token is saved.
     */
    public interface LoginCallback {
        void onBusy(boolean loading);

        void onError(Throwable t);

        void onFacebookLoginError(Throwable t);

        void onComplete();
    }


    private static final IntentFilter INTENT_FILTER = new IntentFilter(UserManager.class.getName());

    private IUserService mUserService;
    private ILoginService mLoginService;

    /**
     * True while one subscriber of refreshTokenObservable is doing the network refresh. It is read
     * and written only while holding the mRefreshTokenSubscribers lock.
     */
    private boolean mRefreshingToken = false;
    /**
     * Subscribers waiting on the refresh that is in progress, including the one that performs it.
     * The list is drained and cleared when that refresh succeeds or fails.
     */
    private final List<Subscriber<? super Object>> mRefreshTokenSubscribers = new Vector<>();


    @Override
    public void onCreate(Context context) {
        super.onCreate(context);

        // Add the Authorization header for all user calls
        OkHttpClient client = Api.getOkHttpClient(context).newBuilder()
                .addInterceptor(chain -> {
                    // The token is loaded from preferences on every request, so a refreshed or
                    // newly saved token takes effect without rebuilding the client.
                    Request request = chain.request().newBuilder()
                            .addHeader("Authorization", "Bearer " + getToken().access_token)
                            .build();
                    return chain.proceed(request);
                }).build();

        Retrofit.Builder builder = new Retrofit.Builder()
                .client(client)
                .baseUrl(CoreApp.from(context).getApiUrl())
                .addConverterFactory(GsonConverterFactory.create(Api.getGson()));

        // The login service uses the shared Api client, so login, register and refresh calls do
        // not get this Authorization interceptor.
        mLoginService = Api.get(context).create(ILoginService.class);
        mUserService = builder.build().create(IUserService.class);

    }

    private FriendRepository getFriendRepository() {
        return (FriendRepository) getRepository(Friend.class);
    }

    private FriendFavoriteRepository getFriendFavoriteRepository() {
        return (FriendFavoriteRepository) getRepository(FriendFavorite.class);
    }


    /**
     * Reads the token from preferences on each call, with no in-memory copy.
     */
    public AccessToken getToken() {
        return AccessToken.load(getPrefs());
    }

    /**
     * The private "user" preferences file is where getToken reads the token and where every save
     * in this class writes it.
     */
    private SharedPreferences getPrefs() {
        return getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
    }


    /**
     * Collapses concurrent refreshes into one request. The first subscriber sets the flag and
     * refreshes on its own thread; a subscriber arriving while the flag is set joins the list and
     * returns, and is notified when the refresh finishes. For example, A and B subscribe: A sets
     * the flag, B is queued, A's refresh succeeds, both get onCompleted, and the list is cleared.
     */
    public Observable<Object> refreshTokenObservable() {
        return Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                AccessToken token = getToken();

                // If the refresh token is expired, there is nothing we can do
                if (!token.isRefreshTokenValid()) {
                    // With an expired refresh token, no request is made. The error is sent only to
                    // this subscriber, and the user is marked as logged out.
                    subscriber.onError(new ExpiredRefreshTokenException());

                    // The user is logged out
                    UserPreferences.setFacebookLoggedIn(getContext(), false);
                    return;
                }

                // Add this subscriber and ensure that there is a worker thread
                synchronized (mRefreshTokenSubscribers) {
                    // Another process has already handled this
                    if (mRefreshingToken && token.isValid()) {
                        // A refresh is still marked as running, but the stored token is already
                        // valid again, so this subscriber can finish without waiting.
                        subscriber.onCompleted();
                        return;
                    }

                    mRefreshTokenSubscribers.add(subscriber);

                    // Another process is already handling this and will notify this subscriber
                    if (mRefreshingToken) return;

                    // Register this process as the handler
                    mRefreshingToken = true;
                }

                // Do the refresh ourselves
                try {
                    // execute() is synchronous and blocks the subscribing thread. On a non-success
                    // response Retrofit's body() is null, so the save below throws and the catch
                    // reports the failure to every waiting subscriber.
                    token = mLoginService.refresh(AccessToken.RefreshToken.from(token)).execute().body();

                    // Save the new token
                    token.save(getPrefs());

                    // The user is logged in again
                    UserPreferences.setFacebookLoggedIn(getContext(), true);

                    synchronized (mRefreshTokenSubscribers) {
                        // The list includes this worker's own subscriber, which was added above,
                        // so it is completed here as well.
                        for (Subscriber<? super Object> s : mRefreshTokenSubscribers) {
                            s.onCompleted();
                        }
                        mRefreshTokenSubscribers.clear();
                    }

                } catch (Exception ex) {
                    synchronized (mRefreshTokenSubscribers) {
                        for (Subscriber<? super Object> s : mRefreshTokenSubscribers) {
                            s.onError(ex);
                        }
                        mRefreshTokenSubscribers.clear();
                    }
                }

                // This process is done
                synchronized (mRefreshTokenSubscribers) {
                    // The flag is cleared in its own locked block only after the list has been
                    // notified and emptied.
                    mRefreshingToken = false;
                }
            }
        });
    }

    /**
     * The context argument is not used. The stored token is kept but its expiry fields and
     * creation time are set to zero, and the logged-in flag is cleared.
     */
    public void logout(Context context) {
        // Expire the token
        AccessToken token = getToken();

        token.expires_in = 0;
        token.refresh_token_expires_in = 0;
        token.creationTimestamp = 0;
        token.save(getPrefs());

        // The user is logged out
        UserPreferences.setFacebookLoggedIn(getContext(), false);
    }


    /**
     * Returns the FacebookLogin so the caller can pass its activity results to it. LoginCallback
     * may be null, and every use of it checks for that.
     */
    public FacebookManager.FacebookLogin login(final Activity activity, FacebookManager facebookManager, final LoginCallback loginCallback) {
        if (loginCallback != null) {
            loginCallback.onBusy(true);
        }

        final FacebookManager.FacebookLogin facebookLogin = facebookManager.startLogin(activity);
        // The Facebook chain is subscribed on a new thread and observed on the main thread, so the
        // LoginCallback methods run on the UI thread.
        facebookLogin.login()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<FacebookUser>() {
                @Override
                public void call(final FacebookUser facebookUser) {
                    // Runs only after getMe emits, so facebookUser already holds the uid and token
                    // the backend login needs.
                    loginAtAppstrakt(facebookUser)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<AccessToken>() {
                            @Override
                            public void call(AccessToken token) {
                                // Save the user
                                token.save(getPrefs());

                                UserPreferences.setFacebookLoggedIn(getContext(), true);
                                UserPreferences.setFacebookFirstname(getContext(), facebookUser.firstname);
                                UserPreferences.setFacebookLastname(getContext(), facebookUser.lastname);


                                if (loginCallback != null) {
                                    loginCallback.onBusy(false);
                                    loginCallback.onComplete();
                                }

                                // Sync the friends
                                syncFriendsAsync();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Any backend login failure goes to onLoginError, which may try
                                // registration before reporting an error.
                                onLoginError(facebookUser, throwable, loginCallback);
                            }
                        });

                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    if (loginCallback != null) {
                        loginCallback.onFacebookLoginError(throwable);
                    }
                }
            });

        return facebookLogin;
    }


    /**
     * Sends the Facebook uid and token with the edition and festival ids. The call runs
     * synchronously on the subscribing thread and emits whatever body the response holds.
     */
    private Observable<AccessToken> loginAtAppstrakt(final FacebookUser facebookUser) {
        return Observable.create(new Observable.OnSubscribe<AccessToken>() {
            @Override
            public void call(Subscriber<? super AccessToken> subscriber) {
                LoginUser loginUser = new LoginUser();
                loginUser.facebook_uid = facebookUser.facebookUid;
                loginUser.facebook_access_token = facebookUser.facebookToken;
                loginUser.editionIdentifier = Api.edition(getContext());
                loginUser.festivalIdentifier = Api.festival(getContext());


                try {
                    Response<AccessToken> response = mLoginService.login(loginUser).execute();
                    AccessToken accessToken = response.body();
                    subscriber.onNext(accessToken);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        });
    }


    /**
     * Like loginAtAppstrakt, but also sends email, names and gender so the backend can create the
     * account.
     */
    private Observable<AccessToken> registerAtAppstrakt(final FacebookUser facebookUser) {
        return Observable.create(new Observable.OnSubscribe<AccessToken>() {
            @Override
            public void call(Subscriber<? super AccessToken> subscriber) {
                RegistrationUser registrationUser = new RegistrationUser();
                registrationUser.facebookUid = facebookUser.facebookUid;
                registrationUser.facebookToken = facebookUser.facebookToken;
                registrationUser.email = facebookUser.email;
                registrationUser.firstname = facebookUser.firstname;
                registrationUser.lastname = facebookUser.lastname;
                registrationUser.gender = facebookUser.gender;
                registrationUser.editionIdentifier = Api.edition(getContext());
                registrationUser.festivalIdentifier = Api.festival(getContext());

                try {
                    Response<AccessToken> response = mLoginService.register(registrationUser).execute();
                    AccessToken accessToken = response.body();
                    subscriber.onNext(accessToken);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }

            }
        });
    }


    private void onLoginError(final FacebookUser facebookUser, Throwable t, final LoginCallback loginCallback) {
        // Any Exception, such as an IOException from the login call, starts a registration with
        // the same FacebookUser. Only a Throwable that is not an Exception skips registration.
        if (t instanceof Exception) {
            registerAtAppstrakt(facebookUser)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<AccessToken>() {
                        @Override
                        public void call(AccessToken token) {
                            // Save the user
                            token.save(getPrefs());

                            // Same steps as a successful login: save the token, store the names,
                            // notify the callback, then start the friend sync.
                            UserPreferences.setFacebookLoggedIn(getContext(), true);
                            UserPreferences.setFacebookFirstname(getContext(), facebookUser.firstname);
                            UserPreferences.setFacebookLastname(getContext(), facebookUser.lastname);

                            if (loginCallback != null) {
                                loginCallback.onBusy(false);
                                loginCallback.onComplete();
                            }

                            // Sync the friends
                            syncFriendsAsync();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable t) {
                            if (loginCallback != null) {
                                loginCallback.onBusy(false);
                                loginCallback.onError(t);
                            }
                        }
                    });

            return;
        }

        // Throwables that are not Exceptions are passed straight to the callback.
        if (loginCallback != null) {
            loginCallback.onError(t);
        }
    }


    public void notifyLoginStateChanged() {
        // Sends an Intent with ACTION, which receivers registered through subscribeOnLogin pick
        // up.
        Intent intent = new Intent(ACTION);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }


    public void subscribeOnLogin(BroadcastReceiver receiver) {
        // Receivers stay registered until unsubscribeOnLogin is called with the same instance.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, INTENT_FILTER);
    }


    public void unsubscribeOnLogin(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }


    public void syncFriendsAsync() {
        // Runs syncFriends on an AsyncTask worker thread, because it does database writes and
        // starts the paged network fetch.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                syncFriends();

                return null;
            }
        }.execute();
    }

    public void syncFriends() {
        final AccessToken token = getToken();
        // Without a valid token there is nothing to fetch, and the stored friends are left as they
        // are.
        if (!token.isValid()) return;

        new PagedCall<Friend>() {

            @Override
            protected Call<ApiResult<Friend>> onCall(int page) {
                // Requests 100 friends per page. It passes null as the page argument for page 1
                // and the page number after that.
                return mUserService.getFriends(token.user_id, Api.edition(getContext()), 100, page == 1 ? null : page);
            }

            @Override
            protected boolean onReceivedObject(Friend object, Calendar syncStart) {
                // Old favorites of this friend are deleted before the friend is upserted and its
                // current favorites are added, so each sync replaces them.
                getFriendFavoriteRepository().deleteByFriendId(object.getId());

                getFriendRepository().addOrUpdate(object);

                for (FriendFavorite f : object.getFavorites()) {
                    getFriendFavoriteRepository().add(f);
                }

                // Uses deleted_at when it is set, and modified_at otherwise, as the date compared
                // with syncStart. The result is returned to PagedCall.
                return isDateBeforeModifiedDate(TextUtils.isEmpty(object.deleted_at) ? object.modified_at : object.deleted_at, syncStart);
            }

            @Override
            protected void onFailure(int page, Exception ex) {
                super.onFailure(page, ex);
            }

            @Override
            protected void onCompleted() {
                super.onCompleted();

                // Notify listeners that the friends have been synced
                Intent intent = new Intent(ACTION);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        }.start(getContext(), Friend.class, "friends");
    }


    /**
     * Looks up favorites by performanceId. Only the first max entries are resolved to Friend rows;
     * each later entry adds null, so the list length equals the total count. For example, with max
     * 2 and 5 favorites, the result is two friends followed by three nulls.
     */
    public List<Friend> whoLikesThisPerformance(String performanceIdentifier, int max) {
        // Get all people who like this performance
        HashMap<String, String> params = new HashMap<>();
        params.put("performanceId", performanceIdentifier);
        List<FriendFavorite> friendFavorites = getFriendFavoriteRepository().findBy(params);

        // Convert to the friends list
        List<Friend> result = new Vector<>();
        int count = 0;
        for (FriendFavorite entry : friendFavorites) {
            // Convert the users
            if (count < max) {
                // findById uses the favorite's friendId, so a favorite whose friend row does not
                // exist adds whatever findById returns.
                result.add(getFriendRepository().findById(entry.friendId));

            } else {
                result.add(null);
            }

            count++;
        }

        return result;
    }


    public List<Friend> getAllFriends() {
        // Returns an empty list when the token is not valid, even if friends are still stored.
        if (getToken().isValid()) {
            return getFriendRepository().select().all();
        }

        return new Vector<>();
    }



    //<editor-fold desc="Exception classes">
    static class ExpiredRefreshTokenException extends Exception {

    }
    //</editor-fold>
}
