// Stand-in for Minecraft's ListTag (not the real game): a list of tags of one type.
package net.minecraft.nbt;

import java.util.ArrayList;

public class ListTag extends ArrayList<Tag> implements Tag {

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        ListTag out = new ListTag();
        forEach(tag -> out.add(tag.copy()));
        return out;
    }

    /**
     * A negative index throws here, where the game's ListTag gives an empty compound, or 0.0 from
     * m_128772_.
     */
    public CompoundTag m_128728_(int index) {
        return index < size() && get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public double m_128772_(int index) {
        return index < size() && get(index) instanceof Numeric n && n.getId() == TAG_DOUBLE
                ? n.value().doubleValue() : 0.0D;
    }

    public static ListTag ofDoubles(double... values) {
        ListTag list = new ListTag();
        for (double value : values) {
            list.add(new Numeric(TAG_DOUBLE, value));
        }
        return list;
    }
}
