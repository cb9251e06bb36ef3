package com.briterio.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * Opens the uris of a module that are not fragments, found as "<module>.NavigationManager".
 */
public interface INavigationManager
{
	/**
	 * Returns true when the uri was handled.
	 */
	boolean handle(Context context, Uri uri, Bundle options, View... transitionViews);

	/**
	 * The intent that opens the uri, or null when this module does not open it.
	 */
	Intent getIntent(Context context, Uri uri, Bundle options);
}
