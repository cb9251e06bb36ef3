/*
 * Keeps the context from onCreate and at most one DataListener. Subclasses supply tracks, a data
 * id and a stream service name, and call notifyDataChanged when these change.
 */
package com.briterio.musicplayer.player.presenters;

import android.content.Context;

import com.briterio.base.model.model.MusicTrack;

/**
 * A source of the player service's queue, for the dataId it names: the service asks it for the
 * tracks and is told when they change.
 */
public abstract class BaseMusicPlayerServicePresenter
{
	/**
	 * The service that plays this presenter's data.
	 */
	public interface DataListener
	{
		void onDataChanged(BaseMusicPlayerServicePresenter presenter);
	}

	private Context mContext;
	private DataListener mListener;

	public void onCreate(Context context)
	{
		mContext = context;
	}

	public void onStop()
	{
		// After this, notifyDataChanged does nothing until setDataListener is called again.
		mListener = null;
	}

	public Context getContext()
	{
		// Null until onCreate has run.
		return mContext;
	}

	public void setDataListener(DataListener listener)
	{
		mListener = listener;
	}

	public abstract MusicTrack[] getData();

	public abstract String getDataId();

	public abstract String getStreamService();

	public void notifyDataChanged()
	{
		if (mListener != null) { mListener.onDataChanged(this); }
	}
}
