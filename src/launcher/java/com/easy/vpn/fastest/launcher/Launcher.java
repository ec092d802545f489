package com.easy.vpn.fastest.launcher;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Start program: runs the app under Robolectric the way Android would (VPNApplication, then
 * MainActivity), with the back-end, VPN server and sign-in stand-ins running, prints what the main
 * screen shows and saves a picture of it. Arguments: [udp|tcp|stunnel] to connect to the stand-in
 * VPN server over that protocol, [--screen file.png] (default target/screen.png).
 */
public final class Launcher {
    public static void main(String[] given) {
        // Maven hands -Dlaunch.args over as one argument.
        String[] args = String.join(" ", given).trim().split("\\s+");
        for (int i = 0; i < args.length; i++) {
            if ("--screen".equals(args[i]) && i + 1 < args.length) {
                System.setProperty("launcher.screen", args[++i]);
            } else if (!args[i].isEmpty()) {
                System.setProperty("launcher.connect", args[i]);
            }
        }
        Result result = new JUnitCore().run(Request.method(LauncherRun.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
