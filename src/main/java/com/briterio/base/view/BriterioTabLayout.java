/*
 * TabLayout that reads inactive and active colors, text size, typeface and all-caps from the tab
 * strip styles once at construction, and forces scrollable mode and left-to-right layout. Every
 * tab added through any addTab overload has its text view restyled after the base class creates
 * it. setupWithViewPager rebuilds the pager's tabs through addTab so that they get the same
 * styling.
 */
package com.briterio.base.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.selrania.android.application.util.ScreenUtils;
import co.selrania.android.application.util.TypefaceUtils;

import com.briterio.base.R;
import com.briterio.base.util.StyleUtil;
import com.google.android.material.tabs.TabLayout;

public class BriterioTabLayout extends TabLayout
{
	private int mActiveColor;
	private int mInactiveColor;
	private float mTextSize;
	private Typeface mTypeface;

	private boolean mItalic = false;
	private boolean mBold = false;
	private boolean mAllCaps = false;

	public BriterioTabLayout(Context context)
	{
		super(context);

		init();
	}

	public BriterioTabLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		init();
	}

	public BriterioTabLayout(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		init();
	}

	private void init()
	{
		setTabMode(TabLayout.MODE_SCROLLABLE);
		setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

		mInactiveColor = StyleUtil.getColorFromStyle(getContext(), R.style.tabstrip_item, android.R.attr.textColor, -1);

		mActiveColor = StyleUtil.getColorFromStyle(getContext(), R.style.tabstrip_item_selected, android.R.attr.textColor, -1);
		// The active text color doubles as the selected-tab underline color.
		setSelectedTabIndicatorColor(mActiveColor);

		// This size is applied only when greater than zero, so a missing attribute that yields the
		// -1 default leaves the platform text size in place.
		mTextSize = StyleUtil.getDimenFromStyle(getContext(), R.style.tabstrip_item, android.R.attr.textSize, -1);

		setTabTextColors(mInactiveColor, mActiveColor);

		String fontName = StyleUtil.getStringFromStyle(getContext(), R.style.tabstrip_item, R.attr.typeface);

		if (TextUtils.isEmpty(fontName))
		{
			mTypeface = null;
		}
		else
		{
			// The font name is matched for "bold" first, so a name containing both words only sets
			// mBold.
			if (fontName.contains("bold"))
			{
				mBold = true;
			}
			else if (fontName.contains("italic"))
			{
				mItalic = true;
			}

			mTypeface = TypefaceUtils.load(getContext(), fontName);
		}

		mAllCaps = StyleUtil.getBoolFromStyle(getContext(), R.style.tabstrip_item, android.R.attr.textAllCaps, false);

		// set underline 4dp size
		int indicatorSize = (int) ScreenUtils.dp2px(getContext(), 4);
		setSelectedTabIndicatorHeight(indicatorSize);
	}

	public void addTab(Tab tab)
	{
		super.addTab(tab);

		applyFont(tab);
	}

	public void addTab(Tab tab, boolean setSelected)
	{
		super.addTab(tab, setSelected);

		applyFont(tab);
	}

	public void addTab(Tab tab, int position, boolean setSelected)
	{
		super.addTab(tab, position, setSelected);

		applyFont(tab);
	}

	public void addTab(Tab tab, int position)
	{
		super.addTab(tab, position);

		applyFont(tab);
	}

	private void applyFont(Tab tab)
	{
		// Relies on the first child of the TabLayout being the strip that holds the tab views in
		// position order, so tab.getPosition() indexes its view.
		ViewGroup slidingTabStrip = (ViewGroup) getChildAt(0);

		ViewGroup tabView = (ViewGroup) slidingTabStrip.getChildAt(tab.getPosition());

		int tabViewChildCount = tabView.getChildCount();
		for (int j = 0; j < tabViewChildCount; j++)
		{
			View tabViewChild = tabView.getChildAt(j);

			if (tabViewChild instanceof AppCompatTextView)
			{
				AppCompatTextView textView = (AppCompatTextView) tabViewChild;
				textView.setAllCaps(mAllCaps);
				// Two fixed lines with no ellipsis let long titles wrap instead of being cut off;
				// the 48dp height set below makes room for both lines.
				textView.setLines(2);
				textView.setEllipsize(null);
				textView.setGravity(Gravity.CENTER);
				textView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);

				ViewGroup.LayoutParams layoutParams = tabViewChild.getLayoutParams();
				layoutParams.height = (int) ScreenUtils.dp2px(getContext(), 48);

				// The style-derived typeface is applied with NORMAL style, so the bold or italic
				// look comes from the loaded font itself.
				if (mTypeface != null)
					textView.setTypeface(mTypeface, Typeface.NORMAL);

				if (mTextSize > 0)
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			}
		}
	}

	@Override
	public void setupWithViewPager(ViewPager viewPager)
	{
		// setup the tabs
		super.setupWithViewPager(viewPager);

		// remove all tabs
		removeAllTabs();

		ViewGroup slidingTabStrip = (ViewGroup) getChildAt(0);

		// cycle through all tabs
		PagerAdapter adapter = viewPager.getAdapter();
		for (int i = 0, count = adapter.getCount(); i < count; i++)
		{
			// Each page title must be non-null, because toString is called on it directly.
			addTab(newTab().setText(adapter.getPageTitle(i).toString()));

			ViewGroup tabChild = (ViewGroup) slidingTabStrip.getChildAt(i);
			// Child index 1 of each tab view is cast to the text view without a check.
			AppCompatTextView textView = (AppCompatTextView) tabChild.getChildAt(1);
			textView.setAllCaps(mAllCaps);

			if (mTypeface != null)
			{
				textView.setTypeface(mTypeface, Typeface.NORMAL);
			}

			if (mTextSize > 0)
			{
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			}
		}
	}
}
