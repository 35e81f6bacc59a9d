package com.mp.phone.module.logic.bean;

import java.io.Serializable;

/**
 * An answer already given on the current page of a resumed test.
 */
public class RecoveryAnswers implements Serializable {
}
