/*
 * Draws items through the item renderer in the GUI context and counts vertices, to tell the
 * families' meshes from the 8-vertex flat model. Overrides are written as JSON into the assets
 * folder on the test class path, which the test expects to be read ahead of the mod's. A changed
 * file is read only after reloadResources or invalidate(). The tainted test moves the real spider
 * eye mesh aside to check that a missing mesh fails each draw until a file appears, then restores
 * it.
 */
package dev.pantry.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

import dev.pantry.Pantry;

/** Job 12: the family renderers draw items in the GUI, and their caches clear on reload. */
class ItemRenderersTest {
    /**
     * One JSON face: four points of a unit quad, a normal along +z and color index 1, so each face
     * draws four vertices.
     */
    private static final String FACE = "{\"points\":[[0,0,0],[1,0,0],[1,1,0],[0,1,0]],\"normal\":[0,0,1],\"color\":1}";

    /**
     * Renders one stack at GUI size with no overlay into a new buffer source and returns how many
     * vertices were written.
     */
    private static int guiVertices(ItemStack stack) {
        Minecraft mc = Minecraft.getInstance();
        var buffers = new MultiBufferSource.BufferSource();
        mc.getItemRenderer().renderStatic(stack, ItemDisplayContext.GUI, 0xF000F0, OverlayTexture.NO_OVERLAY, new PoseStack(), buffers, mc.level, 0);
        return buffers.vertexCount();
    }

    /** A mesh file that the test's own class path root offers ahead of the mod's. */
    private static Path override(String mesh) throws Exception {
        // The directory the test classes were loaded from, found through the protection domain's
        // code source.
        Path root = Paths.get(ItemRenderersTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        return root.resolve("assets/pantry/meshes/" + mesh);
    }

    @Test
    void everyFamilyDrawsItsItemThroughItsRenderer() {
        // Calls getInstance so the client exists before any draw.
        Minecraft.getInstance();
        for (var item : List.of(Items.BREAD, Items.APPLE, Items.COOKIE, Items.BEEF, Items.COD, Items.SWEET_BERRIES,
                Items.ROTTEN_FLESH, Items.MUSHROOM_STEW, Items.MILK_BUCKET, Items.POTION, Pantry.SEALED_CAN.get())) {
            // The flat generated model has 8 vertices; the families' meshes are drawn instead.
            int vertices = guiVertices(new ItemStack(item));
            // A flat item would give exactly 8, so any other non-zero count shows the family mesh
            // was used.
            assertTrue(vertices > 0 && vertices != 8, item + " drew " + vertices);
        }
    }

    @Test
    void aReloadEmptiesTheCachesSoTheNextDrawReadsTheMeshesAgain() throws Exception {
        Minecraft mc = Minecraft.getInstance();
        ItemStack cookie = new ItemStack(Items.COOKIE);
        // The bundled cookie mesh draws four vertices.
        assertEquals(4, guiVertices(cookie));
        Path mesh = override("snack/cookie_0.json");
        Files.createDirectories(mesh.getParent());
        // The override holds two faces with different colors: eight vertices in all.
        Files.writeString(mesh, "[" + FACE + "," + FACE.replace("\"color\":1", "\"color\":2") + "]");
        try {
            // Before a reload the cached mesh is still the one drawn.
            assertEquals(4, guiVertices(cookie), "cached until a reload");
            mc.reloadResources();
            // After reloadResources the two-face override is read, giving 8.
            assertEquals(8, guiVertices(cookie));
        } finally {
            Files.delete(mesh);
            // Deleting the override and reloading puts the bundled cookie back for later tests.
            mc.reloadResources();
        }
    }

    @Test
    void aMissingMeshFailsEveryDrawUntilItIsThere() throws IOException, Exception {
        Minecraft.getInstance();
        TaintedRenderer renderer = PantryClient.taintedRenderer();
        ItemStack eye = new ItemStack(Items.SPIDER_EYE);
        Path mesh = override("tainted/spider_eye_0.json");
        // The mod's own copy of the mesh, found the same way from the Pantry class's code source.
        Path real = Paths.get(Pantry.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                .resolve("assets/pantry/meshes/tainted/spider_eye_0.json");
        Path aside = real.resolveSibling("spider_eye_0.json.aside");
        // The file is moved aside and the cache dropped, so the next draw must look for the mesh
        // and fail.
        Files.move(real, aside);
        renderer.invalidate();
        try {
            var buffers = new MultiBufferSource.BufferSource();
            // A second draw throws too, so a failed read does not leave a usable cached mesh.
            assertThrows(IllegalStateException.class, () -> renderer.draw(eye, 0, new PoseStack(), buffers, 0xF000F0));
            assertThrows(IllegalStateException.class, () -> renderer.draw(eye, 0, new PoseStack(), buffers, 0xF000F0));
            Files.createDirectories(mesh.getParent());
            Files.writeString(mesh, "[" + FACE + "]");
            // Once the override exists, the same renderer reads it without invalidate and draws
            // its one face.
            renderer.draw(eye, 0, new PoseStack(), buffers, 0xF000F0);
            assertEquals(4, buffers.vertexCount());
        } finally {
            // The real file goes back and the override is removed before invalidating, whatever
            // happened above.
            Files.move(aside, real);
            Files.deleteIfExists(mesh);
            renderer.invalidate();
        }
    }
}
