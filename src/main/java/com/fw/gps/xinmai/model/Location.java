package com.fw.gps.xinmai.model;

/**
 * A device's location. Home constructs one for each status answer and reads nothing from it.
 */
public class Location {
}
