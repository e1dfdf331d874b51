/*
 * Returns a fresh copy of one part's x, y, z contact for chicken or rabbit, raw or cooked. An
 * unknown key throws IllegalArgumentException, and a part outside 0 to 3 throws
 * ArrayIndexOutOfBoundsException.
 */
package dev.norneria.core;

/** Contact points for the parts of raw and cooked poultry. */
public final class PoultryProfiles { public static float[] contact(String key, int part) {
    float[][] p = switch(key){
        case "chicken"->new float[][]{{1,.5f,-3.5f},{1,.5f,3.5f},{-1.5f,.5f,5},{-1.5f,.5f,-5}};
        case "cooked_chicken"->new float[][]{{1,.5f,-3.5f},{1,.5f,3.5f},{-1.5f,.5f,5},{-1.5f,.5f,-5}};
        case "rabbit"->new float[][]{{1,.5f,-3.5f},{1,.5f,3.5f},{-.5f,.5f,3},{-.5f,.5f,-3}};
        case "cooked_rabbit"->new float[][]{{1,.5f,-3.5f},{1,.5f,3.5f},{-.5f,.5f,3},{-.5f,.5f,-3}};
        default->throw new IllegalArgumentException(key);
    }; return p[part].clone(); } }
