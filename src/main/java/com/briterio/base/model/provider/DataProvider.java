/*
 * Holds the context passed to onCreate so that subclasses can reach it through getContext.
 */
package com.briterio.base.model.provider;

import android.content.Context;

/**
 * Base of every data provider. DataProviders creates one instance per class with the no-argument
 * constructor and then calls onCreate with the application context.
 */
public abstract class DataProvider
{
	private Context mContext;

	protected void onCreate(Context context)
	{
		// getContext returns null until this has run.
		mContext = context;
	}

	public Context getContext()
	{
		return mContext;
	}
}
