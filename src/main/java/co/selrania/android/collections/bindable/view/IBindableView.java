/*
 * Implemented by row root views; the adapters cast the inflated root to this type and call bind.
 */
package co.selrania.android.collections.bindable.view;

/**
 * A row view that shows one item of a bindable adapter.
 */
public interface IBindableView<T> {
    void bind(T model);
}
