/*
 * Resolves a hostname to addresses; both hostname and result may be null.
 */
package tv.athena.http.api;


import org.jetbrains.annotations.Nullable;

import java.net.InetAddress;
import java.util.List;

public interface IDns {
    @Nullable
    List<InetAddress> lookup(@Nullable String hostname);
}
