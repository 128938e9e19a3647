/*
 * Takes a string but stores nothing, so instances hold no state.
 */
package ie.nordavex.extremepush.model.action;

public class EmptyStringHolder {

    public EmptyStringHolder(String value) {

    }
}
