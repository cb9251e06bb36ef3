/*
 * Settings row with a switch that shows and changes the Facebook login state. While on screen it
 * attaches itself to one presenter shared by all instances, and on inflate it tints the switch.
 * User taps become login or logout requests. The presenter writes back through showLoginState,
 * which mutes the listener so that programmatic changes do not trigger new requests. Without a
 * network connection, a tap is undone and a snackbar is shown.
 */
package com.briterio.facebookconnect.view.settings;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import co.selrania.android.utils.network.ConnectivityUtils;

import com.briterio.base.util.StyleUtil;
import com.briterio.base.view.BriterioSnackbar;
import com.briterio.facebookconnect.R;
import com.briterio.facebookconnect.presenter.FacebookSettingsPresenter;

public class FacebookToggleLayout extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

    /**
     * Static, so every instance shares one presenter, and it updates whichever layout attached
     * last.
     */
    private static FacebookSettingsPresenter mPresenter = new FacebookSettingsPresenter();

    SwitchCompat btnFacebook;

    public FacebookToggleLayout(Context context) {
        super(context);
        init(context, null);
    }

    public FacebookToggleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        mPresenter.attachView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        mPresenter.attachView(null);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // btnToggle and txtTitle must exist among the inflated children, otherwise these lookups
        // and the calls that follow fail.
        btnFacebook = (SwitchCompat) findViewById(R.id.btnToggle);
        btnFacebook.setOnCheckedChangeListener(this);

        findViewById(R.id.txtTitle).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Tapping the title toggles the switch, which fires onCheckedChanged just like
                // tapping the switch itself.
                btnFacebook.toggle();
            }
        });

        int readColor = StyleUtil.getColorFromStyle(getContext(), R.style.settings_switch_off_tint, android.R.attr.background, getResources().getColor(R.color.main_brand_color));
        int on = StyleUtil.getColorFromStyle(getContext(), R.style.settings_switch_tint, android.R.attr.background, getResources().getColor(R.color.main_brand_color));
        int button = StyleUtil.getColorFromStyle(getContext(), R.style.settings_switch_button, android.R.attr.background, getResources().getColor(R.color.main_brand_color));
        // The minus sign marks the unchecked state. Rows pair with the color arrays by index, so
        // off uses the first color and on uses the second.
        int[][] states = new int[][] {
            new int[] {-android.R.attr.state_checked  },
            new int[] {android.R.attr.state_checked   },
        };

        // The thumb keeps the same color in both states; only the track color changes.
        int[] thumbColors = new int[] {
            button, button
        };
        int[] trackColors = new int[] {
                readColor, on
        };

        btnFacebook.setThumbTintList(new ColorStateList(states, thumbColors));
        btnFacebook.setTrackTintList(new ColorStateList(states, trackColors));

    }

    public void showLoginState(boolean loggedIn) {
        // Removing the listener first stops setChecked from calling onCheckedChanged and sending a
        // fresh login or logout request.
        btnFacebook.setOnCheckedChangeListener(null);
        btnFacebook.setChecked(loggedIn);
        btnFacebook.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!ConnectivityUtils.hasNetworkConnection(buttonView.getContext())) {
            // When offline, the switch returns to its previous state and the user is shown the
            // connection message.
            buttonView.setChecked(!isChecked);
            BriterioSnackbar.showInternetSnackBar(buttonView);
        } else {

            // When online, checking the switch starts a login and unchecking it logs out.
            if (isChecked) {
                mPresenter.requestLogin();
            } else {
                mPresenter.requestLogout();
            }
        }

    }
}
