package com.easy.vpn.fastest.openvpn3.util_pc_android;

import java.util.Locale;

/**
 * An IPv4 address with a prefix length, "ip/len". A mask that is not a run of leading ones (for
 * example a peer address) gives length 32.
 */
public class CIDRIP {
    public String mIp;
    public int len;

    public CIDRIP(String ip, String mask) {
        mIp = ip;
        long m = getInt(mask);
        int ones = Long.bitCount(m);
        len = m == ((0xffffffffL << (32 - ones)) & 0xffffffffL) ? ones : 32;
    }

    public CIDRIP(String address, int prefixLength) {
        mIp = address;
        len = prefixLength;
    }

    /**
     * Clears the host bits of the address. Returns true when any were set.
     */
    public boolean normalise() {
        long ip = getInt();
        long net = ip & (0xffffffffL << (32 - len));
        if (net == ip) {
            return false;
        }
        mIp = String.format(Locale.US, "%d.%d.%d.%d", net >> 24 & 0xff, net >> 16 & 0xff, net >> 8 & 0xff, net & 0xff);
        return true;
    }

    public static long getInt(String ipaddr) {
        String[] parts = ipaddr.split("\\.");
        if (parts.length != 4) {
            throw new NumberFormatException("not an IPv4 address: " + ipaddr);
        }
        long ip = 0;
        for (String part : parts) {
            ip = ip << 8 | Integer.parseInt(part);
        }
        return ip;
    }

    public long getInt() {
        return getInt(mIp);
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%s/%d", mIp, len);
    }
}
