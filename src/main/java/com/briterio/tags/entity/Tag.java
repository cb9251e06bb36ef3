/*
 * Stored tag, persisted through TagRepository, whose flags and colours decide how it is shown and
 * filtered.
 */
package com.briterio.tags.entity;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;

import com.briterio.tags.repository.TagRepository;

/**
 * A tag shown on, and used to filter, artists, stages, pois and other items.
 */
@Entity(repositoryClass = TagRepository.class)
public class Tag implements BaseEntity {

    @Column
    @PrimaryKey
    public String id;
    @Column
    public String name;
    /**
     * Offered as a filter.
     */
    @Column
    public boolean filter;
    /**
     * Shown on the item.
     */
    @Column
    public boolean visible;
    @Column
    public String color;
    @Column
    public String textColor;
    @Column
    public int priority;

    @Override
    public String getId() {
        // This string id is the key EntityTagLink rows point to through tag_id.
        return id;
    }

    /**
     * Bean-style accessor that only reads the visible field.
     */
    public boolean getVisible() {
        return visible;
    }
}
