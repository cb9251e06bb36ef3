/*
 * Declares the Retrofit call that fetches one page of artists for a festival edition. The path is
 * filled from the two route identifiers, and paging and the child edition are sent as query
 * values.
 */
package com.briterio.performers.model.api;

import com.briterio.base.model.api.ApiResult;
import com.briterio.performers.model.database.entity.Artist;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ArtistService {



    /**
     * includehistory=true is fixed in the URL. perPage is always sent. Retrofit drops a query
     * parameter whose value is null, so a null page or childEdition leaves that parameter out.
     */
    @GET("events/{festivalRouteIdentifier}/editions/{editionRouteIdentifier}/artists?includehistory=true")
    public Call<ApiResult<Artist>> getArtists(
            @Path("festivalRouteIdentifier") String festivalRouteIdentifier,
            @Path("editionRouteIdentifier") String editionRouteIdentifier,
            @Query("child_edition") String childEdition,
            @Query("maxperpage") int perPage,
            @Query("p") Integer page);

}
