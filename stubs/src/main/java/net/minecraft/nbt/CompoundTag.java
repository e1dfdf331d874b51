/*
 * Stand-in for Minecraft's CompoundTag: named values, kept as a JSON object.
 */
package net.minecraft.nbt;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class CompoundTag implements Tag {
    private final JsonObject json;

    public CompoundTag() { this(new JsonObject()); }

    public CompoundTag(JsonObject json) { this.json = json; }

    @Override public JsonObject json() { return json; }

    public boolean isEmpty() { return json.isEmpty(); }

    public boolean contains(String key) { return json.has(key); }

    /** Whether the key holds a value of this NBT type; only compounds (10) and numbers (99) are told apart. */
    public boolean contains(String key, int type) {
        JsonElement value = json.get(key);
        if (value == null) return false;
        return type == TAG_COMPOUND ? value.isJsonObject() : type != 99 || value.isJsonPrimitive();
    }

    public void put(String key, Tag value) { json.add(key, value.json()); }

    public void putBoolean(String key, boolean value) { json.addProperty(key, value); }

    public void putInt(String key, int value) { json.addProperty(key, value); }

    public void putFloat(String key, float value) { json.addProperty(key, value); }

    public void putDouble(String key, double value) { json.addProperty(key, value); }

    public void putString(String key, String value) { json.addProperty(key, value); }

    public CompoundTag getCompound(String key) {
        JsonElement value = json.get(key);
        return value != null && value.isJsonObject() ? new CompoundTag(value.getAsJsonObject()) : new CompoundTag();
    }

    public boolean getBoolean(String key) { JsonElement v = json.get(key); return v != null && v.getAsBoolean(); }

    /**
     * Where the key holds a value Gson can't read as this type, these getters throw, unlike
     * Minecraft's, which return the default of 0 or the empty string.
     */
    public int getInt(String key) { JsonElement v = json.get(key); return v == null ? 0 : v.getAsInt(); }

    public float getFloat(String key) { JsonElement v = json.get(key); return v == null ? 0F : v.getAsFloat(); }

    public double getDouble(String key) { JsonElement v = json.get(key); return v == null ? 0D : v.getAsDouble(); }

    public String getString(String key) { JsonElement v = json.get(key); return v == null ? "" : v.getAsString(); }

    @Override public String toString() { return json.toString(); }
}
