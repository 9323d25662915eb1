package me.valleza.voxyseamfix;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VoxySeamFix implements ClientModInitializer {
    public static final String MOD_ID = "voxy-seam-fix";
    /**
     * Logged under the mod id rather than the class name.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /** Byte offset of BlockModel.flagsA in the model record. */
    public static final long BLOCK_MODEL_FLAGS_OFFSET = 24;
    /** The flagsA bit the patched shader reads as "is fluid" (16u). */
    public static final int FLUID_MODEL_FLAG = 1 << 4;

    /** Byte offset of voxyseamfix_fluidSurfaceY in mdic's SceneUniform block. */
    public static final long SCENE_UNIFORM_FLUID_SURFACE_OFFSET = 92;

    private static SeamFixConfig config;

    @Override
    public void onInitializeClient() {
        // Loaded eagerly here, but config() also loads lazily in case shaders are patched before
        // init.
        config = SeamFixConfig.loadOrCreate();
    }

    public static SeamFixConfig config() {
        if (config == null) {
            config = SeamFixConfig.loadOrCreate();
        }
        return config;
    }

    /**
     * The sea surface for a section, as an offset from that section's base Y.
     *
     * <p>NaN is a value, not a failure: every comparison against it is false in GLSL, so
     * writing it disables the pin and voxy mips the way it always did.
     */
    public static float relativeFluidSurfaceY(int baseSectionY) {
        // NaN makes every comparison false in the shader, turning the pin off.
        if (!config().enabled) return Float.NaN;
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return Float.NaN;

        int override = config().fluidSurfaceY;
        // Zero or above overrides; any negative value, not only -1, falls back to the level's sea
        // level.
        int surface = override >= 0 ? override : level.getSeaLevel();
        // Sections are 32 blocks tall, so base Y is y<<5; e.g. sea 63 with section y 1 gives 63-32
        // = 31.
        return (float) surface - (baseSectionY << 5);
    }
}
