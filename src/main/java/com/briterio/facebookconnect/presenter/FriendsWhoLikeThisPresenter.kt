/*
 * Gathers the friends who like any of an artist's performances, removes duplicates and shows at
 * most a set number of them on the attached layout. Loading is tried both when a view attaches and
 * when the artist id is set, so the two can happen in either order. Each attempt returns early
 * until both are present.
 */
package com.briterio.facebookconnect.presenter

import android.text.TextUtils
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.presenter.Presenter
import com.briterio.facebookconnect.model.database.entity.Friend
import com.briterio.facebookconnect.model.manager.UserManager
import com.briterio.facebookconnect.view.widget.FriendsWhoLikeThisLayout
import com.briterio.performers.model.provider.ArtistDataProvider

class FriendsWhoLikeThisPresenter : Presenter<FriendsWhoLikeThisLayout>() {

    private var artistId: String? = null
    private var maxNumberOfFriends : Int = 0

    override fun onViewAttached(view: FriendsWhoLikeThisLayout) {
        super.onViewAttached(view)
        tryToLoadData()
    }

    fun setArtistId(artistId: String, maxNumberOfFriends: Int) {
        this.maxNumberOfFriends = maxNumberOfFriends
        this.artistId = artistId
        tryToLoadData()
    }

    private fun tryToLoadData() {

        // This covers a view that attaches before setArtistId has been called.
        if (TextUtils.isEmpty(artistId)) {
            return
        }

        val view = view ?: return

        val artistDataProvider = DataProviders.from(view.context).get(ArtistDataProvider::class.java)
        val userManager = DataProviders.from(view.context).get(UserManager::class.java)

        var friendsWhoLikeThis: List<Friend>? = null
        // An unknown artist, or one with null performances, sends null to showFriends rather than
        // an empty list.
        val performances = artistDataProvider.find(artistId!!)?.performances
        if (performances != null) {
            val result = ArrayList<Friend>()

            for (performance in performances) {
                // Each performance is queried with the full cap, since overlaps are only removed
                // after all lists are merged.
                val users = userManager.whoLikesThisPerformance(performance.id.toString(), maxNumberOfFriends)
                // Entries past the cap, and friends not stored, come back as null.
                result.addAll(users.filterNotNull())
            }

            // Example: with a cap of 3, lists [A,B] and [B,C,D] merge into [A,B,B,C,D]. Removing
            // duplicates by id gives [A,B,C,D], and take cuts that to [A,B,C].
            friendsWhoLikeThis =  result
                    .distinctBy { it.id }
                    .take(maxNumberOfFriends)
        }

        view.showFriends(friendsWhoLikeThis)
    }
}
