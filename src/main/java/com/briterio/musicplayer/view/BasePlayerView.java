package com.briterio.musicplayer.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.briterio.base.model.model.MusicTrack;
import com.briterio.musicplayer.player.service.MusicPlayerCommands;
import com.briterio.musicplayer.player.service.MusicPlayerEvents;
import com.briterio.musicplayer.player.service.PlayerState;

import java.util.Locale;

/**
 * Base of a streaming service's player view: it adds the service's layout and follows the
 * player's current track.
 */
public abstract class BasePlayerView extends FrameLayout implements View.OnClickListener
{
	protected MusicTrack mCurrentTrack;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			PlayerState state = MusicPlayerEvents.getPlayerState(intent);
			if (state != null && state.getTrack() != null)
			{
				mCurrentTrack = state.getTrack();
				applyStylesForStreamingService(mCurrentTrack.streaming_service);
			}
		}
	};

	public BasePlayerView(Context context)
	{
		super(context);
	}

	public BasePlayerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	protected abstract View getPlayerLayout();

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		addView(getPlayerLayout());
	}

	protected void applyStylesForStreamingService(String streamingService)
	{
	}

	@Override
	public void onClick(View v)
	{
	}

	protected String getAnalyticsCategory()
	{
		return "player";
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		MusicPlayerEvents.subscribe(getContext(), mReceiver);
		MusicPlayerCommands.broadcastState(getContext());
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		MusicPlayerEvents.unsubscribe(getContext(), mReceiver);
	}

	/**
	 * Milliseconds as minutes and seconds, e.g. 187000 as "3:07".
	 */
	public static String formatProgress(int millis)
	{
		int seconds = millis / 1000;
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}
}
