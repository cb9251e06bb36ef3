/*
 * Backs the Facebook settings toggle. On attach it looks up the user and Facebook managers,
 * registers a receiver for login broadcasts and pushes the current token validity to the view; on
 * detach it unregisters the receiver. A login request opens FacebookLoginActivity only when a
 * network is available and otherwise resets the toggle to the current state. A logout request
 * signs out of both managers.
 */
package com.briterio.facebookconnect.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.selrania.android.utils.network.ConnectivityUtils;

import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.presenter.Presenter;
import com.briterio.facebookconnect.model.manager.FacebookManager;
import com.briterio.facebookconnect.model.manager.UserManager;
import com.briterio.facebookconnect.view.settings.FacebookLoginActivity;
import com.briterio.facebookconnect.view.settings.FacebookToggleLayout;

public class FacebookSettingsPresenter extends Presenter<FacebookToggleLayout> {

    private UserManager mUserManager;
    private FacebookManager mFacebookManager;

    /**
     * Every login broadcast re-reads the token, so the toggle follows logins completed in
     * FacebookLoginActivity.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            notifyLoginState();
        }
    };

    @Override
    protected void onViewAttached(FacebookToggleLayout view) {
        super.onViewAttached(view);

        mUserManager = DataProviders.from(view.getContext()).get(UserManager.class);
        mFacebookManager = DataProviders.from(view.getContext()).get(FacebookManager.class);
        mUserManager.subscribeOnLogin(mReceiver);
        notifyLoginState();
    }

    @Override
    protected void onViewDetached() {
        // Unregistering here balances the subscribe in onViewAttached, so the receiver is not left
        // registered after detach.
        mUserManager.unsubscribeOnLogin(mReceiver);
        super.onViewDetached();
    }

    private void notifyLoginState() {
        if (getView() == null) {
            return;
        }

        // Shows logged in only while the access token itself is unexpired; a refresh token that is
        // still valid does not count on its own.
        getView().showLoginState(mUserManager.getToken().isValid());
    }


    public void requestLogin() {
        if (getView() == null) {
            return;
        }

        if (ConnectivityUtils.hasNetworkConnection(getView().getContext())) {
            Intent intent = new Intent(getView().getContext(), FacebookLoginActivity.class);
            getView().getContext().startActivity(intent);
        } else {
            // Re-sending the current state switches the toggle back, because the user turned it on
            // but no login was started.
            notifyLoginState();
        }
    }

    public void requestLogout() {
        if (getView() == null) {
            return;
        }

        mUserManager.logout(getView().getContext());
        mFacebookManager.logout(getView().getContext());
    }
}
