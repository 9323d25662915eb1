package net.minecraft.client.renderer.chunk;

/** Stand-in for the game's chunk render layers. */
public enum ChunkSectionLayer {
    /**
     * The game's enum has more layers than these two.
     */
    SOLID, TRANSLUCENT
}
