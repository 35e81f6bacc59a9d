/*
 * Shared integer codes; being static final, they are inlined wherever they are used.
 */
package com.mp.phone;

/**
 * Property ids handed to notifyPropertyChanged by the bound beans.
 */
public class IntConstants {
    public static final int FIRST_CODE = 1;
    public static final int SECOND_CODE = 2;
}
