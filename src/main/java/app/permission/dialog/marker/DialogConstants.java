/*
 * Empty final class in the marker package; it declares no constants.
 */
package app.permission.dialog.marker;

public final class DialogConstants {

}
