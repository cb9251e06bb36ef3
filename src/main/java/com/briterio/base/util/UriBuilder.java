/*
 * Mutable builder that assembles a scheme, an authority plus path, query parameters kept in a
 * HashMap, and an optional fragment into an android Uri. The setters return this so calls can be
 * chained, and build can be called repeatedly.
 */
package com.briterio.base.util;

import android.net.Uri;
import android.text.TextUtils;

import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.logging.LoggingService;

import java.util.HashMap;
import java.util.Map;

public class UriBuilder
{
	public static final String TAG = "base_uriBuilder";
	private String mFragment;
	/**
	 * Stays null until setUri or setParam fills it; build skips the query part while it is null.
	 */
	Map<String, String> mParams;

	private String mScheme = "";
	private String mPath = "";

	public UriBuilder()
	{
	}

	public UriBuilder(Uri uri)
	{
		setUri(uri);
	}

	public UriBuilder(String scheme)
	{
		setScheme(scheme);
	}

	public UriBuilder(String scheme, String path)
	{
		setScheme(scheme);
		setPath(path);
	}

	public UriBuilder setScheme(String mScheme)
	{
		this.mScheme = mScheme;
		return this;
	}

	public UriBuilder setPath(String mPath)
	{
		this.mPath = mPath;
		return this;
	}

	public UriBuilder setUri(Uri uri)
	{
		// Only the authority, path and parameters are copied; the scheme and fragment of the given
		// uri are not, so setScheme is still needed before build.
		mPath = uri.getAuthority() + uri.getPath();
		mParams = UriUtils.getParameters(uri);
		return this;
	}

	public Uri build()
	{
		String path = getFullPath();
		String parameters = "";
		if (mParams != null)
		{
			int i = 0;
			// Keys and values are URL encoded and joined in HashMap order.
			for (Map.Entry<String, String> pair : mParams.entrySet())
			{
				// The first pair gets "?" and the rest "&", so {a=1, b=2} gives "?a=1&b=2" or
				// "?b=2&a=1" depending on map order.
				parameters += i++ == 0 ? "?" : "&";
				parameters += Uri.encode(pair.getKey()) + "=" + Uri.encode(pair.getValue());
			}
		}
		else
		{
			ServiceProvider.get(LoggingService.class).log(TAG, "Building a uri with null parameters ...");
		}

		String fragment = "";
		if (!TextUtils.isEmpty(mFragment))
		{
			fragment = "#" + mFragment;
		}

		return Uri.parse(mScheme + "://" + path + parameters + fragment);
	}

	private String getFullPath()
	{
		// Reparsing with the scheme splits mPath into authority and path, so "host/p" becomes
		// authority "host" and path "/p".
		Uri uri = Uri.parse(mScheme + "://" + mPath);
		return uri.getAuthority() + uri.getPath();
	}

	public UriBuilder setParam(String key, String value)
	{
		if (mParams == null)
		{
			mParams = new HashMap<>();
		}

		if (!mParams.containsKey(key))
		{
			ServiceProvider.get(LoggingService.class).log(TAG, "Can't set parameter ! Key : " + key + "not found");
		}

		if (mParams != null)
		{
			mParams.put(key, value);
			ServiceProvider.get(LoggingService.class).log(TAG, "Adding key : " + key);
		}

		return this;
	}

	public UriBuilder setFragment(String fragment)
	{
		mFragment = fragment;
		return this;
	}

	public UriBuilder removeParam(String key)
	{
		// Removing a key that is absent, or removing from a builder with no parameters, leaves the
		// builder unchanged.
		if (mParams != null && mParams.containsKey(key))
		{
			mParams.remove(key);
			ServiceProvider.get(LoggingService.class).log(TAG, "Removed key : " + key);
		}
		return this;
	}

	public static UriBuilder Builder(String scheme)
	{
		return new UriBuilder(scheme);
	}
}
