/*
 * Declares the Retrofit call that fetches one page of sponsors for a festival edition, with
 * includehistory=true fixed in the URL. Retrofit leaves null query values out, so a null page or
 * sponsorEditionId sends no p or child_edition parameter.
 */
package com.briterio.sponsors.model.api;

import com.briterio.base.model.api.ApiResult;
import com.briterio.sponsors.model.entity.Sponsors;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface SponsorsService {
	@GET("events/{festivalRouteIdentifier}/editions/{editionRouteIdentifier}/sponsors?includehistory=true")
	Call<ApiResult<Sponsors>> getSponsorsData(
		@Path("festivalRouteIdentifier") String festivalRouteId,
		@Path("editionRouteIdentifier") String editionRouteId,
		@Query("child_edition") String sponsorEditionId,
		@Query(value = "maxperpage") int maxPerPage,
		@Query(value = "p") Integer page
	);
}
