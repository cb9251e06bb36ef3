/*
 * The two wrappers share a memberless marker interface, so one list can hold both artists and
 * performances, told apart by class.
 */
package com.briterio.performers.view

import com.briterio.performers.model.database.entity.Artist
import com.briterio.performers.model.database.entity.Performance

/** What an [ArtistView] shows: an artist alone, or one of its performances. */
interface ArtistViewData

class ArtistViewArtistData(val artist: Artist) : ArtistViewData

class ArtistViewPerformanceData(val performance: Performance) : ArtistViewData
