/*
 * Stand-in for Mojang's VertexFormat: named, with the primitive mode it is drawn in.
 */
package com.mojang.blaze3d.vertex;

public record VertexFormat(String name) {
    public enum Mode { LINES, TRIANGLES, QUADS }
}
