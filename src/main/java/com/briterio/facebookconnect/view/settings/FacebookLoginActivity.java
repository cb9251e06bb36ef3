/*
 * Hosts the Facebook login and forwards every lifecycle event the login needs to one presenter.
 */
package com.briterio.facebookconnect.view.settings;

import android.content.Intent;
import android.os.Bundle;

import com.briterio.base.view.CoreActivity;
import com.briterio.facebookconnect.presenter.FacebookLoginPresenter;

/**
 * The Facebook login, started from the settings toggle and the intake: the presenter starts the
 * login when attached and closes this screen when it ends; the SDK's result comes back here.
 */
public class FacebookLoginActivity extends CoreActivity {

    /**
     * The presenter is created with the activity and lives exactly as long as it.
     */
    private final FacebookLoginPresenter mPresenter = new FacebookLoginPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attached after super.onCreate so the activity is fully set up before the presenter
        // starts working with it.
        mPresenter.attachView(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on, whatever the request code, so the presenter decides which
        // result belongs to the login.
        mPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Detached before super.onDestroy so the presenter drops its reference to the finished
        // activity.
        mPresenter.attachView(null);
        super.onDestroy();
    }
}
