package me.cortex.voxy.client.core.gl;

import org.lwjgl.system.MemoryUtil;

/** Stand-in for voxy's GPU buffer: zeroed native memory of the given size. */
public class GlBuffer {
    public final long address;

    public GlBuffer(long size) {
        this.address = MemoryUtil.nmemCalloc(1, size);
    }
}
