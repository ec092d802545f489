/*
 * Member-less marker interface in the prefs package.
 */
package app.prefs;

public interface PrefsMarker { }
