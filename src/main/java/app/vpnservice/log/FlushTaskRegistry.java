package app.vpnservice.log;

import com.easy.vpn.fastest.feedback.logupload.LocalLogFlushTask;

/**
 * The feedback log flush in progress, if any; its replies from other processes are matched
 * against it.
 */
public final class FlushTaskRegistry {
    public static final FlushTaskRegistry instance = new FlushTaskRegistry();

    private volatile LocalLogFlushTask currentTask;

    public boolean isFlushing() {
        return currentTask != null;
    }

    public LocalLogFlushTask currentTask() {
        return currentTask;
    }

    public void setCurrentTask(LocalLogFlushTask task) {
        currentTask = task;
    }
}
