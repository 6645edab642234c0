// Stand-in for Minecraft's NBT Tag (not the real game): a tag with its type id, and the plain
// value tags as records.
package net.minecraft.nbt;

public interface Tag {
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;

    byte getId();

    Tag copy();

    /** An int, long, float or double tag. */
    record Numeric(byte getId, Number value) implements Tag {
        @Override
        public Tag copy() {
            return this;
        }

        @Override
        public String toString() {
            return value + (getId == TAG_LONG ? "L" : getId == TAG_FLOAT ? "f" : getId == TAG_DOUBLE ? "d" : "");
        }
    }

    record Text(String value) implements Tag {
        @Override
        public byte getId() {
            return TAG_STRING;
        }

        @Override
        public String toString() {
            return '"' + value + '"';
        }

        @Override
        public Tag copy() {
            return this;
        }
    }

    record IntArray(int[] value) implements Tag {
        @Override
        public byte getId() {
            return TAG_INT_ARRAY;
        }

        @Override
        public Tag copy() {
            return new IntArray(value.clone());
        }
    }
}
