/*
 * Stand-in for the Punchy mod's config class, which cannot be had: it keeps no hand blacklisted
 * by itself. The mod's PunchyCompatMixin targets isHandBlacklisted.
 */
package punchy.config;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;

public final class PunchyConfig {
    private PunchyConfig() {}

    public static boolean isHandBlacklisted(Player player, InteractionHand hand) { return false; }
}
