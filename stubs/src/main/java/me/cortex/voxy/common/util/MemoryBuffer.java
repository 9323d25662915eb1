package me.cortex.voxy.common.util;

import org.lwjgl.system.MemoryUtil;

/** Stand-in for voxy's MemoryBuffer: zeroed native memory of the given size. */
public class MemoryBuffer {
    public final long address;

    public MemoryBuffer(long size) {
        this.address = MemoryUtil.nmemCalloc(1, size);
    }
}
