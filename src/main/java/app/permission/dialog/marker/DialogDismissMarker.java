/*
 * Member-less marker type that implements ActionMarker for dismissing a dialog.
 */
package app.permission.dialog.marker;

import app.permission.event.ActionMarker;

public final class DialogDismissMarker implements ActionMarker {
}
