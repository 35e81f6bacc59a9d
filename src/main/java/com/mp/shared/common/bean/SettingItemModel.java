/*
 * Public-field pair of a setting's display label and its value.
 */
package com.mp.shared.common.bean;

public class SettingItemModel {


    public String label;

    /** value **/
    public String value;


}
