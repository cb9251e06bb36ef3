package com.briterio.performers.model.database.entity

import co.selrania.android.orm.annotation.Column
import co.selrania.android.orm.annotation.Entity
import co.selrania.android.orm.annotation.PrimaryKey
import co.selrania.android.orm.base.BaseEntity

import com.briterio.performers.model.database.repository.ReminderRepository

/**
 * One scheduled alarm for a bookmarked performance, kept in the "global" database.
 */
@Entity(repositoryClass = ReminderRepository::class)
class Reminder : BaseEntity {

	@Column @PrimaryKey(generate = true) @JvmField
	var id: Int = 0

	@Column @JvmField
	var artist_id: Int = 0

	@Column @JvmField
	var performance_id: Int = 0

	@Column @JvmField
	var child_edition: String? = null

	/**
	 * The performance's start, in epoch millis.
	 */
	@Column @JvmField
	var target_timestamp: Long = 0

	override fun getId(): String {
		return id.toString()
	}
}
