/*
 * Stored stage host row, persisted through StageHostRepository; published, deleted_at and
 * modified_at have no @Column annotation, unlike the other fields.
 */
package com.briterio.stagehosts.entity

import co.selrania.android.orm.annotation.Column
import co.selrania.android.orm.annotation.Entity
import co.selrania.android.orm.annotation.PrimaryKey
import co.selrania.android.orm.base.BaseEntity

import com.briterio.stagehosts.repository.StageHostRepository

/**
 * A host or MC slot on a stage, shown in the schedule beside the stage's performances.
 */
@Entity(repositoryClass = StageHostRepository::class)
class StageHost : BaseEntity {

	@Column @PrimaryKey @JvmField
	var id: Int = 0

	@Column @JvmField
	var stage_id: Int = 0

	@Column @JvmField
	var name: String? = null

	@Column @JvmField
	var startTime: String? = null // iso8601

	@Column @JvmField
	var endTime: String? = null // iso8601

	var published: Boolean = true

	var deleted_at: String? = null

	var modified_at: String? = null

	/**
	 * The ORM keys rows by a string, so the integer id is returned in decimal form: id 42 gives
	 * "42".
	 */
	override fun getId(): String {
		return id.toString()
	}
}
