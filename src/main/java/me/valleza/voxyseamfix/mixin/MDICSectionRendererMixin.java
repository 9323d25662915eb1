/*
 * After voxy fills the MDIC scene uniform buffer, writes the sea surface Y into the extra float
 * slot that the patched shader declares. The value is relative to the viewport's section base, and
 * NaN turns the pin off.
 */
package me.valleza.voxyseamfix.mixin;

import me.cortex.voxy.client.core.gl.GlBuffer;
import me.cortex.voxy.client.core.rendering.section.backend.mdic.MDICSectionRenderer;
import me.cortex.voxy.client.core.rendering.section.backend.mdic.MDICViewport;
import me.cortex.voxy.client.core.rendering.util.UploadStream;
import me.valleza.voxyseamfix.VoxySeamFix;

import org.lwjgl.system.MemoryUtil;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MDICSectionRenderer.class)
public class MDICSectionRendererMixin {
    /**
     * voxy's uniform buffer for this renderer, written here at a fixed offset.
     */
    @Shadow
    @Final
    private GlBuffer uniform;

    /**
     * Writes the sea surface, relative to the viewport's section, into the uniform slot
     * the patched shader reads.
     */
    @Inject(method = "uploadUniformBuffer", at = @At("TAIL"))
    private void voxyseamfix$uploadFluidSurface(MDICViewport viewport, CallbackInfo ci) {
        // Reserves 4 bytes at offset 92 of the uniform buffer and returns a writable address. The
        // offset must match where UNIFORM_PATCH placed the float.
        long ptr = UploadStream.INSTANCE.upload(this.uniform, VoxySeamFix.SCENE_UNIFORM_FLUID_SURFACE_OFFSET, 4);
        // Example: a sea level of 63 with section y 1 gives 63 - (1<<5) = 31.
        MemoryUtil.memPutFloat(ptr, VoxySeamFix.relativeFluidSurfaceY(viewport.section.y));
        // The float written to ptr reaches the buffer only once it is committed.
        UploadStream.INSTANCE.commit();
    }
}
