package com.dorvalor.plugin.core.model;

/**
 * One placement of the ad config: its mode, report url and delay bounds in milliseconds.
 */
public class PlacementConfig {
    public String mode;
    public String url;
    /**
     * Filled from the config keys dmin and dmax; url comes from uu and mode from pml.
     */
    public int minDelay;
    public int maxDelay;
}
