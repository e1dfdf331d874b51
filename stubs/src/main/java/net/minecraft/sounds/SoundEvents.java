/*
 * Stand-in for Minecraft's SoundEvents that the mod and the stand-in game play.
 */
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    private SoundEvents() {}

    public static final SoundEvent GENERIC_EAT = sound("entity.generic.eat");
    public static final SoundEvent GENERIC_DRINK = sound("entity.generic.drink");
    public static final SoundEvent HONEY_DRINK = sound("item.honey_bottle.drink");
    public static final SoundEvent BOTTLE_FILL = sound("item.bottle.fill");
    public static final SoundEvent BUCKET_FILL = sound("item.bucket.fill");
    public static final SoundEvent CHORUS_FRUIT_TELEPORT = sound("item.chorus_fruit.teleport");
    public static final SoundEvent IRON_TRAPDOOR_OPEN = sound("block.iron_trapdoor.open");
    public static final SoundEvent LLAMA_SPIT = sound("entity.llama.spit");
    public static final SoundEvent PLAYER_BREATH = sound("entity.player.breath");
    public static final SoundEvent WOODEN_BUTTON_CLICK_ON = sound("block.wooden_button.click_on");
    public static final SoundEvent WOOL_BREAK = sound("block.wool.break");

    private static SoundEvent sound(String name) {
        return new SoundEvent(ResourceLocation.withDefaultNamespace(name));
    }
}
