/*
 * Pairs a network name with the command to apply to it: a plain holder with public fields and a
 * toString for logging.
 */
package com.almevel.common;

/**
 * One &lt;action&gt; entry read by WifiActionsXmlParser: the command to apply to the network ssid.
 */
public class WifiAction {
    public String ssid;
    public String command;

    public WifiAction(String ssid, String command) {
        this.ssid = ssid;
        this.command = command;
    }

    public String toString() {
        return "WifiAction[ssid=" + this.ssid + ", command=" + this.command + "]";
    }
}
