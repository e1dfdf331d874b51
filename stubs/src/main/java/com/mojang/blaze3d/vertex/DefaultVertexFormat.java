/*
 * Stand-in for Mojang's DefaultVertexFormat.
 */
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    private DefaultVertexFormat() {}

    /**
     * Formats here hold only a name; Mojang's list their vertex elements.
     */
    public static final VertexFormat NEW_ENTITY = new VertexFormat("new_entity");
    public static final VertexFormat BLOCK = new VertexFormat("block");
}
