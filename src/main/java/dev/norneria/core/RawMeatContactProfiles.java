/*
 * Gives the contact point and the cut point for each bite of beef, porkchop and mutton, raw or
 * cooked; cooked variants share their raw values.
 */
package dev.norneria.core;

/** Contact and cut points for raw and cooked red meat, one per bite. */
public final class RawMeatContactProfiles {
    public static float[] point(String key, int bite) {
        // A new table is built on every call and the returned row is cloned, so callers may change
        // the result freely.
        float[][] p = switch(key){
        case "beef"->new float[][]{{-8,-.5f,-.5f},{-4,-.5f,-2.5f},{1,-.5f,-2.5f}};
        case "porkchop"->new float[][]{{-8,-.5f,-.5f},{-4,-.5f,-2.5f},{1,-.5f,-2.5f}};
        case "mutton"->new float[][]{{-.5f,-.5f,4},{-.5f,-.5f,-4},{-.5f,3,-.5f}};
        case "cooked_beef"->new float[][]{{-8,-.5f,-.5f},{-4,-.5f,-2.5f},{1,-.5f,-2.5f}};
        case "cooked_porkchop"->new float[][]{{-8,-.5f,-.5f},{-4,-.5f,-2.5f},{1,-.5f,-2.5f}};
        case "cooked_mutton"->new float[][]{{-.5f,-.5f,4},{-.5f,-.5f,-4},{-.5f,3,-.5f}};
        default->throw new IllegalArgumentException(key);
        }; return p[Math.min(2,bite)].clone(); }
    /**
     * Indexed the same way as point. For beef and porkchop, the third cut equals the third contact
     * point.
     */
    public static float[] cut(String key, int bite) {
        float[][] p = switch(key){
        case "beef"->new float[][]{{-3.083333f,-.5f,.75f},{1.785714f,-.5f,.071429f},{1,-.5f,-2.5f}};
        case "porkchop"->new float[][]{{-3.083333f,-.5f,.75f},{1.785714f,-.5f,.071429f},{1,-.5f,-2.5f}};
        case "mutton"->new float[][]{{-2,-.5f,1.214286f},{-2,-.5f,-1},{-.5f,0,0}};
        case "cooked_beef"->new float[][]{{-3.083333f,-.5f,.75f},{1.785714f,-.5f,.071429f},{1,-.5f,-2.5f}};
        case "cooked_porkchop"->new float[][]{{-3.083333f,-.5f,.75f},{1.785714f,-.5f,.071429f},{1,-.5f,-2.5f}};
        case "cooked_mutton"->new float[][]{{-2,-.5f,1.214286f},{-2,-.5f,-1},{-.5f,0,0}};
        default->throw new IllegalArgumentException(key);
        }; return p[Math.min(2,bite)].clone(); }
}
