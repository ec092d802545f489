/*
 * Process-wide preferences object backed by the private SharedPreferences file named CommonPref.
 * Companion.obtainInstance creates it on first use. setInstance can replace the instance or clear
 * it to null; after clearing, the next obtainInstance call builds a fresh one.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.AppContextHolder;

import kotlin.jvm.JvmStatic;

import org.jetbrains.annotations.Nullable;

/**
 * Desc: App SharedPreference
 *
 * @see BasePrefs
 */
public final class AppPreferences extends BasePrefs {
    public AppPreferences(SharedPreferences preferences) {

        super(preferences);
    }

    /**
     * Volatile, so a thread that reads a non-null value sees the fully constructed object.
     */
    public static volatile AppPreferences instance;

    public static final Companion Companion = new Companion();

    @Nullable
    public static AppPreferences getInstance() {
        return instance;
    }

    public static void setInstance(@Nullable AppPreferences preferences) {
        instance = preferences;
    }

    public static final class Companion {

        @JvmStatic
        @Nullable
        public final AppPreferences obtainInstance() {

            // The first check skips locking once the instance exists. The second check, inside the
            // lock, stops two threads that both saw null from each creating one.
            if (AppPreferences.getInstance() == null) {
                synchronized (AppPreferences.class) {
                    if (AppPreferences.getInstance() == null) {
                        SharedPreferences prefs = AppContextHolder.getContext().getSharedPreferences("CommonPref", Context.MODE_PRIVATE);
                        AppPreferences.setInstance(new AppPreferences(prefs));
                    }
                }
            }
            return AppPreferences.getInstance();
        }

        public Companion() {
        }
    }

}
