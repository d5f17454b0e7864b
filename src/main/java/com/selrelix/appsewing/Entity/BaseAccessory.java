package com.selrelix.appsewing.Entity;

/**
 * basicData/Accessory.json: an accessory of the catalogue; loaded into Api with the other dictionaries.
 */
public class BaseAccessory {
}
