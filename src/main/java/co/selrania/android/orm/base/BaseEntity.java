package co.selrania.android.orm.base;

/**
 * A stored entity.
 */
public interface BaseEntity {
    /**
     * The primary key as text.
     */
    String getId();
}
