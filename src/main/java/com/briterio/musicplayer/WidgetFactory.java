/*
 * Builds a widget view for the name passed to build. Two names are created locally, a
 * TracklistPlayButton and an inflated mini player, and four others are forwarded to
 * CoreApp.getWidget with the module from getImplementedModule. Whether the result is added to root
 * differs per branch, and unknown names yield null.
 */
package com.briterio.musicplayer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.briterio.base.CoreApp;
import com.briterio.musicplayer.view.TracklistPlayButton;

public class WidgetFactory implements com.briterio.base.WidgetFactory
{
	@Override
	public void init(Context context) {

	}
	@Override
	public View build(Context context, String name, @Nullable ViewGroup root, @Nullable Bundle params) {
		if ("artistwidget".equals(name)) {
			TracklistPlayButton trackListPlayButton = new TracklistPlayButton(context);
			if (root != null) root.addView(trackListPlayButton);
			return trackListPlayButton;
		} else if ("musicmoredialog".equals(name)) {
			// A null params bundle returns null without asking CoreApp for the dialog.
			if (params == null) {
				return null;
			}
			View view = CoreApp.from(context).getWidget(
					context,
					getImplementedModule(context),
					"musicmoredialog",
					root,
					params
			);

			return view;
		} else if ("musicpopup".equals(name)) {
			// The view CoreApp returns is dropped and null is returned for this name.
			CoreApp.from(context).getWidget(
					context,
					getImplementedModule(context),
					"musicpopup",
					root,
					null
			);
			return null;
		} else if ("featuretoggle".equals(name)) {
			View view = CoreApp.from(context).getWidget(
					context,
					getImplementedModule(context),
					"featuretoggle",
					root,
					params
			);
			// Unlike musicmoredialog and artistrecommendationwidget, this branch adds the returned
			// view to root itself.
			if (root != null) root.addView(view);
			return view;
		} else if ("artistrecommendationwidget".equals(name)) {
			return CoreApp.from(context).getWidget(
					context,
					getImplementedModule(context),
					"artistrecommendationwidget",
					root,
					params
			);
		} else if("miniplayer".equals(name)) {
			// attachToRoot false returns the inflated view, not root, using root only for layout
			// parameters.
			View miniPlayer = LayoutInflater.from(context).inflate(R.layout.player_miniplayer_view, root, false);
			if (root != null) root.addView(miniPlayer);
			return miniPlayer;
		}

		return null;
	}

	public static String getImplementedModule(Context context) {
		// Stays empty unless CoreApp reports the one checked module as present.
		String moduleName = "";

		if (CoreApp.from(context).hasModule("com.briterio.spotify")) {
			moduleName = "com.briterio.spotify";
		}

		return moduleName;
	}
}
