package me.cortex.voxy.client.core.rendering.section.backend.mdic;

import me.cortex.voxy.client.core.gl.GlBuffer;
import me.cortex.voxy.client.core.rendering.util.UploadStream;
import org.lwjgl.system.MemoryUtil;

/** Stand-in for voxy's MDIC section renderer: uploads its own part of the scene uniform, the base section at byte 64. */
public class MDICSectionRenderer {
    private final GlBuffer uniform;

    public MDICSectionRenderer(GlBuffer uniform) {
        this.uniform = uniform;
    }

    public void uploadUniformBuffer(MDICViewport viewport) {
        long ptr = UploadStream.INSTANCE.upload(this.uniform, 64, 12);
        MemoryUtil.memPutInt(ptr, viewport.section.x);
        MemoryUtil.memPutInt(ptr + 4, viewport.section.y);
        MemoryUtil.memPutInt(ptr + 8, viewport.section.z);
        UploadStream.INSTANCE.commit();
    }
}
