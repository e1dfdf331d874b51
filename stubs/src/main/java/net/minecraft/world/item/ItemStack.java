/*
 * Stand-in for Minecraft's ItemStack: an item, a count and the components set on this stack over
 * the item's defaults. Saved and sent through the components' codecs.
 */
package net.minecraft.world.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    /** The component values set on this stack; a null value hides the item's default. */
    private final Map<DataComponentType<?>, Object> patch = new LinkedHashMap<>();
    private final Item item;
    private int count;

    public static final Codec<ItemStack> CODEC = Codec.of(stack -> {
        JsonObject json = new JsonObject();
        json.addProperty("id", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        json.addProperty("count", stack.count);
        JsonObject components = new JsonObject();
        stack.patch.forEach((type, value) -> encode(components, type, value));
        if (!components.isEmpty()) json.add("components", components);
        return json;
    }, element -> {
        JsonObject json = element.getAsJsonObject();
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(json.get("id").getAsString()));
        if (item == null) throw new IllegalArgumentException("Unknown item " + json.get("id"));
        ItemStack stack = new ItemStack(item, json.has("count") ? json.get("count").getAsInt() : 1);
        if (json.has("components")) {
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("components").entrySet()) {
                DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(entry.getKey()));
                if (type == null || type.codec() == null) throw new IllegalArgumentException("Unknown component " + entry.getKey());
                stack.patch.put(type, type.codec().decode(entry.getValue()));
            }
        }
        return stack;
    });

    @SuppressWarnings("unchecked")
    private static <T> void encode(JsonObject components, DataComponentType<T> type, Object value) {
        // Components without a codec, and hidden defaults stored as null, are left out, so they
        // are lost when the stack is read back; Minecraft saves a hidden default as a key prefixed
        // with an exclamation mark.
        if (type.codec() != null && value != null)
            components.add(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString(), type.codec().encode((T) value));
    }

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) { this.count = count; }

    public void grow(int amount) { count += amount; }

    public void shrink(int amount) { count -= amount; }

    /** Shrinks the stack unless the entity is a player who builds instantly. */
    public void consume(int amount, LivingEntity entity) {
        if (!(entity instanceof Player player) || !player.getAbilities().instabuild) shrink(amount);
    }

    public ItemStack split(int amount) {
        ItemStack part = copyWithCount(Math.min(amount, count));
        shrink(part.count);
        return part;
    }

    public ItemStack copy() { return copyWithCount(count); }

    public ItemStack copyWithCount(int newCount) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, newCount);
        copy.patch.putAll(patch);
        return copy;
    }

    public boolean is(Item other) { return getItem() == other; }

    public boolean is(TagKey<Item> tag) { return tag.contains(BuiltInRegistries.ITEM.getKey(getItem())); }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        if (isEmpty()) return null;
        if (patch.containsKey(type)) return (T) patch.get(type);
        return (T) getItem().components().get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value == null ? fallback : value;
    }

    public boolean has(DataComponentType<?> type) { return get(type) != null; }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        T old = (T) get(type);
        if (Objects.equals(value, getItem().components().get(type))) patch.remove(type);
        else patch.put(type, value);
        return old;
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        T old = get(type);
        patch.put(type, null);
        return old;
    }

    public int getMaxStackSize() { return getOrDefault(DataComponents.MAX_STACK_SIZE, 1); }

    public int getMaxDamage() { return getOrDefault(DataComponents.MAX_DAMAGE, 0); }

    public boolean isDamageableItem() { return getMaxDamage() > 0; }

    public int getDamageValue() { return Math.max(0, Math.min(getOrDefault(DataComponents.DAMAGE, 0), getMaxDamage())); }

    public void setDamageValue(int damage) { set(DataComponents.DAMAGE, Math.max(0, Math.min(damage, getMaxDamage()))); }

    public boolean isDamaged() { return isDamageableItem() && getDamageValue() > 0; }

    public FoodProperties getFoodProperties(LivingEntity entity) { return get(DataComponents.FOOD); }

    /** The enchantment glint: only the enchanted golden apple has it here. */
    public boolean hasFoil() { return is(Items.ENCHANTED_GOLDEN_APPLE); }

    /**
     * A custom name component is not consulted here, so the item's translated name is always used,
     * unlike Minecraft.
     */
    public Component getHoverName() { return getItem().getName(this); }

    /**
     * Only the name and the item's own lines are listed here, while Minecraft also adds lines such
     * as enchantments, attribute modifiers and, with advanced tooltips, durability and the item
     * id.
     */
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        getItem().appendHoverText(this, context, lines, flag);
        return lines;
    }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public int getUseDuration(LivingEntity entity) { return getItem().getUseDuration(this, entity); }

    public UseAnim getUseAnimation() { return getItem().getUseAnimation(this); }

    public void onUseTick(Level level, LivingEntity entity, int remaining) { getItem().onUseTick(level, entity, this, remaining); }

    public ItemStack finishUsingItem(Level level, LivingEntity entity) { return getItem().finishUsingItem(this, level, entity); }

    public void releaseUsing(Level level, LivingEntity entity, int timeLeft) { getItem().releaseUsing(this, level, entity, timeLeft); }

    public boolean isBarVisible() { return getItem().isBarVisible(this); }

    public int getBarWidth() { return getItem().getBarWidth(this); }

    public int getBarColor() { return getItem().getBarColor(this); }

    /**
     * Minecraft throws when saving an empty stack, while this stub has no such check.
     */
    public Tag save(HolderLookup.Provider registries) { return new CompoundTag(CODEC.encode(this).getAsJsonObject()); }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        try {
            return tag.isEmpty() ? EMPTY : CODEC.decode(tag.json());
        } catch (RuntimeException invalid) {
            return EMPTY;
        }
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.is(b.getItem()); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        if (a.isEmpty()) return true;
        for (DataComponentType<?> type : BuiltInRegistries.DATA_COMPONENT_TYPE)
            if (!Objects.equals(a.get(type), b.get(type))) return false;
        return true;
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    public static int hashItemAndComponents(ItemStack stack) {
        int hash = 31 + stack.getItem().hashCode();
        for (DataComponentType<?> type : BuiltInRegistries.DATA_COMPONENT_TYPE) hash = 31 * hash + Objects.hashCode(stack.get(type));
        return hash;
    }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
