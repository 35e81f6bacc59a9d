/*
 * Public string fields describing a pen for display on screen.
 */
package com.mp.phone.module.logic.bean;

/***
 * 笔在本界面上显示的描述
 *
 */
public class PenShowInfo {
    public String nickName;
    public String wifiName;
    public String voiceType;
    public String batteryLevel;
}
