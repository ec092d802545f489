/*
 * Checks CIDRIP prefix arithmetic and the way NetworkSpace merges networks, for IPv4 and IPv6.
 * Each test builds addresses or a space directly and then reads prefix lengths, normalised text,
 * or the ordered list from generateIPList. In that list, included ranges are split into pieces
 * around the excluded ones.
 */
package com.easy.vpn.fastest.openvpn3.util_pc_android;

import org.junit.Test;

import java.net.Inet6Address;
import java.net.InetAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NetworkSpaceTest {

    @Test
    public void cidrLengthFromMaskAndNormalise() {
        assertEquals(24, new CIDRIP("10.8.0.5", "255.255.255.0").len);
        assertEquals(0, new CIDRIP("0.0.0.0", "0.0.0.0").len);
        // a mask that is not a run of leading ones, such as a peer address, counts as /32
        assertEquals(32, new CIDRIP("10.8.0.6", "10.8.0.5").len);
        // The four octets pack big-endian into the long, with 10 in the top byte and 5 in the
        // lowest.
        assertEquals(0x0a080005L, CIDRIP.getInt("10.8.0.5"));

        CIDRIP ip = new CIDRIP("10.8.3.5", 22);
        assertTrue(ip.normalise());
        assertEquals("10.8.0.0/22", ip.toString());
        assertFalse(ip.normalise());
    }

    @Test
    public void includedNetworksAreSplitAroundExcludedOnes() {
        NetworkSpace ns = new NetworkSpace();
        ns.addIP(new CIDRIP("192.168.0.0", 16), true);
        ns.addIP(new CIDRIP("192.168.4.0", 24), true);
        ns.addIP(new CIDRIP("192.168.128.0", 18), false);
        ns.addIP(new CIDRIP("10.0.0.0", 8), true);
        ns.addIP(new CIDRIP("10.0.0.0", 8), false);
        StringBuilder included = new StringBuilder();
        // The list comes out in address order, each entry marked as included or excluded.
        for (NetworkSpace.IpAddress ip : ns.generateIPList()) {
            included.append(ip.included ? "+" : "-").append(ip).append(' ');
        }
        // the nested 192.168.4.0/24 adds nothing; for 10/8 given both ways the exclusion wins
        assertEquals("-10.0.0.0/8 +192.168.0.0/17 -192.168.128.0/18 +192.168.192.0/18 ", included.toString());
        // getNetworks(false) returns the excluded networks as they were added, not the split
        // pieces.
        assertEquals("[10.0.0.0/8, 192.168.128.0/18]", ns.getNetworks(false).toString());
    }

    @Test
    public void ipv6NetworksSplitToo() throws Exception {
        NetworkSpace ns = new NetworkSpace();
        ns.addIPv6((Inet6Address) InetAddress.getByName("fd00::"), 63, true);
        ns.addIPv6((Inet6Address) InetAddress.getByName("fd00::"), 64, false);
        // fd00::/63 minus fd00::/64 leaves the upper half fd00:0:0:1::/64, which sorts last.
        NetworkSpace.IpAddress rest = ns.generateIPList().last();
        assertTrue(rest.included);
        assertEquals("fd00:0:0:1:0:0:0:0", rest.getIPv6Address());
        assertEquals(64, rest.networkMask);
        // containsNet shows the leftover piece still lies inside the first network held in
        // mIpAddresses.
        assertTrue(ns.mIpAddresses.first().containsNet(rest));
    }
}
