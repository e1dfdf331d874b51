/*
 * Exercises placed food in a single-player world built by Scenario. A PlacedAppleEntity is spawned
 * on the server, and the client is ticked so physics and syncing run. The test then checks both
 * the server entity and the client's copy. The three tests cover falling and resting, knockback
 * from damage, and a save-and-load round trip through a CompoundTag. They also cover breaking into
 * a PlacedAppleDropEntity after enough hits close together, and pickup by a sneaking player.
 */
package dev.pantry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Job 9, world part: placed food falls, rests, is pushed, breaks, is picked up and saved. */
class PlacedFoodTest {
    @Test
    void fallsRestsIsPushedAndComesBackAfterSaveAndLoad() {
        Scenario game = new Scenario();
        // Spawned two blocks up at z=2 with a stack of four, so the later ItemStack.matches check,
        // which compares counts too, shows the whole stack survives the save.
        PlacedAppleEntity food = new PlacedAppleEntity(game.server.level(), 0, 2, 2, new ItemStack(Items.COOKED_COD, 4));
        game.server.level().addFreshEntity(food);
        // Forty ticks give time to drop the two blocks and settle, so the next lines see it
        // resting at y=0 with no motion.
        game.mc.tick(40);
        assertEquals(0.0, food.getY());
        assertTrue(food.onGround());
        assertEquals(Vec3.ZERO, food.getDeltaMovement());
        assertEquals(0.68F, food.getBbWidth());
        assertEquals(0.0, game.mc.level.getEntity(food.getId()).getY(), "the client's copy rests too");

        // The damage source carries the server player as its attacker; the food at z=2 is expected
        // to move in +z, away from that player.
        food.hurt(new DamageSource(game.server), 1F);
        assertTrue(food.getDeltaMovement().z > 0, "pushed away from the attacker");
        // Ten ticks let the push carry it past its starting z of 2.
        game.mc.tick(10);
        assertTrue(food.getZ() > 2);

        // Anchored is set before saving so the round trip also checks that this flag survives,
        // alongside the item and position.
        food.setAnchored(true);
        CompoundTag saved = new CompoundTag();
        food.save(saved);
        // loadEntity builds a new entity from the type id in the tag, so the instance check shows
        // the type was written and can be read back.
        Entity loaded = Entity.loadEntity(saved, game.server.level());
        PlacedAppleEntity copy = assertInstanceOf(PlacedAppleEntity.class, loaded);
        assertTrue(ItemStack.matches(food.getItem(), copy.getItem()));
        assertEquals(food.position(), copy.position());
        assertTrue(copy.isAnchored());
    }

    @Test
    void breaksIntoADropAfterFourDamageWithinTenTicks() {
        Scenario game = new Scenario();
        PlacedAppleEntity food = new PlacedAppleEntity(game.server.level(), 0, 0, 1, new ItemStack(Items.APPLE));
        game.server.level().addFreshEntity(food);
        game.mc.player.setXRot(60F);
        game.mc.tick();
        // Four single-tick attack presses, each followed by eleven idle ticks; the gap is longer
        // than the ten-tick window, so the damage count starts over each hit and the food
        // survives.
        for (int hit = 0; hit < 4; hit++) {
            game.mc.options.keyAttack.setDown(true);
            game.mc.tick();
            game.mc.options.keyAttack.setDown(false);
            game.mc.tick(11);
        }
        assertFalse(food.isRemoved(), "hits more than 10 ticks apart start over");
        // Four hits in the same tick fall inside the window and reach the four damage that breaks
        // it.
        for (int hit = 0; hit < 4; hit++) food.hurt(new DamageSource(game.server), 1F);
        assertTrue(food.isRemoved());
        // The drop is searched for in the removed food's last box grown by one block; exactly one
        // drop holding one apple is expected.
        var drops = game.server.level().getEntitiesOfClass(PlacedAppleDropEntity.class, food.getBoundingBox().inflate(1), e -> true);
        assertEquals(1, drops.size());
        assertEquals(1, drops.get(0).getItem().getCount());
    }

    @Test
    void aSneakingEmptyHandPicksItUp() {
        Scenario game = new Scenario();
        PlacedAppleEntity food = new PlacedAppleEntity(game.server.level(), 0, 0, 1, new ItemStack(Items.BREAD));
        game.server.level().addFreshEntity(food);
        game.mc.player.setXRot(60F);
        // Use is held for two ticks while standing, which must not pick the food up.
        game.mc.options.keyUse.setDown(true);
        game.mc.tick(2);
        assertFalse(food.isRemoved(), "standing players do not pick up");
        // Adding sneak while use is still held gives the pickup six ticks to happen and the bread
        // to reach the server inventory.
        game.mc.options.keyShift.setDown(true);
        game.mc.tick(6);
        assertTrue(food.isRemoved());
        assertEquals(1, game.server.getInventory().countItem(Items.BREAD));
    }
}
