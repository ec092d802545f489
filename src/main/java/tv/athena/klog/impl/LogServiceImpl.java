/*
 * Appends logcat-style lines to one text file per process under the app storage root, and lists
 * the log files in that folder. The writer is opened by the first write, in append mode, and then
 * reused. Lines stay in the writer's buffer until flush runs or the buffer fills. write and flush
 * share the writer under the instance lock, and I/O failures go to Android's log instead of being
 * thrown to the caller.
 */
package tv.athena.klog.impl;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import platform.base.util.AppStorage;
import platform.base.util.ProcessInfo;

import tv.athena.klog.api.ILogService;

/**
 * One buffered log file per process, {@code <root>/logs/<process>.txt}. Must not log through
 * KLog itself, since KLog reaches it through ServiceLocator.
 */
public final class LogServiceImpl implements ILogService {
    private static final String TAG = "LogServiceImpl";
    private static final String SUFFIX = ".txt";

    private final File logDir;
    /**
     * SimpleDateFormat keeps mutable state; it is only used inside the synchronized write, so
     * calls never share it concurrently.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    /**
     * Null until the first write opens it. While it is null, flush returns at once.
     */
    private Writer writer;

    public LogServiceImpl(Context context) {
        logDir = new File(AppStorage.instance.rootDir(context), "logs");
    }

    @Override
    public synchronized void write(int priority, String tag, String message) {
        // The level letter is found by its offset from Log.VERBOSE: WARN (5) minus VERBOSE (2)
        // gives index 3, 'W'. Only VERBOSE through ERROR map into the five-letter string.
        try {
            if (writer == null) {
                // The result of mkdirs is ignored. If the folder is missing, the FileWriter below
                // throws IOException, which is caught, and writer stays null so the next write
                // tries again.
                logDir.mkdirs();
                File file = new File(logDir, ProcessInfo.instance.currentProcessName() + SUFFIX);
                // Opening with append true keeps the lines from earlier runs of the same process.
                writer = new BufferedWriter(new FileWriter(file, true));
            }
            // Same shape as a logcat line: time, pid, level letter, tag.
            writer.write(timeFormat.format(new Date()) + " " + Process.myPid() + " "
                    + "VDIWE".charAt(priority - Log.VERBOSE) + "/" + tag + ": " + message + "\n");
        } catch (IOException e) {
            // Reports through android.util.Log directly and not through KLog, as the class comment
            // requires.
            Log.e(TAG, "cannot write log file", e);
        }
    }

    @Override
    public synchronized void flush() {
        if (writer == null) {
            return;
        }
        try {
            writer.flush();
        } catch (IOException e) {
            Log.e(TAG, "cannot flush log file", e);
        }
    }

    @Override
    public String[] fileLogList() {
        // The folder holds one file per process, so the list also includes files written by other
        // processes of the app.
        File[] files = logDir.listFiles((dir, name) -> name.endsWith(SUFFIX));
        // listFiles returns null when the folder does not exist yet, for example before any write
        // has created it, or when it cannot be read.
        if (files == null) {
            return new String[0];
        }
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getAbsolutePath();
        }
        return paths;
    }
}
