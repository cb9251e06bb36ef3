/*
 * Gives subclasses the ORM repository of an entity class in the current database.
 */
package com.briterio.base.model.provider;

import co.selrania.android.orm.base.BaseEntity;
import co.selrania.android.orm.base.BaseRepository;

import com.briterio.base.model.database.DatabaseStorage;

/**
 * A data provider that stores its data in the database of the current edition.
 */
public abstract class DBDataProvider extends DataProvider
{
	protected <T extends BaseEntity> BaseRepository<T> getRepository(Class<T> clazz)
	{
		// Resolved on every call, so a change of the current database is picked up without
		// creating the provider again.
		return DatabaseStorage.get(getContext()).getRepository(clazz);
	}
}
