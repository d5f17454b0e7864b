package com.selrelix.appsewing.Entity;

/**
 * basicData/valance.json: a valance of the catalogue; loaded into Api with the other dictionaries.
 */
public class BaseValance {
}
