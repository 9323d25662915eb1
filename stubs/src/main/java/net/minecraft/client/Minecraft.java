package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;

/** Stand-in for the game client: holds the loaded level, null until one is loaded. */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public ClientLevel level;

    public static Minecraft getInstance() {
        return INSTANCE;
    }
}
