/*
 * Friend record stored through FriendRepository. Only fields marked @Column are persisted, with id
 * as the primary key; modified_at, deleted_at and performance_favorites are plain fields.
 * getFavorites turns the friend's favorite performances into FriendFavorite pairs that pair this
 * friend's id with each performance id.
 */
package com.briterio.facebookconnect.model.database.entity;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;

import com.briterio.facebookconnect.model.database.repository.FriendRepository;

import java.util.List;
import java.util.Vector;

@Entity(repositoryClass = FriendRepository.class)
public class Friend implements BaseEntity {

    @Column
    @PrimaryKey
    public String id;
    @Column
    public String facebook_uid;
    @Column
    public String firstname;
    @Column
    public String lastname;
    @Column
    public String arn_endpoint;
    public String modified_at="";
    public String deleted_at;

    @Override
    public String getId() {
        return id;
    }

    public List<FavoritePerformance> performance_favorites;

    public static class FavoritePerformance {
        public String id;
    }

    public List<FriendFavorite> getFavorites() {
        // A new list is built on each call, and a null performance_favorites gives an empty list.
        // For example, friend f1 with performances a and b yields (f1, a) and (f1, b).
        List<FriendFavorite> favorites = new Vector<FriendFavorite>();

        if (this.performance_favorites != null) {
            for (FavoritePerformance favorite : this.performance_favorites) {
                favorites.add(new FriendFavorite(this.id, favorite.id));
            }
        }

        return favorites;
    }
}
