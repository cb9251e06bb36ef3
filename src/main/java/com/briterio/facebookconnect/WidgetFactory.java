/*
 * Builds the two named widgets of the Facebook connect module, featuretoggle and
 * artistrecommendationwidget, and returns null for any other name. Each widget is inflated against
 * the parent for layout params without attaching it, then added to the parent only when one is
 * given. init does nothing.
 */
package com.briterio.facebookconnect;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briterio.facebookconnect.view.widget.FriendsWhoLikeThisLayout;

public class WidgetFactory implements com.briterio.base.WidgetFactory {

    @Override
    public void init(Context context) {

    }

    @Override
    public View build(Context context, String name, ViewGroup parent, Bundle args) {

        if ("featuretoggle".equals(name)) {
            LayoutInflater inflater = LayoutInflater.from(context);

            View widget = (View) inflater.inflate(R.layout.fbconnect_btn_featuretoggle, parent, false);
            if(parent!=null) parent.addView(widget);

            return widget;

        } else if ("artistrecommendationwidget".equals(name)) {
            LayoutInflater inflater = LayoutInflater.from(context);

            // The cast requires the root of this layout to be a FriendsWhoLikeThisLayout.
            FriendsWhoLikeThisLayout widget = (FriendsWhoLikeThisLayout) inflater.inflate(R.layout.fbconnect_widget_artist, parent, false);

            if (args != null) {
                // A bundle without an artistId key gives -1; with no bundle, setArtistId is not
                // called.
                widget.setArtistId(args.getString("artistId", "-1"));
            }

            if(parent!=null) parent.addView(widget);

            return widget;
        }

        return null;
    }
}
