package me.cortex.voxy.client.core.model;

import me.cortex.voxy.common.util.MemoryBuffer;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.world.level.block.state.BlockState;
import org.lwjgl.system.MemoryUtil;

/** Stand-in for voxy's ModelFactory: bakes a model record (flagsA at byte 24, bit 8 when shaded) and uploads it. */
public class ModelFactory {
    private static final class ModelBakeResultUpload {
        private final MemoryBuffer model = new MemoryBuffer(64);
    }

    private ModelBakeResultUpload processTextureBakeResult(int blockId, BlockState blockState, ColourDepthTextureData[] textureData,
                                                           boolean isShaded, boolean darkenedTinting, ChunkSectionLayer layer) {
        ModelBakeResultUpload upload = new ModelBakeResultUpload();
        MemoryUtil.memPutInt(upload.model.address + 24, isShaded ? 8 : 0);
        return upload;
    }

    /** Bakes the state's model and returns its flagsA as uploaded. */
    public int addEntry(int blockId, BlockState blockState, boolean isShaded, ChunkSectionLayer layer) {
        ModelBakeResultUpload upload = processTextureBakeResult(blockId, blockState, new ColourDepthTextureData[0], isShaded, false, layer);
        return MemoryUtil.memGetInt(upload.model.address + 24);
    }
}
