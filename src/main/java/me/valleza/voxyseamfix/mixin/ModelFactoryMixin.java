/*
 * Right after voxy bakes a block model, sets bit 16 in the flagsA word of the resulting record
 * when the block is a LiquidBlock. That is the bit voxyseamfix_modelIsFluid tests in the patched
 * shader.
 */
package me.valleza.voxyseamfix.mixin;

import me.cortex.voxy.client.core.model.ColourDepthTextureData;
import me.cortex.voxy.client.core.model.ModelFactory;
import me.valleza.voxyseamfix.ModelBufferAccess;
import me.valleza.voxyseamfix.VoxySeamFix;

import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.lwjgl.system.MemoryUtil;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Tags fluid models with the fluid flag so the shader can pin their top faces.
 * Voxy owns the model buffer, so it is written by address.
 */
@Mixin(ModelFactory.class)
public class ModelFactoryMixin {
    @Inject(method = "processTextureBakeResult", at = @At("RETURN"))
    private void voxyseamfix$markFluidModels(int blockId, BlockState blockState, ColourDepthTextureData[] textureData,
                                             boolean isShaded, boolean darkenedTinting, ChunkSectionLayer layer,
                                             CallbackInfoReturnable<Object> cir) {
        // Non-fluid blocks are left unchanged, so their models never carry the fluid bit.
        if (!(blockState.getBlock() instanceof LiquidBlock)) return;
        // The return value is typed Object; the pattern both confirms it is the mixed-in upload
        // type and binds it for the address lookup.
        if (!(cir.getReturnValue() instanceof ModelBufferAccess access)) return;

        // flagsA sits 24 bytes into the model record.
        long flags = access.voxyseamfix$modelAddress() + VoxySeamFix.BLOCK_MODEL_FLAGS_OFFSET;
        // Reads the int and ORs the flag into it, which keeps existing bits such as the shading
        // bit 8 intact.
        MemoryUtil.memPutInt(flags, MemoryUtil.memGetInt(flags) | VoxySeamFix.FLUID_MODEL_FLAG);
    }
}
