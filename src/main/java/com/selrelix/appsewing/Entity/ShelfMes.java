/*
 * Pairs a public int id with a public String name; the class has no methods.
 */
package com.selrelix.appsewing.Entity;

public class ShelfMes {
    public int id;
    public String name;
}
