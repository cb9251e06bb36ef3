/*
 * Declares the Retrofit call that fetches one page of stages for a festival edition, addressed the
 * same way as the artist request.
 */
package com.briterio.performers.model.api;

import com.briterio.base.model.api.ApiResult;
import com.briterio.performers.model.database.entity.Stage;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface StageService {

    /**
     * A null page or childEdition is left out of the query string, while perPage, as a primitive,
     * is always sent.
     */
    @GET("events/{festivalRouteIdentifier}/editions/{editionRouteIdentifier}/stages?includehistory=true")
    public Call<ApiResult<Stage>> getStages(
            @Path("festivalRouteIdentifier") String festivalRouteIdentifier,
            @Path("editionRouteIdentifier") String editionRouteIdentifier,
            @Query("child_edition") String childEdition,
            @Query("maxperpage") int perPage,
            @Query("p") Integer page);

}
