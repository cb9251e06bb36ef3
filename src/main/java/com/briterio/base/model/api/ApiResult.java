/*
 * Carries one page of a paged list, with next holding the following page's address.
 */
package com.briterio.base.model.api;

import java.util.List;

/**
 * One page of a list from the API: its items and the link to the next page, if any.
 */
public class ApiResult<T>
{
	public List<T> data;
	public Links _links;

	public static class Links
	{
		public String next;
	}
}
