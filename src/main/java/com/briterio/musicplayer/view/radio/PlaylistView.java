/*
 * Lists music tracks and reports taps on them. setData installs a new adapter over the given
 * array, and the adapter renders each row as an inflated TrackView, highlighting the row whose
 * track equals the selected one. A tap looks up the track at that row and passes it to the
 * registered listener if both exist.
 */
package com.briterio.musicplayer.view.radio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.briterio.base.model.model.MusicTrack;
import com.briterio.musicplayer.R;

public class PlaylistView extends ListView implements AdapterView.OnItemClickListener
{
    public PlaylistView(Context context)
    {
        super(context);
        init(context, null);
    }

    public PlaylistView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // getItem returns null for a position past the data, and sendTrackSelected drops a null.
        sendTrackSelected(mPlaylistViewAdapter.getItem(position));
    }

    /// Public

    public void setData(MusicTrack[] data)
    {
        // The new adapter starts with no selected track, so replacing it clears any highlight.
        mData = data;
        mPlaylistViewAdapter = new PlaylistViewAdapter(data);
        setAdapter(mPlaylistViewAdapter);
    }

    public void setSelectedTrack(MusicTrack track)
    {
        mPlaylistViewAdapter.setSelectedTrack(track);
        // invalidateViews redraws the visible rows so the highlight moves right away.
        invalidateViews();
    }

    public void clearSelection()
    {
        mPlaylistViewAdapter.setSelectedTrack(null);
    }

    public void setEventsListener(EventsListener listener) { mListener = listener; }

    public interface EventsListener
    {
        void onTrackSelected(MusicTrack track);

    }

    /// Helpers

    private void sendTrackSelected(MusicTrack track)
    {
        if (track == null) { return; }
        if (mListener != null) { mListener.onTrackSelected(track); }
    }

    /**
     * Installs an empty adapter so getItem and setSelectedTrack work before setData is called;
     * context and attrs are not used.
     */
    private void init(Context context, AttributeSet attrs)
    {
        mPlaylistViewAdapter = new PlaylistViewAdapter(null);
        setAdapter(mPlaylistViewAdapter);
        setOnItemClickListener(this);
    }

    /// Members

    private PlaylistViewAdapter     mPlaylistViewAdapter;
    private EventsListener          mListener;
    private MusicTrack[]            mData;

    /// Inner Class

    class PlaylistViewAdapter extends BaseAdapter
    {

        public PlaylistViewAdapter(MusicTrack[] data)
        {
            mData = data;
        }

        public void setSelectedTrack(MusicTrack track)
        {
            mSelectedTrack = track;
        }

        @Override
        public int getCount()
        {
            // A null array counts as an empty list.
            return mData == null ? 0 : mData.length;
        }

        @Override
        public MusicTrack getItem(int position)
        {
            // Returns null instead of throwing for any position at or past the end.
            return mData != null && mData.length > position ? mData[position] : null;
        }

        @Override
        public long getItemId(int i) { return i; }

        @Override
        public View getView(int i, View view, ViewGroup parent)
        {
            TrackView result;
            // A recycled row is reused as it is; the cast relies on radio_li_track inflating to a
            // TrackView.
            if (view != null) { result = (TrackView) view; }
            else { result = (TrackView) LayoutInflater.from(getContext()).inflate(R.layout.radio_li_track, parent, false); }
            result.setData(getItem(i));
            // setData clears the highlight first, and this line sets it again for the selected
            // track, so a recycled row never keeps an old highlight.
            result.setSelected(getItem(i) != null && getItem(i).equals(mSelectedTrack));
            return result;
        }

        private MusicTrack[] mData;
        private MusicTrack mSelectedTrack;
    }

}
