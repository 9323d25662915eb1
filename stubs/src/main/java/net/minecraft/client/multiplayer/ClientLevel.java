package net.minecraft.client.multiplayer;

/** Stand-in for the game's client level: only its sea level. */
public class ClientLevel {
    private final int seaLevel;

    public ClientLevel(int seaLevel) {
        this.seaLevel = seaLevel;
    }

    public int getSeaLevel() {
        return seaLevel;
    }
}
