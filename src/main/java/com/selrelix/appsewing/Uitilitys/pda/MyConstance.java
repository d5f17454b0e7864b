/*
 * Holds static values shared across screens and one fixed delay constant.
 */
package com.selrelix.appsewing.Uitilitys.pda;

public class MyConstance {
    public static int PlanWorkId;
    public static final int MIN_DELAY_TIME = 1000;
    public static int wck;
}
