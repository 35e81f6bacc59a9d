/*
 * Serializable public-field record of a pen's serialNumber, macAndroid and macIOS values,
 * rjsActivationCode, name and penType.
 */
package com.mp.shared.common.bean;

import java.io.Serializable;

/**
 * Unbind Pen Model
 */
public class UnBindPenModel  implements Serializable {

    public String serialNumber;
    public String macAndroid;
    public String macIOS;
    public String rjsActivationCode;
    public String name;
    public String penType;
}
