package com.nokia.mid.ui;

/**
 * Stand-in for the phone's vibration motor (the Nokia UI API, which no registry serves). Nothing
 * here starts a vibration, so stopping one has nothing to do.
 */
public class DeviceControl {

    public static void stopVibra() {
    }
}
