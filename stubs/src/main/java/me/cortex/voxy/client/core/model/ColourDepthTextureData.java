package me.cortex.voxy.client.core.model;

/** Stand-in for voxy's baked face texture data; the mod only passes it along. */
public final class ColourDepthTextureData {
}
