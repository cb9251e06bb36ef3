/*
 * Starts a Facebook login as soon as its activity is attached. It fetches the Facebook and user
 * managers, calls UserManager.login, and keeps the returned login handle so that activity results
 * can be forwarded to it. A flag blocks a second login while one is running. Each finishing
 * callback clears the flag, tells the user manager that login state changed, and closes the
 * activity if it is still attached. Only general errors and successes are tracked in analytics.
 */
package com.briterio.facebookconnect.presenter;

import android.content.Intent;

import com.briterio.base.analytics.Analytics;
import com.briterio.base.analytics.BriterioAnalytics;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.presenter.Presenter;
import com.briterio.facebookconnect.model.manager.FacebookManager;
import com.briterio.facebookconnect.model.manager.UserManager;
import com.briterio.facebookconnect.view.settings.FacebookLoginActivity;

public class FacebookLoginPresenter extends Presenter<FacebookLoginActivity> {

    private boolean mLoggingIn = false;
    private FacebookManager.FacebookLogin mFacebookLogin;
    private FacebookManager mFacebookManager;
    private UserManager mUserManager;

    @Override
    protected void onViewAttached(FacebookLoginActivity view) {
        super.onViewAttached(view);
        // Both managers must be fetched before onLogin runs, since it uses them directly.
        mFacebookManager = DataProviders.from(view).get(FacebookManager.class);
        mUserManager = DataProviders.from(view).get(UserManager.class);

        onLogin();
    }

    /**
     * Results that arrive before any login has started are dropped, because there is no login
     * handle yet.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mFacebookLogin != null) {
            mFacebookLogin.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onLogin() {
        if (getView() == null) {
            return;
        }
        // Prevents a second login from starting, for example when the view is attached again while
        // a login is still in progress.
        if (mLoggingIn) {
            return;
        }

        mLoggingIn = true;
        mFacebookLogin = mUserManager.login(getView(), mFacebookManager, new UserManager.LoginCallback() {
            @Override
            public void onError(Throwable e) {
                Analytics.getAnalytics().trackAccountLoginFailed("facebook", BriterioAnalytics.AccountLoginFailedLoginError.UNKNOWN_ERROR);

                mLoggingIn = false;
                mUserManager.notifyLoginStateChanged();
                if (getView() != null) {
                    getView().finish();
                }
            }

            @Override
            public void onBusy(boolean isBusy) {

            }

            @Override
            public void onFacebookLoginError(Throwable t) {
                // Unlike onError, this path records no analytics event.
                mLoggingIn = false;
                mUserManager.notifyLoginStateChanged();

                if (getView() != null) {
                    getView().finish();
                }
            }

            @Override
            public void onComplete() {
                Analytics.getAnalytics().trackAccountLoginSuccess("facebook");

                mLoggingIn = false;
                mUserManager.notifyLoginStateChanged();

                if (getView() != null) {
                    getView().finish();
                }
            }

        });
    }
}
