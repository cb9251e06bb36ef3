package com.briterio.base.model.api;

import android.content.Context;

import co.selrania.android.orm.type.ISO8601Date;

import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Fetches pages from 1 upward until there is no next link or a subclass cancels, then stores the
 * newest announced modification date for the type.
 */
public abstract class PagedCall<T>
{
	private String mCallName;
	/**
	 * Set only through announceModificationDate, which keeps the latest date seen.
	 */
	private String newModificationDate = null;
	private Calendar mModificationCal = null;

	public void start(Context context, Class<T> clazz, String callName)
	{
		mCallName = callName;

		// Get last stored modification date for this type
		String lastModifiedDate = Api.modified(context, clazz.getName());
		Calendar lastModifiedCal = null;

		if (lastModifiedDate != null)
		{
			try
			{
				// An unparsable stored date leaves lastModifiedCal null, so
				// isDateBeforeModifiedDate returns false for every object.
				lastModifiedCal = ISO8601Date.ISO8601.toCalendar(lastModifiedDate);
			}
			catch (Exception e)
			{
				// invalid date, don't update
			}
		}

		int currentPage = 1;
		boolean cancel = false;

		try
		{
			boolean hasNext;

			do
			{
				Call<ApiResult<T>> call = onCall(currentPage);
				Response<ApiResult<T>> response = call.execute();
				ApiResult<T> result = response.body();
				// A null body, for example on a non-2xx response, ends paging without an error.
				hasNext = false;

				if (result != null)
				{
					if (result.data != null)
					{
						// for each result
						for (T data : result.data)
						{
							cancel = onReceivedObject(data, lastModifiedCal);

							// Stops this page; the do-while condition then stops further pages
							// too.
							if (cancel)
								break;
						}
					}

					hasNext = result._links != null && result._links.next != null;
				}

				currentPage += 1;
			}
			while (hasNext && !cancel);

			// Saved only after every page succeeded; on an exception nothing is stored, so the
			// next run starts from the old date.
			if (newModificationDate != null)
			{
				Api.modified(context, clazz.getName(), newModificationDate);
			}

			onCompleted();
		}
		catch (Exception ex)
		{
			// currentPage is the page whose fetch or handling threw, since the increment has not
			// run yet.
			onFailure(currentPage, ex);
		}
	}

	/**
	 * Execute the API call
	 */
	protected abstract Call<ApiResult<T>> onCall(int page);

	/**
	 * Indicate that there is a new modification date
	 */
	protected void announceModificationDate(String dateString)
	{
		try
		{
			if (dateString == null)
				return;

			Calendar date = ISO8601Date.ISO8601.toCalendar(dateString);

			// Keeps the maximum: for example 10:00 then 09:00 keeps 10:00, and a later 11:00
			// replaces it.
			if (mModificationCal == null || date.after(mModificationCal))
			{
				mModificationCal = date;
				newModificationDate = dateString;
			}
		}
		catch (Exception e)
		{
			// invalid date, don't update
		}
	}

	/**
	 * Whether the given date lies before the last modification date
	 */
	protected boolean isDateBeforeModifiedDate(String dateStr, Calendar lastModifiedCal)
	{
		// Without a reference date, or with a missing or unparsable date, the object counts as not
		// older.
		if (lastModifiedCal == null)
			return false;

		if (dateStr == null)
			return false;

		try
		{
			Calendar dateCacl = ISO8601Date.ISO8601.toCalendar(dateStr);
			return dateCacl.before(lastModifiedCal);
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	/**
	 * Handle a received object
	 */
	protected abstract boolean onReceivedObject(T object, Calendar lastModifiedCal);

	/**
	 * Handle failed call
	 *
	 * @param page failed page
	 */
	protected void onFailure(int page, Exception ex)
	{
	}

	/**
	 * Handle complete call
	 */
	protected void onCompleted()
	{
	}
}
