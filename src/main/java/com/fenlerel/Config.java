package com.fenlerel;

/**
 * The mod's settings.
 */
public class Config {
    /** Most mobs attached as agents at once. */
    public static int maxAgents = 150;

    /** Server ticks between two AI passes. */
    public static int aiTickInterval = 5;
}
