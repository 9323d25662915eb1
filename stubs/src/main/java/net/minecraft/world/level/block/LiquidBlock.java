package net.minecraft.world.level.block;

/** Stand-in for the game's fluid block (water, lava). */
public class LiquidBlock extends Block {
}
