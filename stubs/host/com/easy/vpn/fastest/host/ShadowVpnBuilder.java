// Stands in for the tun device behind android.net.VpnService.Builder, which Robolectric cannot
// build (no numeric address parsing, no package service, no VPN service to establish with). It
// checks and keeps what the builder is given, and establish() hands out a descriptor from a real
// pipe whose detachFd gives its raw fd to the caller.
package com.easy.vpn.fastest.host;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {
    /** The builder that last established a tun, or null. */
    public static volatile ShadowVpnBuilder established;

    @RealObject
    private VpnService.Builder realBuilder;

    public final List<String> addresses = new ArrayList<>();
    public final List<String> routes = new ArrayList<>();
    public final List<String> dnsServers = new ArrayList<>();
    public final List<String> searchDomains = new ArrayList<>();
    public final List<String> disallowedApplications = new ArrayList<>();
    public int mtu;
    public String session;
    /** The tunnel side of the pipe: what the VPN would read from the tun. */
    public ParcelFileDescriptor peer;

    private static InetAddress parse(String address, int prefixLength) {
        if (!address.matches("[0-9.]+|[0-9a-fA-F:.]*:[0-9a-fA-F:.]*")) {
            throw new IllegalArgumentException("Bad address " + address);
        }
        try {
            InetAddress ip = InetAddress.getByName(address);
            if (prefixLength < 0 || prefixLength > (ip instanceof Inet4Address ? 32 : 128)) {
                throw new IllegalArgumentException("Bad prefixLength " + prefixLength);
            }
            return ip;
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException("Bad address " + address);
        }
    }

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        InetAddress ip = parse(address, prefixLength);
        if (ip.isLoopbackAddress() || ip.isAnyLocalAddress()) {
            throw new IllegalArgumentException("Bad address " + address);
        }
        addresses.add(address + "/" + prefixLength);
        return realBuilder;
    }

    /** As on Android, a route with host bits set is refused. */
    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        byte[] bytes = parse(address, prefixLength).getAddress();
        for (int bit = prefixLength; bit < bytes.length * 8; bit++) {
            if ((bytes[bit / 8] & (0x80 >> (bit % 8))) != 0) {
                throw new IllegalArgumentException("Bad address " + address + "/" + prefixLength);
            }
        }
        routes.add(address + "/" + prefixLength);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        parse(address, 0);
        dnsServers.add(address);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addSearchDomain(String domain) {
        searchDomains.add(domain);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) throws PackageManager.NameNotFoundException {
        RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
        disallowedApplications.add(packageName);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder setMtu(int mtu) {
        if (mtu <= 0) {
            throw new IllegalArgumentException("Bad mtu");
        }
        this.mtu = mtu;
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder setSession(String session) {
        this.session = session;
        return realBuilder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        peer = pipe[1];
        established = this;
        return new Tun(pipe[0]);
    }

    @Resetter
    public static void reset() {
        established = null;
    }

    /** detachFd hands over the pipe's raw fd; the wrapper then closes nothing. */
    private static final class Tun extends ParcelFileDescriptor {
        private boolean detached;

        Tun(ParcelFileDescriptor pipe) {
            super(pipe);
        }

        @Override
        public int detachFd() {
            int fd = getFd();
            detached = true;
            return fd;
        }

        @Override
        public void close() throws IOException {
            if (!detached) {
                super.close();
            }
        }
    }
}
