package com.drarivik.kwifi.logic;

import android.net.DhcpInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * Security checks on the current network: ARP spoofing of the gateway and blacklisted DNS servers.
 */
public final class ArpChecker {

    private final DhcpInfo dhcpInfo;

    public ArpChecker(DhcpInfo dhcpInfo) {
        this.dhcpInfo = dhcpInfo;
    }

    /**
     * Blocking. Pings the gateway so the kernel ARP table holds it, then reads /proc/net/arp.
     * False when another IP there has the gateway's MAC (a spoofing sign); true otherwise,
     * including when there is no gateway or the table cannot be read.
     */
    public boolean awaitArpCheck() {
        if (dhcpInfo == null || dhcpInfo.gateway == 0) {
            return true;
        }
        String gateway = toIp(dhcpInfo.gateway);
        try {
            InetAddress.getByName(gateway).isReachable(1000);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // /proc/net/arp columns: IP address, HW type, Flags, HW address, Mask, Device
        Map<String, String> macs = new HashMap<String, String>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/net/arp"));
            String line = reader.readLine(); // header
            while ((line = reader.readLine()) != null) {
                String[] cols = line.trim().split("\\s+");
                if (cols.length >= 4 && !"00:00:00:00:00:00".equals(cols[3])) {
                    macs.put(cols[0], cols[3].toLowerCase());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return true;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String gatewayMac = macs.get(gateway);
        if (gatewayMac == null) {
            return true;
        }
        for (Map.Entry<String, String> entry : macs.entrySet()) {
            if (!entry.getKey().equals(gateway) && entry.getValue().equals(gatewayMac)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 0 clean, 1 dns1 blacklisted, 2 dns2 blacklisted (checked in that order); 0 for null info.
     */
    public static int dnsHijackType(DhcpInfo info) {
        if (info == null) {
            return 0;
        }
        if (BlackDnsList.getInstance().contains(toIp(info.dns1))) {
            return 1;
        }
        if (BlackDnsList.getInstance().contains(toIp(info.dns2))) {
            return 2;
        }
        return 0;
    }

    /**
     * DhcpInfo addresses are ints in network byte order read little-endian: the low byte is first.
     */
    private static String toIp(int ip) {
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
    }
}
