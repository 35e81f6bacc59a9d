/*
 * Plain public-field holder for a response's code, result and tip strings.
 */
package com.mp.shared.common.bean;

public class BaseResponseModel {

    /** code **/
    public String code;
    /** result **/
    public String result;
    /** tip **/
    public String tip;
}
