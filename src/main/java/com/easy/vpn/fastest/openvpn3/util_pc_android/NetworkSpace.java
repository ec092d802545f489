/*
 * Keeps IPv4 and IPv6 networks, each flagged included or excluded, in a sorted set, and turns them
 * into a flat list of networks that do not overlap. Each IpAddress stores its start with the host
 * bits cleared as a BigInteger and works out its last address from the mask; both the containment
 * check and the sweep in generateIPList use these. The sweep takes networks in sort order from a
 * priority queue and halves an outer network whenever one with the opposite flag lies inside it.
 */
package com.easy.vpn.fastest.openvpn3.util_pc_android;

import java.math.BigInteger;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.PriorityQueue;
import java.util.TreeSet;

/**
 * A set of included and excluded networks (IPv4 or IPv6). generateIPList splits included
 * networks around the excluded ones inside them, so the result has no overlaps.
 */
public class NetworkSpace {

    public static class IpAddress implements Comparable<IpAddress> {
        private final BigInteger netAddress;
        public final int networkMask;
        public final boolean included;
        private final boolean isV4;

        /**
         * CIDRIP supplies the address as an unsigned 32-bit value held in a long.
         */
        public IpAddress(CIDRIP ip, boolean included) {
            this(BigInteger.valueOf(ip.getInt()), ip.len, included, true);
        }

        public IpAddress(Inet6Address address, int mask, boolean included) {
            // Signum 1 reads the 16 bytes as unsigned, so addresses with the top bit set stay
            // positive.
            this(new BigInteger(1, address.getAddress()), mask, included, false);
        }

        private IpAddress(BigInteger address, int mask, boolean included, boolean isV4) {
            int bits = isV4 ? 32 : 128;
            this.netAddress = address.shiftRight(bits - mask).shiftLeft(bits - mask);
            this.networkMask = mask;
            this.included = included;
            this.isV4 = isV4;
        }

        private BigInteger getLastAddress() {
            int hostBits = (isV4 ? 32 : 128) - networkMask;
            return netAddress.or(BigInteger.ONE.shiftLeft(hostBits).subtract(BigInteger.ONE));
        }

        public boolean containsNet(IpAddress other) {
            // True when the other range lies inside this one, equal ranges included.
            return netAddress.compareTo(other.netAddress) <= 0 && getLastAddress().compareTo(other.getLastAddress()) >= 0;
        }

        private IpAddress[] split() {
            BigInteger upper = netAddress.setBit((isV4 ? 32 : 128) - networkMask - 1);
            return new IpAddress[]{new IpAddress(netAddress, networkMask + 1, included, isV4),
                    new IpAddress(upper, networkMask + 1, included, isV4)};
        }

        public String getIPv4Address() {
            // longValue keeps the low 64 bits, enough for a 32-bit address.
            long ip = netAddress.longValue();
            return (ip >> 24 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip & 0xff);
        }

        public String getIPv6Address() {
            // toByteArray can give 17 bytes with a leading sign byte, or fewer than 16 for small
            // values; copying the last n bytes right-aligned always gives exactly 16.
            byte[] raw = netAddress.toByteArray();
            byte[] bytes = new byte[16];
            int n = Math.min(raw.length, 16);
            System.arraycopy(raw, raw.length - n, bytes, 16 - n, n);
            try {
                return InetAddress.getByAddress(bytes).getHostAddress();
            } catch (UnknownHostException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Orders by start address, then the wider network first, then excluded before included.
         */
        @Override
        public int compareTo(IpAddress other) {
            int c = netAddress.compareTo(other.netAddress);
            if (c == 0) {
                c = Integer.compare(networkMask, other.networkMask);
            }
            if (c == 0) {
                // false sorts before true, so for the same start and mask the excluded entry comes
                // first.
                c = Boolean.compare(included, other.included);
            }
            return c;
        }

        @Override
        public String toString() {
            return (isV4 ? getIPv4Address() : getIPv6Address()) + "/" + networkMask;
        }
    }

    /**
     * TreeSet tests equality with compareTo, so the same network with the same flag is kept once,
     * while the same network both included and excluded gives two entries.
     */
    public final TreeSet<IpAddress> mIpAddresses = new TreeSet<>();

    public void addIP(CIDRIP cidrIp, boolean include) {
        mIpAddresses.add(new IpAddress(cidrIp, include));
    }

    public void addIPv6(Inet6Address address, int mask, boolean included) {
        mIpAddresses.add(new IpAddress(address, mask, included));
    }

    public void clear() {
        mIpAddresses.clear();
    }

    public Collection<IpAddress> getNetworks(boolean included) {
        Collection<IpAddress> nets = new ArrayList<>();
        for (IpAddress ip : mIpAddresses) {
            if (ip.included == included) {
                nets.add(ip);
            }
        }
        return nets;
    }

    /**
     * Networks nest or do not touch. A network inside one with the same flag adds nothing; one
     * with the other flag splits the outer network into halves until the inner one stands alone.
     * For the same network given both ways, excluded wins.
     */
    public TreeSet<IpAddress> generateIPList() {
        // The queue holds the entries and any halves added back by splits, and each poll gives the
        // lowest by compareTo.
        PriorityQueue<IpAddress> queue = new PriorityQueue<>(mIpAddresses);
        TreeSet<IpAddress> result = new TreeSet<>();
        IpAddress current = queue.poll();
        // Each pass polls one next. When neither branch applies, next is dropped and current
        // stays: this happens when next has the same flag, or when it is the same network with the
        // opposite flag, where the excluded one sorts first.
        while (current != null) {
            IpAddress next = queue.poll();
            // Either next starts after current ends or nothing is left: current overlaps nothing
            // still queued and goes into the result.
            if (next == null || next.netAddress.compareTo(current.getLastAddress()) > 0) {
                result.add(current);
                current = next;
            } else if (current.included != next.included && current.networkMask != next.networkMask) {
                for (IpAddress half : current.split()) {
                    queue.add(half);
                }
                queue.add(next);
                // The split network is replaced by whatever now sorts lowest in the queue, which
                // may be one of its halves or another network.
                current = queue.poll();
            }
        }
        return result;
    }
}
