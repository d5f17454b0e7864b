package com.selrelix.appsewing.Entity;

/**
 * basicData/blind.json: a blind of the catalogue; loaded into Api with the other dictionaries.
 */
public class BaseBlind {
}
