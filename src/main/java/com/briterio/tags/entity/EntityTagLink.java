/*
 * Stored link between a tag and one item, persisted through EntityTagLinkRepository; which id
 * column is filled depends on itemType. The tag itself is reached lazily through tag_id, and
 * asTagList collects those tags for a list of links.
 */
package com.briterio.tags.entity;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.ManyToOne;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;
import co.selrania.android.orm.base.LazyEntity;

import com.briterio.tags.repository.EntityTagLinkRepository;

/**
 * Links a tag to one item. itemType names the item's kind ("artist", "stage", ...) and the item's id
 * is in the matching "&lt;itemType&gt;_id" column.
 */
@Entity(repositoryClass = EntityTagLinkRepository.class)
public class EntityTagLink implements BaseEntity {

    /**
     * "&lt;tag_id&gt;-&lt;itemType&gt;-&lt;item id&gt;", so storing the same link again replaces it.
     */
    @Column
    @PrimaryKey
    public String linkId;
    /**
     * Id of the linked Tag; the lazy tag field below resolves through it.
     */
    @Column
    public String tag_id;
    @Column
    public String itemType;
    /**
     * Only the id column matching itemType is expected to be filled; the others stay null.
     */
    @Column
    public String artist_id;
    @Column
    public String stage_id;
    @Column
    public String card_id;
    @Column
    public String album_id;
    @Column
    public String sponsor_id;
    @Column
    public String practical_id;
    @Column
    public String musicplaylist_id;
    @Column
    public String poi_id;

    /**
     * Loaded on demand from tag_id, so a link can point at a tag id whose row is not present.
     */
    @ManyToOne(mappedBy = "tag_id")
    public LazyEntity<Tag> tag;

    @Override
    public String getId() {
        // The composite linkId is the key the ORM uses for this row.
        return linkId;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }
}
