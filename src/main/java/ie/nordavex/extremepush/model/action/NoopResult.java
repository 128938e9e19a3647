/*
 * Empty type that carries no data.
 */
package ie.nordavex.extremepush.model.action;

public class NoopResult {
}
