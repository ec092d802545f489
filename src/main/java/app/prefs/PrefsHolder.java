/*
 * Empty final class in the prefs package with no members.
 */
package app.prefs;

public final class PrefsHolder { }
