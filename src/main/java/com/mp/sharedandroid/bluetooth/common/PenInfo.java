/*
 * Two public strings; isBind is text, so it is tested against "1", not as a boolean.
 */
package com.mp.sharedandroid.bluetooth.common;

/**
 * A pen as the pen service knows it by its serial number: its Bluetooth address and whether it is bound
 * ("1").
 */
public class PenInfo {

    public String isBind;
    public String macAddress;
}
