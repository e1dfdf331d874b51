/*
 * Checks, once per food, that a player eating or drinking in third-person view turns head or body,
 * hides the eating arm, has the food drawn by the mod's layer, and returns to the rest pose after
 * letting go. A listener on RenderPlayerEvent.Post copies the model's rotations and arm visibility
 * into static fields after each frame, and the test reads them after each render call. Each case
 * starts a new world and sets the food level to 5. It ends by checking that off-hand use in first
 * person leaves the arm and head unposed.
 */
package dev.pantry.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import dev.norneria.core.EatingPreferences;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

/** Job 11: players seen in third person turn to their food, which the food layer draws. */
class ThirdPersonTest {
    /** The model as it was drawn in the last frame, read before the mod restores its arms. */
    private static float headPitch, hatPitch, bodyYaw, bodyPitch;
    private static boolean rightArmShown, leftArmShown;

    @BeforeAll
    static void watchTheModel() {
        // getInstance builds the client, loads the mods and joins a world on its first call, so
        // this runs before any listener is added or any test starts.
        Minecraft.getInstance();
        // HIGHEST priority runs this ahead of lower-priority Post listeners.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, RenderPlayerEvent.Post.class, event -> {
            PlayerModel<?> model = event.getRenderer().getModel();
            headPitch = model.head.xRot;
            hatPitch = model.hat.xRot;
            bodyYaw = model.body.yRot;
            bodyPitch = model.body.xRot;
            rightArmShown = model.rightArm.visible;
            leftArmShown = model.leftArm.visible;
        });
    }

    static Map<Item, String> foods() {
        // Each value is matched as a substring of a buffer key's text, so bread and cookie count
        // the same buffers; Map.of has no fixed order, so the cases may run in any order.
        return Map.of(Items.BREAD, "food_palette", Items.COOKIE, "food_palette", Items.POTION, "bottle", Items.BEEF, "meat_palette");
    }

    static java.util.Set<Item> items() { return foods().keySet(); }

    private static int drawn(Minecraft mc, Item food) {
        // Adds up the vertex counts of every buffer whose key text contains the food's name from
        // foods(); with no match the sum is 0.
        return mc.gameRenderer.buffers.vertices().entrySet().stream().filter(e -> e.getKey().toString().contains(foods().get(food)))
                .mapToInt(e -> e.getValue().size()).sum();
    }

    @ParameterizedTest
    @MethodSource("items")
    void theEaterTurnsToTheFoodAndBlendsBackAfterwards(Item food) {
        Minecraft mc = Minecraft.getInstance();
        mc.newWorld();
        EatingClientConfig.set(EatingPreferences.DEFAULT);
        mc.getSingleplayerServer().player.getFoodData().setFoodLevel(5);
        mc.getSingleplayerServer().player.getInventory().setItem(0, new ItemStack(food));
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        try {
            // The slot was set on the server player, and tick copies server slots to the client
            // player, so the client holds the food before the first frame.
            mc.tick(2);
            mc.render(0F);
            // At rest no pose is applied, so the pitch must be exactly zero.
            assertEquals(0F, headPitch, 0F);
            int held = drawn(mc, food);
            assertTrue(held > 0, "the held-item layer draws the food through the mod's renderer");
            // Pressing counts a click, which handleKeybinds turns into startUseItem on the next
            // tick.
            mc.options.keyUse.setDown(true);
            boolean turned = false, foodDrawn = false;
            // Up to 14 frames of 5 ticks each; the loop stops early once the client player is no
            // longer using the item, as when eating finishes.
            for (int frame = 0; frame < 14; frame++) {
                mc.tick(5);
                mc.render(0.5F);
                if (!mc.player.isUsingItem()) break;
                turned |= headPitch != 0F || bodyYaw != 0F || bodyPitch != 0F;
                assertEquals(headPitch, hatPitch, 0F, "the hat follows the head");
                assertFalse(rightArmShown, "the eating arm is left to the food layer");
                // Bread and potion must hide both arms; beef and cookie may keep the left arm
                // shown.
                if (food != Items.BEEF && food != Items.COOKIE) assertFalse(leftArmShown, "both arms for two-handed foods");
                foodDrawn |= drawn(mc, food) > 0;
                // Drawn once, by the food layer; an idle potion is drawn by both layers at one spot.
                if (frame == 0 && food != Items.POTION) assertEquals(held, drawn(mc, food), "the held item is not drawn again");
            }
            assertTrue(turned, food + ": head or body turned");
            assertTrue(foodDrawn, food + " drawn by the layer");

            mc.options.keyUse.setDown(false);
            // Sixty ticks after release give the pose time to blend back, checked within 1e-4
            // rather than exactly.
            mc.tick(60);
            mc.render(0F);
            assertEquals(0F, headPitch, 1e-4F, "blended back");
            assertTrue(rightArmShown && leftArmShown);

            mc.options.setCameraType(CameraType.FIRST_PERSON);
            mc.getSingleplayerServer().player.getInventory().setItem(0, ItemStack.EMPTY);
            // With slot 0 now empty, startUseItem skips the empty main hand and tries the off
            // hand, which the next assertions expect.
            mc.getSingleplayerServer().player.getInventory().setItem(36, new ItemStack(food));
            // One tick copies the changed slots to the client before the key is pressed.
            mc.tick();
            mc.options.keyUse.setDown(true);
            mc.tick(20);
            assertEquals(InteractionHand.OFF_HAND, mc.player.getUsedItemHand());
            mc.render(0.5F);
            PlayerModel<?> model = ((net.minecraft.client.renderer.entity.player.PlayerRenderer)
                    mc.getEntityRenderDispatcher().getRenderer(mc.player)).getModel();
            assertEquals(0F, model.rightArm.xRot, 0F, "the first-person arm keeps its own pose");
            assertEquals(0F, model.head.xRot, 0F);
        } finally {
            // newWorld does not touch options, so a failed case would otherwise leave the key held
            // and the camera in third person for the next one.
            mc.options.keyUse.setDown(false);
            mc.options.setCameraType(CameraType.FIRST_PERSON);
        }
    }
}
