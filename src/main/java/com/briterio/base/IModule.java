/*
 * Lets each module plug lifecycle hooks, screens, intake steps, settings items, private
 * preferences and keyed data exchange into the app. The defaults do nothing or return null or
 * empty lists, so callers must treat a null screen or a null data value as not offered.
 */
package com.briterio.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.briterio.base.view.CoreFragment;
import com.briterio.intake.IntakeStep;
import com.briterio.settings.SettingsItem;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The entry point of a module, found by CoreApp.getModuleFeature as "<module>.Module". Every member
 * has a default, so a module overrides only what it offers.
 */
public interface IModule
{
	default void onCreate(Context context)
	{
	}

	default void onCreateWithUi(Context context)
	{
	}

	default void onAppEnterForeground(Context context)
	{
	}

	default void onAppLeaveForeground(Context context)
	{
	}

	/**
	 * The screen of this module for the uri, or null when the module does not show it.
	 */
	default CoreFragment open(Context context, Uri uri, Bundle options)
	{
		return null;
	}

	default List<IntakeStep> getIntakeSteps(Context context)
	{
		return Collections.emptyList();
	}

	default List<SettingsItem> getSettingItems(Context context)
	{
		return Collections.emptyList();
	}

	/**
	 * Preferences of this module alone, so modules may use the same keys.
	 */
	default SharedPreferences getModuleSharedPrefs(Context context)
	{
		// The file is named after the implementing class, so each module class gets its own
		// preferences; renaming or moving that class starts with an empty file.
		return context.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
	}

	default <T> T getData(Context context, String key)
	{
		// Null fits any T, so this default suits every caller, and callers must expect null.
		return null;
	}

	default void handleData(Context context, String key, Map<String, ?> data)
	{
	}
}
