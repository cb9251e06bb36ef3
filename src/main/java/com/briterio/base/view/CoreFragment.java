/*
 * Every screen fragment extends this class. The back button is applied in onViewCreated, and again
 * whenever setShowBackButton is called while a view exists, so the order of the two calls does not
 * matter. The search item starts the search activity by class name and passes this screen's search
 * context as an extra.
 */
package com.briterio.base.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.briterio.base.R;
import com.briterio.base.tabs.MainActivity;

/**
 * Base of the app's screens. Shows a back button in the layout's toolbar when asked (argument
 * "CoreFragment.ShowBackButton" or setShowBackButton), and opens the search for the screen's search
 * context from the toolbar's search item.
 */
public class CoreFragment extends Fragment implements Toolbar.OnMenuItemClickListener
{
	public static final String ARG_SHOW_BACK_BUTTON = "CoreFragment.ShowBackButton";

	private static final String SEARCH_ACTIVITY = "com.briterio.search.view.SearchActivity";
	public static final String EXTRA_SEARCH_CONTEXT = "SearchActivity.Context";

	/**
	 * Null means the value was never set, so the argument decides; a value set here wins over the
	 * argument.
	 */
	private Boolean mShowBackButton;
	/**
	 * Stays null until setSearchContext is called and is then sent exactly as given.
	 */
	private String mSearchContext;

	public CoreFragment()
	{
		super();
	}

	public CoreFragment(@LayoutRes int layoutId)
	{
		super(layoutId);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		updateBackButton();
	}

	public void setShowBackButton(boolean show)
	{
		mShowBackButton = show;

		// Before the view exists the value is only stored, and onViewCreated applies it later.
		if (getView() != null)
			updateBackButton();
	}

	private void updateBackButton()
	{
		Toolbar toolbar = getView() != null ? getView().findViewById(R.id.toolbar) : null;
		// Screens without a toolbar are left alone.
		if (toolbar == null)
			return;

		// Example: an argument of true followed by setShowBackButton(false) shows no icon, and
		// with no arguments and no call there is no icon either.
		boolean show = mShowBackButton != null ? mShowBackButton
				: getArguments() != null && getArguments().getBoolean(ARG_SHOW_BACK_BUTTON, false);

		if (show)
		{
			toolbar.setNavigationIcon(R.drawable.ico_back_bidirection);
			toolbar.setNavigationOnClickListener(v -> {
				FragmentActivity activity = getActivity();
				// The activity may already be gone when a late click arrives, so null is checked
				// first.
				if (activity != null)
					activity.getOnBackPressedDispatcher().onBackPressed();
			});
		}
		else
		{
			// A null icon removes the navigation button.
			toolbar.setNavigationIcon(null);
		}
	}

	/**
	 * The kind of content the search of this screen looks for: "artist", "stage", "album",
	 * "playlist" or "poi".
	 */
	public void setSearchContext(String type)
	{
		mSearchContext = type;
	}

	public String getSearchContext()
	{
		return mSearchContext;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item)
	{
		// Handles only the search item and only while the fragment is attached; returning false
		// lets other handlers take other items.
		if (item.getItemId() == R.id.btn_search && getContext() != null)
		{
			// The class is named by a string, so this fragment needs no compile-time reference to
			// the search screen.
			Intent intent = new Intent().setClassName(getContext(), SEARCH_ACTIVITY);
			intent.putExtra(EXTRA_SEARCH_CONTEXT, mSearchContext);
			startActivity(intent);
			return true;
		}

		return false;
	}

	@Nullable
	public MainActivity getMainActivity()
	{
		// Null when a different activity hosts the fragment, or when it is not attached.
		return getActivity() instanceof MainActivity ? (MainActivity) getActivity() : null;
	}
}
