// Stand-in for Minecraft's DifficultyInstance (not the real game): the local difficulty at a
// place, which rises with the level's age.
package net.minecraft.world;

public record DifficultyInstance(Difficulty base, float effectiveDifficulty) {

    public DifficultyInstance(Difficulty base, long levelTime) {
        this(base, base == Difficulty.PEACEFUL ? 0.0F
                : base.ordinal() * (0.75F + Math.min(1.0F, levelTime / 1440000.0F) * 0.25F));
    }
}
