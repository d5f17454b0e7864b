/*
 * Holds three public String fields, main, resource and temp, with no behavior.
 */
package com.selrelix.appsewing.Entity;

public class Endpoint {
    public String main;
    public String resource;
    public String temp;
}
