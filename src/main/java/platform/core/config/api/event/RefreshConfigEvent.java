package platform.core.config.api.event;

/**
 * Asks the config provider to refresh, within its throttle.
 */
public final class RefreshConfigEvent {
}
