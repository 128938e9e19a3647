/*
 * Holds one value of type T that cannot be reassigned and is read through getValue; the value's
 * own fields can still be changed, as ActionHolder does.
 */
package ie.nordavex.extremepush.model.action;

public class ValueHolder<T> {
    protected final T value;

    public ValueHolder(final T value){
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
