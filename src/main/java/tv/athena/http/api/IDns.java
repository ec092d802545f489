package tv.athena.http.api;

import e.t;

import i.b.b.e_2;

import java.net.InetAddress;
import java.util.List;

/**
 * Maps a host name to a list of InetAddress values.
 */
@t
public interface IDns {
    @e_2
    List<InetAddress> lookup(@e_2 String hostname);
}
