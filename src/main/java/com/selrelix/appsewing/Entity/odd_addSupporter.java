/*
 * Every field is static, so the whole process shares a single copy of each, and container starts
 * as an empty ArrayList.
 */
package com.selrelix.appsewing.Entity;

import java.util.ArrayList;
import java.util.List;

public class odd_addSupporter {
    public static int id;
    public static String name;
    public static int odd_add_mark;
    public static double quantity;
    public static int sku;
    public static int stepWorkId;
    public static String type;
    public static List<Integer> container = new ArrayList<>();
}
