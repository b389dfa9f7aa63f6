// Stand-in for Minecraft's CompoundTag: named values, printed in SNBT form.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class CompoundTag implements Tag {
    /**
     * Keys keep insertion order here, so toString output is stable; Minecraft backs CompoundTag
     * with a HashMap, which does not keep insertion order.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    /** Plain Java data (maps, numbers, strings), as codecs produce it, in tag form. */
    public static Object fromJava(Object data) {
        if (!(data instanceof Map<?, ?> map)) {
            return data;
        }
        CompoundTag tag = new CompoundTag();
        map.forEach((key, value) -> tag.values.put((String) key, fromJava(value)));
        return tag;
    }

    /** Tag data back in the plain Java form that codecs read. */
    public static Object toJava(Object value) {
        if (!(value instanceof CompoundTag tag)) {
            return value;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        tag.values.forEach((key, child) -> data.put(key, toJava(child)));
        return data;
    }

    public void putRaw(String key, Object value) {
        values.put(key, value);
    }

    public java.util.Set<String> getAllKeys() {
        return values.keySet();
    }

    public Object getRaw(String key) {
        return values.get(key);
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public void remove(String key) {
        values.remove(key);
    }

    public void put(String key, Tag tag) {
        values.put(key, tag);
    }

    public void putByte(String key, byte value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, (byte) (value ? 1 : 0));
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public void putFloat(String key, float value) {
        values.put(key, value);
    }

    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putUUID(String key, UUID id) {
        values.put(key, new int[] {(int) (id.getMostSignificantBits() >> 32), (int) id.getMostSignificantBits(),
                (int) (id.getLeastSignificantBits() >> 32), (int) id.getLeastSignificantBits()});
    }

    public boolean hasUUID(String key) {
        return values.get(key) instanceof int[] ints && ints.length == 4;
    }

    public UUID getUUID(String key) {
        int[] ints = (int[]) values.get(key);
        return new UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL);
    }

    private Number number(String key) {
        return values.get(key) instanceof Number number ? number : 0;
    }

    public byte getByte(String key) {
        return number(key).byteValue();
    }

    public boolean getBoolean(String key) {
        return getByte(key) != 0;
    }

    public int getInt(String key) {
        return number(key).intValue();
    }

    public long getLong(String key) {
        return number(key).longValue();
    }

    public float getFloat(String key) {
        return number(key).floatValue();
    }

    public double getDouble(String key) {
        return number(key).doubleValue();
    }

    public String getString(String key) {
        return values.get(key) instanceof String string ? string : "";
    }

    public CompoundTag getCompound(String key) {
        return values.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    /**
     * The type argument is ignored: any stored ListTag comes back, where Minecraft gives an empty
     * list if its elements are of another type.
     */
    public ListTag getList(String key, int type) {
        return values.get(key) instanceof ListTag list ? list : new ListTag();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("{");
        values.forEach((key, value) -> {
            if (builder.length() > 1) {
                builder.append(',');
            }
            // Keys are written bare and strings (in format) unescaped; Minecraft's SNBT quotes
            // keys that need it and escapes quotes and backslashes inside strings.
            builder.append(key).append(':').append(format(value));
        });
        return builder.append('}').toString();
    }

    static String format(Object value) {
        return switch (value) {
            case Byte b -> b + "b";
            case Long l -> l + "L";
            case Float f -> f + "f";
            case Double d -> d + "d";
            case String s -> '"' + s + '"';
            case int[] ints -> "[I;" + String.join(",", java.util.Arrays.stream(ints).mapToObj(String::valueOf).toList()) + "]";
            default -> String.valueOf(value);
        };
    }
}
