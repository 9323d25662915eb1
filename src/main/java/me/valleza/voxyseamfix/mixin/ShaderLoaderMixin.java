/*
 * Hooks voxy's ShaderLoader.parse at its return so that each loaded shader source goes through
 * ShaderPatcher.patch together with its id, and the caller gets the patched text in its place.
 */
package me.valleza.voxyseamfix.mixin;

import me.cortex.voxy.client.core.gl.shader.ShaderLoader;
import me.valleza.voxyseamfix.ShaderPatcher;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ShaderLoader.class)
public class ShaderLoaderMixin {
    /**
     * RETURN so voxy has loaded the whole source before it is patched.
     */
    @Inject(method = "parse", at = @At("RETURN"), cancellable = true)
    private static void voxyseamfix$patchShader(String id, CallbackInfoReturnable<String> cir) {
        // setReturnValue only works because the inject is cancellable; the id is what appears in
        // the patcher's log lines, such as "pinned fluid surfaces in voxy:lod/quads.vert".
        cir.setReturnValue(ShaderPatcher.patch(id, cir.getReturnValue()));
    }
}
