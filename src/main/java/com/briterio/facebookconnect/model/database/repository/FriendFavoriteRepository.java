/*
 * Repository for FriendFavorite entities, built on the shared ORM BaseRepository, with one extra
 * bulk delete that removes every favorite row linked to a given friend.
 */
package com.briterio.facebookconnect.model.database.repository;

import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseRepository;

import com.briterio.facebookconnect.model.database.entity.FriendFavorite;

import java.util.HashMap;

public class FriendFavoriteRepository extends BaseRepository<FriendFavorite> {

    public FriendFavoriteRepository(BaseDatabaseManager dbManager) {
        super(dbManager);
    }

    /**
     * Wraps the id in a one-entry column-to-value map for deleteBy. syncFriends calls this before
     * re-adding a friend's favorites, so repeated syncs replace those rows instead of piling up
     * copies.
     */
    public void deleteByFriendId(String friendId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("friendId", friendId);
        deleteBy(params);
    }
}
