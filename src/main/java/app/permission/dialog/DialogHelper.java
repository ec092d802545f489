/*
 * Empty final helper class in the dialog package; it declares no members.
 */
package app.permission.dialog;

public final class DialogHelper {

}
