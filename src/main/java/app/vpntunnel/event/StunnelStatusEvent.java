package app.vpntunnel.event;

/**
 * Posted on the message bus when the stunnel for ip:port comes up or fails.
 */
public class StunnelStatusEvent {
    public final String ip;
    public final String port;
    public final boolean success;
    public final String message;

    public StunnelStatusEvent(String ip, String port, boolean success, String message) {
        this.ip = ip;
        this.port = port;
        this.success = success;
        this.message = message;
    }

    @Override
    public String toString() {
        return "StunnelStatusEvent{ip=" + ip + ", port=" + port + ", success=" + success + ", message=" + message + "}";
    }
}
