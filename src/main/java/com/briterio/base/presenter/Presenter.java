/*
 * Keeps one view at a time and tells subclasses when a view comes or goes.
 */
package com.briterio.base.presenter;

/**
 * Logic of a screen, working on whatever view is attached; attaching null detaches it.
 */
public abstract class Presenter<V>
{
	private V mView;

	public void attachView(V view)
	{
		// Runs even when the same view is attached again, and runs while getView still returns the
		// old view.
		if (mView != null)
			onViewDetached();

		mView = view;

		// Attaching null only detaches; onViewAttached is not called.
		if (view != null)
			onViewAttached(view);
	}

	public V getView()
	{
		return mView;
	}

	protected void onViewAttached(V view)
	{
	}

	protected void onViewDetached()
	{
	}
}
