/*
 * Public fields only: a name, an int array of roles, int user and supplier values, and a supplier
 * name.
 */
package com.selrelix.appsewing.Entity;

public class LoginRP {
    public String name;
    public int[] roles;
    public int supplier;
    public String supplierName;
    public int user;
}
