/*
 * Member-less ActionMarker that stands for an action with no effect.
 */
package app.permission.event;

public final class NoOpAction implements ActionMarker {
}
