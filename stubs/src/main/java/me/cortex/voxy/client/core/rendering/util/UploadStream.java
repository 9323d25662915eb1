package me.cortex.voxy.client.core.rendering.util;

import java.util.ArrayList;
import java.util.List;

import me.cortex.voxy.client.core.gl.GlBuffer;
import org.lwjgl.system.MemoryUtil;

/** Stand-in for voxy's upload stream: hands out staging memory and copies it into the target buffers on commit. */
public class UploadStream {
    public static final UploadStream INSTANCE = new UploadStream();

    /** {staging, target, size} of each upload. */
    private final List<long[]> pending = new ArrayList<>();

    public long upload(GlBuffer buffer, long destOffset, long size) {
        long staging = MemoryUtil.nmemAlloc(size);
        pending.add(new long[]{staging, buffer.address + destOffset, size});
        return staging;
    }

    public void commit() {
        for (long[] upload : pending) {
            MemoryUtil.memCopy(upload[0], upload[1], upload[2]);
            MemoryUtil.nmemFree(upload[0]);
        }
        pending.clear();
    }
}
