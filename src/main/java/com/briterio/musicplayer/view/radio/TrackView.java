/*
 * Row view for one track that shows cover art, artist and title, and recolours both texts when
 * selected. onFinishInflate finds the child views and records their inflated text colours, which
 * setSelected restores on deselection. setData and bind load the image and texts and reset the
 * selection.
 */
package com.briterio.musicplayer.view.radio;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.selrania.android.collections.bindable.view.IBindableView;

import com.briterio.base.model.model.MusicTrack;
import com.briterio.base.util.StyleUtil;
import com.briterio.musicplayer.R;
import com.squareup.picasso.Picasso;

public class TrackView extends FrameLayout implements IBindableView<MusicTrack>
{
    public TrackView(Context context)
    {
        super(context);
        init(context, null);
    }

    public TrackView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * The child views come only from XML inflation. If the view is built in code, these fields
     * stay null and setData or setSelected would fail.
     */
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        imgTrack = ButterKnife.findById(this, R.id.img_track);
        txtArtist = ButterKnife.findById(this, R.id.txt_artist);
        txtTrack = ButterKnife.findById(this, R.id.txt_track);
        // These default colours are what a deselected row returns to.
        mTitleColor = txtTrack.getTextColors().getDefaultColor();
        mArtistColor = txtArtist.getTextColors().getDefaultColor();
    }

    /// IBindableView

    @Override
    public void bind(MusicTrack data)
    {
        setData(data);
    }

    /// Public

    public void setData(MusicTrack data)
    {
        // Null data leaves the previous content in place.
        if (data == null) { return; }
        setSelected(false);
        // A track with no image URL shows the bundled artist drawable; otherwise that same
        // drawable stands in while loading and after a failed load.
        if (data.image_url == null)
        {
            Picasso.get().load(R.drawable.img_thumbs_artist_big).into(imgTrack);
        }
        else
        {
            Picasso.get().load(data.image_url)
                    .placeholder(R.drawable.img_thumbs_artist_big)
                    .error(R.drawable.img_thumbs_artist_big)
                    .into(imgTrack);
        }
        txtArtist.setText(data.artist_name);
        txtTrack.setText(data.title);
    }

    /**
     * Overrides View.setSelected without calling super, so only the text colours change.
     */
    @Override
    public void setSelected(boolean selected)
    {
        mSelected = selected;
        if (mSelected)
        {
            // Reads textColor from the radio_listitem_track_selected style and passes
            // main_brand_color as the default value.
            int color = StyleUtil.getColorFromStyle
                (
                    getContext(),
                    R.style.radio_listitem_track_selected,
                    android.R.attr.textColor,
                    getContext().getResources().getColor(R.color.main_brand_color)
                );

            txtArtist.setTextColor(color);
            txtTrack.setTextColor(color);
        }
        else
        {
            txtArtist.setTextColor(mArtistColor);
            txtTrack.setTextColor(mTitleColor);
        }
    }

    /// Helpers

    private void init(Context context, AttributeSet attrs)
    {
    }

    /// Members

    ImageView imgTrack;
    TextView txtTrack;
    TextView txtArtist;

    private int mTitleColor, mArtistColor;
    private boolean mSelected = false;
}
