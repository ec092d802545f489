package tv.athena.config.manager.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The config answer for one bssCode, kept in the cache file as it is.
 */
public class ConfigResponse implements Serializable {
    private static final long serialVersionUID = 1L;
    public int result;
    public Map<String, String> configs = new HashMap<>();
    public List<String> deletes = new ArrayList<>();
    public String extendInfo = "";
    public String bssCode = "";
    public String bssMode = "";
    public long bssVersion;

    public ConfigResponse() {
    }

    /**
     * The maps and lists are copied, so changing the original leaves this copy as it was.
     */
    public ConfigResponse(ConfigResponse other) {
        result = other.result;
        configs = new HashMap<>(other.configs);
        deletes = new ArrayList<>(other.deletes);
        extendInfo = other.extendInfo;
        bssCode = other.bssCode;
        bssMode = other.bssMode;
        bssVersion = other.bssVersion;
    }
}
