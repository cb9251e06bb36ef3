/*
 * Shows one artist or one performance in a row. It has a title, stage, day, time info, an artist
 * image and an optional favorite button. onFinishInflate must run first: it looks up the child
 * views and uses the context's class name to decide whether the day and the favorite button can
 * show. bind fills the texts from the data and starts the image load if the view size is already
 * known. If bind runs before layout, onSizeChanged loads the image later. mArtist, mImageLoaded
 * and mWidthWithMargin link these two paths.
 */
package com.briterio.performers.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import co.selrania.android.application.util.ScreenUtils;
import co.selrania.android.collections.bindable.view.IBindableView;
import co.selrania.android.orm.type.ISO8601Date;

import com.briterio.base.CoreApp;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.view.CoreActivity;
import com.briterio.edition.model.database.entity.EditionDate;
import com.briterio.edition.model.provider.EditionDataProvider;
import com.briterio.performers.R;
import com.briterio.performers.model.database.entity.Artist;
import com.briterio.performers.model.database.entity.Performance;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ArtistView extends FrameLayout implements IBindableView<ArtistViewData>
{
	/**
	 * The artist whose image onSizeChanged loads when bind ran before the size was known. bind
	 * sets it to null when a performance has no artist.
	 */
	private Artist mArtist;
	
	/**
	 * The pattern is chosen once per view, from the app locale. A locale starting with "de" gives
	 * "EEE, d. MMM", and any other gives "EEE, d MMM", for example "Sat, 5 Aug".
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat(CoreApp.from(getContext()).getCurrentLocale().startsWith("de") ? "EEE, d. MMM" : "EEE, d MMM", Locale.getDefault());
	private SimpleDateFormat mDayOfWeekFormat = new SimpleDateFormat("EEE", Locale.getDefault());

	private BookmarkPerformanceButton btnFavorite;
	private ImageView imgArtist;
	private TextView txtTitle, txtStage, txtSeparator, txtDay, txtInfo;

	// Temp attributes
	private boolean mImageLoaded = false;
	/**
	 * -1 means no size has been measured yet. While it stays -1, bind builds no image URL.
	 */
	private int mWidthWithMargin = -1;
	private int mWidth = -1;
	private int mHeight = -1;

	// Customizable
	private boolean mViewHasDay = true;
	private boolean mViewHasFavorite = true;

	/**
	 * Constructors
	 */
	
	public ArtistView(Context context)
	{
		super(context);
		init(context, null);
	}
	
	public ArtistView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs)
	{
		this.setClickable(true);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		// The children exist only after inflation finishes, so the lookups cannot happen in the
		// constructor.
		injectViews();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Set size
		this.mWidth = getImageSize(w, h);

		// Calculate image size
		// Asks for 20dp wider than the view, for example 300px at density 2 requests 340px.
		mWidthWithMargin = (int) (mWidth + ScreenUtils.dp2px(getContext(), 20.0F));

		// This handles a bind that happened before layout. mImageLoaded stops later size changes
		// from requesting the image again, until the next bind resets it.
		if (mArtist != null && !mImageLoaded)
		{
			String url = null;
			if(mArtist.image != null){
				url = mArtist.image.getUrl(mWidthWithMargin);
			}

			// Load image
			if(url == null){
				Picasso.get().load(R.drawable.img_thumbs_artist_huge).into(imgArtist);
			}else{
				// Any earlier request for this ImageView is cancelled first, so its result cannot
				// replace the new image.
				Picasso.get().cancelRequest(imgArtist);
				Picasso.get().load(url).placeholder( R.drawable.img_thumbs_artist_huge).error( R.drawable.img_thumbs_artist_huge).into(imgArtist);
			}

			mImageLoaded = true;
		}
	}
	
	public ImageView getArtistImageView()
	{
		return this.imgArtist;
	}

	/**
	 * Inject all with ButterKnife
	 */
	private void injectViews()
	{
		this.btnFavorite    	= ButterKnife.findById(this, R.id.btn_favorite);
		if(this.btnFavorite != null){
			// Sets a transition name on the favorite button.
			this.btnFavorite.setTransitionName("favoritebutton");
		}
		this.imgArtist      	= ButterKnife.findById(this, R.id.img_artist);
		this.txtTitle       	= ButterKnife.findById(this, R.id.txt_title);
		this.txtStage       	= ButterKnife.findById(this, R.id.txt_stage);
		this.txtSeparator   	= ButterKnife.findById(this, R.id.txt_separator);
		this.txtDay      		= ButterKnife.findById(this, R.id.txt_day);
		this.txtInfo       		= ButterKnife.findById(this, R.id.txt_info);

		// Special case for dynamic view
		Context context = getContext();
		// A plain ContextWrapper is unwrapped one level so that the underlying context's class is
		// checked. An Activity is also a ContextWrapper, so it is excluded and checked as it is.
		if (context instanceof ContextWrapper && !(context instanceof Activity)) {
			context = ((ContextWrapper)context).getBaseContext();
		}

		String contextClass = context.getClass().getName();

		// The match is a substring test on the fully qualified class name, so any class whose name
		// contains "lineup" counts.
		if(contextClass.contains("lineup"))
		{
			// In lineup, the day is hidden and the title is single line
			mViewHasDay = false;

			if(txtDay != null)
				txtDay.setVisibility(GONE);
			if(this.txtTitle != null)
				this.txtTitle.setSingleLine(true);
		}

		// Inside a context whose class name contains "ArtistDetail", mViewHasFavorite stays false.
		// bind then keeps the button hidden even for performances.
		if(contextClass.contains("ArtistDetail")){
			mViewHasFavorite = false;

			if(this.btnFavorite != null)
				this.btnFavorite.setVisibility(GONE);
		}
	}
	
	/**
	 * Sets all content in the cell
	 */
	@Override
	public void bind(ArtistViewData data)
	{
		// Data to show
		Performance performance = null;
		EditionDate date = null;
		String title = null;
		String time = null;
		String stageName = null;
		String timeDay = null;
		String image = null;

		if (data instanceof ArtistViewArtistData)
		{
			mArtist = ((ArtistViewArtistData)data).getArtist();

			if(btnFavorite != null){
				// Artist-only data has no favorite button
				ViewGroup myParent = (ViewGroup) btnFavorite.getParent();
				// Removing the button and clearing the field lasts for the life of this view. Any
				// later bind, even with performance data, skips all favorite handling.
				myParent.removeView(btnFavorite);
				btnFavorite = null;
			}

			// A null artist returns early, leaving the texts and image from the previous bind in
			// place.
			if(mArtist == null){
				return;
			}
		}
		else if (data instanceof ArtistViewPerformanceData)
		{
			// getPerformance must return non-null, because its fields are read right away.
			performance = ((ArtistViewPerformanceData)data).getPerformance();
			// A performance without an artist is shown without an artist image.
			mArtist = performance.artist != null ? performance.artist.get() : null;
		}
		else
		{
			// View not handled
			return;
		}

		// Cleared so that onSizeChanged may load this item's image if bind cannot.
		mImageLoaded = false;
		// Get date to display for artist and performance
		if (data instanceof ArtistViewArtistData || data instanceof ArtistViewPerformanceData)
		{
			if(performance != null){
				date = DataProviders.from(getContext()).get(EditionDataProvider.class).findEditionDate(performance.date_id);
			}

			if(performance != null && !TextUtils.isEmpty(performance.name))
			{
				title = performance.name.trim();
			}
			else
			{
				// The trimmed performance name wins. Otherwise the trimmed artist name is used, ""
				// if the artist has no name, and null if there is no artist.
				title = mArtist != null ? (mArtist.name != null ? mArtist.name.trim() : "") : null;
			}

			if (performance != null)
			{
				// Get stage name
				if (performance.stage != null && performance.stage.get() != null)
				{
					stageName = performance.stage.get().name;
				}

				// Timing text is built only when start and end differ and the edition date is
				// known, because that date supplies the time zone.
				if (!TextUtils.equals(performance.start_time, performance.end_time) && (date != null))
				{
					time = performance.getFormattedTimingInfo(getContext(), date.time_zone);
				}
				// Get date name
				if (date != null && performance.start_time != null)
				{
					try {
						Calendar c = ISO8601Date.ISO8601.toCalendar(performance.start_time);
						mDayOfWeekFormat.format(c.getTime());
						// The day label is parsed from the ISO 8601 start time. A parse failure
						// falls back to the edition date's name.
						timeDay = mDateFormat.format(c.getTime());
					} catch (ParseException e) {
						e.printStackTrace();

						// Fallback time
						timeDay = date.name;
					}
				}
			}

			// Get artist image
			image = null;

			// The URL is built only once the measured width plus margin is known. Otherwise
			// onSizeChanged builds it later.
			if (mWidthWithMargin != -1 && mArtist != null && mArtist.image != null)
			{
				image = mArtist.image.getUrl(mWidthWithMargin);
			}

            // The favorite button can only show inside a CoreActivity whose R.id.content container
            // holds a fragment. Every other case hides it.
            if (getContext() instanceof CoreActivity) {
				// Show favorite button
				final CoreActivity activity = (CoreActivity)getContext();
				final Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content);
				if (fragment != null)
				{
					// Context
					String fragmentName = fragment.getClass().getName();
					if(btnFavorite != null){
						if(performance != null) {

							// Tracking info is set to the performance name when the fragment's
							// class name contains "lineup", "ProfileFragment" or "calendar". For
							// other fragments it is left as it was.
							if (fragmentName.contains("lineup")) {
								btnFavorite.setTrackingInfo(performance.name);
							}

							if (fragmentName.contains("ProfileFragment")) {
								btnFavorite.setTrackingInfo(performance.name);
							}

							if(fragmentName.contains("calendar")) {
								btnFavorite.setTrackingInfo(performance.name);
							}

							if(mViewHasFavorite) {
								btnFavorite.setVisibility(View.VISIBLE);
								btnFavorite.bind(performance);
							}
							else {
								btnFavorite.setVisibility(GONE);
							}
						}else{
							// No performance, no favorite
							btnFavorite.setVisibility(GONE);

						}
					}
				}else{
					if(btnFavorite != null)
						btnFavorite.setVisibility(GONE);

				}

			}else{
				if(btnFavorite != null)
					btnFavorite.setVisibility(View.GONE);
			}
		}

		// Update UI
		// Texts
		txtTitle.setText(title);

		if(txtStage != null)
		{
			if (!TextUtils.isEmpty(stageName))
			{
				// With a stage name, the stage text is shown on a single line. With a null or
				// empty name, the stage text is hidden.
				txtStage.setSingleLine(true);
				txtStage.setText(stageName);
				txtStage.setVisibility(VISIBLE);
			}
			else
			{
				// Otherwise then gone
				txtStage.setVisibility(GONE);
			}
		}

		// Day
		if(txtDay != null)
		{
			// The day shows only if it is non-empty and the context allows it. Lineup contexts
			// clear mViewHasDay.
			if (!TextUtils.isEmpty(timeDay) && mViewHasDay)
			{
				txtDay.setVisibility(VISIBLE);
				txtDay.setText(timeDay);
			}
			else
			{
				txtDay.setVisibility(GONE);
			}
		}
		// Separator
		if(txtSeparator != null)
		{
			// The separator needs a stage and something after it. For example, with stage "Main",
			// an empty time and a shown day "Sat, 5 Aug", it is visible. With no stage, it is
			// hidden.
			txtSeparator.setVisibility((!TextUtils.isEmpty(stageName) && (!TextUtils.isEmpty(time) || (!TextUtils.isEmpty(timeDay) && mViewHasDay))) ? VISIBLE : GONE);
		}

		String detailInfo = "";
		if(txtInfo != null)
		{
			// When the layout has no separate day, separator or stage views, everything is packed
			// into txtInfo. For example, this gives "Main" plus the separator string plus "Sat, 5
			// Aug " plus the time and a trailing space. Without a time, txtInfo is hidden even if
			// a stage or day exists.
			if (!TextUtils.isEmpty(time))
			{
				// No separate day, separator or stage views
				if (txtDay == null && txtSeparator == null && txtStage == null)
				{
					// Stage
					if (!TextUtils.isEmpty(stageName))
					{
						detailInfo += stageName;
					}

					// Separator
					if (!TextUtils.isEmpty(stageName))
					{
						detailInfo += getContext().getString(R.string.general_separator_stage_time);
					}

					// Day
					if (!TextUtils.isEmpty(timeDay) && mViewHasDay)
					{
						detailInfo += timeDay + " ";
					}

					// Time
					detailInfo += time + " ";
				}
				else
				{
					// Separate views already show the stage and day, so txtInfo holds only the
					// time.
					detailInfo = time;
				}

				txtInfo.setText(detailInfo);
				txtInfo.setVisibility(VISIBLE);
			}
			else
			{
				// Otherwise then gone
				txtInfo.setVisibility(GONE);
			}
		}

		// Image
		if (mWidth != -1 && image != null)
		{
			// A non-null image implies the size is known, since mWidth and mWidthWithMargin are
			// set together. Otherwise the default drawable is shown until onSizeChanged loads the
			// real image.
			Picasso.get().load(image).placeholder( R.drawable.img_thumbs_artist_huge).error( R.drawable.img_thumbs_artist_huge).into(imgArtist);

			// Set load flag to true so that we've loaded the image
			mImageLoaded = true;
		}
		else
		{
			// Set default image
			Picasso.get().load(R.drawable.img_thumbs_artist_huge).into(imgArtist);
		}
	}

	public BookmarkPerformanceButton getFavoriteBtn()
	{
		return btnFavorite;
	}

	public TextView getTxtTitle() {
		return txtTitle;
	}

	/**
	 * A subclass can override this to size the image from the new dimensions. By default the image
	 * width equals the view width, and the height is ignored.
	 */
	protected int getImageSize(int newW, int newH)
	{
		return newW;
	}
}
