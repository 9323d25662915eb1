/*
 * Implements ModelBufferAccess on voxy's model bake upload type by returning the native address of
 * its model buffer. This lets the model factory mixin write flags into it.
 */
package me.valleza.voxyseamfix.mixin;

import me.cortex.voxy.common.util.MemoryBuffer;
import me.valleza.voxyseamfix.ModelBufferAccess;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(targets = "me.cortex.voxy.client.core.model.ModelFactory$ModelBakeResultUpload")
public abstract class ModelBakeResultUploadMixin implements ModelBufferAccess {
    @Shadow
    @Final
    private MemoryBuffer model;

    @Override
    public long voxyseamfix$modelAddress() {
        // Raw address of the off-heap MemoryBuffer; reads or writes through it must stay inside
        // the model record.
        return this.model.address;
    }
}
