package ie.nordavex.extremepush.message;

import java.util.List;

/**
 * Receives the items a TagStore load produces, all at once.
 */
abstract class ListCallback<T> {

    /**
     * @param items loaded data
     */
    public abstract void onLoaded(List<T> items);

}
