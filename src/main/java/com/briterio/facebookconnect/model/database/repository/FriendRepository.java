/*
 * Repository for Friend entities that only passes the database manager to the ORM BaseRepository,
 * which supplies all of its queries.
 */
package com.briterio.facebookconnect.model.database.repository;

import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseRepository;

import com.briterio.facebookconnect.model.database.entity.Friend;

public class FriendRepository extends BaseRepository<Friend> {

    public FriendRepository(BaseDatabaseManager dbManager) {
        super(dbManager);
    }
}
