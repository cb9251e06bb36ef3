/*
 * Stored ticket type, persisted through TicketTypeRepository. identifier, both images and the two
 * list colour strings are columns; styling, modified_at and deleted_at carry no @Column and are
 * read through getters. getTitleColor and getValueColor parse the stored strings on every call.
 */
package com.briterio.tickettypes.entity;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;
import co.selrania.android.orm.type.ImageSet;

import com.briterio.base.util.ColorUtil;
import com.google.gson.annotations.SerializedName;

/**
 * How tickets and wallets of one type look, matched to them by identifier.
 */
@Entity(repositoryClass = TicketTypeRepository.class)
public class TicketType implements BaseEntity {

	@Column @PrimaryKey
	public int id;

	@Column
	public String identifier;

	@Column
	public ImageSet image;

	/**
	 * Gson fills this field from the JSON key detail_image.
	 */
	@Column @SerializedName("detail_image")
	public ImageSet detailImage;

	/**
	 * Copied from the styling when synced, so they are stored with the row.
	 */
	@Column
	public String list_title_color;

	@Column
	public String list_value_color;

	/**
	 * Holds the colours as they arrive, before they are copied into the two columns above.
	 */
	private Styling styling;

	private String modified_at;
	private String deleted_at;

	public static class Styling {
		public String list_title_color;
		public String list_value_color;
	}

	@Override
	public String getId() {
		// The int key as a decimal string, e.g. 5 gives "5".
		return String.valueOf(id);
	}

	public Styling getStyling() {
		return styling;
	}

	public String getModified_at() {
		return modified_at;
	}

	public String getDeleted_at() {
		return deleted_at;
	}

	/**
	 * The colour of the list titles, or null when unset.
	 */
	public Integer getTitleColor() {
		// Parsed again on every call; nothing is cached.
		return ColorUtil.tryParseColor(list_title_color);
	}

	/**
	 * The colour of the list values, or null when unset.
	 */
	public Integer getValueColor() {
		return ColorUtil.tryParseColor(list_value_color);
	}
}
