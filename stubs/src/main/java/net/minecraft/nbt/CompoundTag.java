// Stand-in for Minecraft's CompoundTag (not the real game): named tags, read back with defaults.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag out = new CompoundTag();
        tags.forEach((key, tag) -> out.tags.put(key, tag.copy()));
        return out;
    }

    @Nullable
    public Tag m_128365_(String key, Tag tag) {
        if (tag == null) {
            throw new NullPointerException("Invalid null NBT value with key " + key);
        }
        return tags.put(key, tag);
    }

    public void remove(String key) {
        tags.remove(key);
    }

    public int m_128440_() {
        return tags.size();
    }

    /** Type 99 matches any number. */
    public boolean m_128425_(String key, int type) {
        Tag tag = tags.get(key);
        if (tag == null) {
            return false;
        }
        return tag.getId() == type || (type == 99 && tag instanceof Numeric);
    }

    public void m_128405_(String key, int value) {
        tags.put(key, new Numeric(TAG_INT, value));
    }

    public void m_128356_(String key, long value) {
        tags.put(key, new Numeric(TAG_LONG, value));
    }

    public void putFloat(String key, float value) {
        tags.put(key, new Numeric(TAG_FLOAT, value));
    }

    /**
     * Stores an int tag, where the game stores a byte tag; getBoolean still reads any nonzero
     * number as true.
     */
    public void putBoolean(String key, boolean value) {
        tags.put(key, new Numeric(TAG_INT, value ? 1 : 0));
    }

    public void putString(String key, String value) {
        tags.put(key, new Text(value));
    }

    public void m_128362_(String key, UUID id) {
        long most = id.getMostSignificantBits();
        long least = id.getLeastSignificantBits();
        tags.put(key, new IntArray(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    public boolean m_128403_(String key) {
        return tags.get(key) instanceof IntArray array && array.value().length == 4;
    }

    public UUID m_128342_(String key) {
        int[] v = ((IntArray) tags.get(key)).value();
        return new UUID((long) v[0] << 32 | v[1] & 0xFFFFFFFFL, (long) v[2] << 32 | v[3] & 0xFFFFFFFFL);
    }

    private Number number(String key) {
        return tags.get(key) instanceof Numeric n ? n.value() : 0;
    }

    public int m_128451_(String key) {
        return number(key).intValue();
    }

    public long m_128454_(String key) {
        return number(key).longValue();
    }

    public float getFloat(String key) {
        return number(key).floatValue();
    }

    public boolean getBoolean(String key) {
        return number(key).intValue() != 0;
    }

    public String getString(String key) {
        return tags.get(key) instanceof Text text ? text.value() : "";
    }

    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    /** An empty list when missing or holding another element type. */
    public ListTag m_128437_(String key, int elementType) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.get(0).getId() == elementType)) {
            return list;
        }
        return new ListTag();
    }

    @Override
    public String toString() {
        return tags.toString();
    }
}
