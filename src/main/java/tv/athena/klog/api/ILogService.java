package tv.athena.klog.api;

/**
 * The log files: KLog writes its lines here; flush pushes buffered lines to disk.
 */
public interface ILogService {
    void write(int priority, String tag, String message);

    void flush();

    /**
     * Absolute paths of the log files.
     */
    String[] fileLogList();
}
