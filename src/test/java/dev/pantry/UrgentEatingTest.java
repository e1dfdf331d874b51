/*
 * Tests urgent eating. With ADAPTIVE style sent to the server as a network code, a player in
 * danger gets a shortened use whose remaining ticks match on client and server. The bite sounds
 * and crumb particles then land at fixed ticks of that shorter use. A second test walks
 * UrgentUse.danger through low health with recent damage, that damage aging out, nearby zombies,
 * and creative mode.
 */
package dev.pantry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import dev.norneria.core.EatingPreferences;
import dev.norneria.core.EatingPreferences.Input;
import dev.norneria.core.EatingPreferences.Style;
import dev.norneria.core.EatingPreferences.Visual;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Job 5: eating shortened in danger, with the bites replayed on the authored timeline. */
class UrgentEatingTest {
    /**
     * Builds a Scenario and sends 3D, ADAPTIVE and HOLD as a network code; preferences() ticks
     * once to deliver it.
     */
    private static Scenario adaptive() {
        return new Scenario().preferences(new EatingPreferences(Visual.THREE_D, Style.ADAPTIVE, Input.HOLD).networkCode());
    }

    @Test
    void lowHealthShortensTheUseOnBothSidesAndReplaysTheBites() {
        Scenario game = adaptive().give(new ItemStack(Items.ROTTEN_FLESH));
        // Health 5 puts the player in danger, so rotten flesh's use is cut from 144 ticks to 25.
        game.server.setHealth(5F);
        game.mc.tick();
        game.mc.options.keyUse.setDown(true);
        game.mc.tick(3);
        assertTrue(UrgentUse.active(game.mc.player));
        assertEquals(25, UrgentUse.total(game.mc.player));
        assertEquals(144, UrgentUse.original(game.mc.player));
        // Both sides must report the same remaining ticks for the shortened use.
        assertEquals(game.server.getUseItemRemainingTicks(), game.mc.player.getUseItemRemainingTicks());
        game.mc.options.keyUse.setDown(false);
        game.mc.tick();

        // A fresh world repeats the setup so eat() measures a whole use from its start.
        game = adaptive().give(new ItemStack(Items.ROTTEN_FLESH));
        game.server.setHealth(5F);
        game.mc.tick();
        assertEquals(25, game.eat());
        // Bites are heard 11 and 21 ticks into the 25-tick use, and crumbs fly on the same two
        // ticks.
        assertEquals(List.of(11L, 21L), game.heard(SoundEvents.GENERIC_EAT));
        assertEquals(List.of(11L, 21L), game.crumbs());
    }

    @Test
    void dangerFollowsItsRules() {
        Scenario game = adaptive();
        assertFalse(UrgentUse.danger(game.server));
        // Health 12 out of the usual 20 is 60%; the message treats this drop as recent damage.
        game.server.setHealth(12F);
        game.mc.tick(2);
        assertTrue(UrgentUse.danger(game.server), "recent damage at 60% health");
        // Sixty-two more ticks put that damage past the 60-tick window, so danger lapses.
        game.mc.tick(62);
        assertFalse(UrgentUse.danger(game.server), "damage older than 60 ticks");
        // One zombie three blocks away scores 3 points, too few for danger; the second one brings
        // the total to 6.
        Zombie near = EntityType.ZOMBIE.create(game.server.level());
        near.setPos(3, 0, 0);
        game.server.level().addFreshEntity(near);
        assertFalse(UrgentUse.danger(game.server), "one close enemy is 3 points");
        Zombie other = EntityType.ZOMBIE.create(game.server.level());
        other.setPos(0, 0, 3);
        game.server.level().addFreshEntity(other);
        assertTrue(UrgentUse.danger(game.server), "two close enemies are 6 points");
        // instabuild is the creative-mode ability flag; with it set, danger is false even with
        // both zombies close.
        game.server.getAbilities().instabuild = true;
        assertFalse(UrgentUse.danger(game.server), "creative players are never in danger");
    }
}
