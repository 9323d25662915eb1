/*
 * Rewrites voxy's GLSL by exact text replacement at three anchors. It adds a float member after
 * cameraSubPos in the uniform block, adds a fluid-flag test after modelIsShaded, and swaps the
 * quad setup so fluid top faces get pinned to one surface plane. patch first reads the config and
 * records which anchors are present. It then drops the quad rewrite if either of the other two is
 * missing, and applies what is left. WARNED makes each warning key log at most once for the life
 * of the class.
 */
package me.valleza.voxyseamfix;

import java.util.HashSet;
import java.util.Set;

/**
 * GLSL source rewriting for voxy's shaders.
 */
public final class ShaderPatcher {
    private ShaderPatcher() {}

    /**
     * Holds warning keys already logged ("quad" and "partial"), so repeated shader loads do not
     * repeat a warning.
     */
    private static final Set<String> WARNED = new HashSet<>();

    /**
     * Joins with "\n" only, so an anchor matches only shader text that uses the same line breaks
     * and exact indentation.
     */
    private static String glsl(String... lines) {
        return String.join("\n", lines);
    }

    // --- anchors, matched against voxy's shader text ---------------------

    private static final String UNIFORM_ANCHOR = glsl(
            "    vec3 cameraSubPos;",
            "};");
    /**
     * The added float goes right after cameraSubPos, and the uniform upload writes 4 bytes at byte
     * offset 92 expecting this slot.
     */
    private static final String UNIFORM_PATCH = glsl(
            "    vec3 cameraSubPos;",
            "    float voxyseamfix_fluidSurfaceY;",
            "};");

    /**
     * Bit 8u is the existing shading flag; the added helper reads bit 16u, which the model factory
     * mixin sets on fluid models.
     */
    private static final String MODEL_ANCHOR = glsl(
            "bool modelIsShaded(BlockModel model) {",
            "    return ((model.flagsA)&8u) != 0;",
            "}");
    // Adds a fluid flag test next to voxy's shading test.
    private static final String MODEL_PATCH = glsl(
            "bool modelIsShaded(BlockModel model) {",
            "    return ((model.flagsA)&8u) != 0;",
            "}",
            "",
            "bool voxyseamfix_modelIsFluid(BlockModel model) {",
            "    return ((model.flagsA)&16u) != 0;",
            "}");

    private static final String QUAD_ANCHOR = glsl(
            "    vec3 quadStart = extractPos(rawQuad);",
            "    float depthOffset = extractFaceIndentation(faceData);",
            "    quadStart += swizzelDataAxis(face>>1, vec3(faceSize.xz, mix(depthOffset, 1-depthOffset, float(face&1u))));",
            "",
            "    quad.lodScale = lodScale;",
            "    quad.axis = face>>1;",
            "    quad.basePoint = (quadStart*lodScale)+vec3(baseSection<<5);");
    /**
     * Worked pin: with lodScale 4, baseSection.y 0 and rawPos.y 15, voxelTop is 64. A surface of
     * 62 satisfies 64 >= 62 and 60 < 62, so basePoint.y becomes 62 minus the indentation. Dividing
     * the indentation by lodScale turns 0.125 into 0.03125 voxel units, which scale back to 0.125
     * blocks.
     */
    private static final String QUAD_PATCH = glsl(
            "    vec3 voxyseamfix_rawPos = extractPos(rawQuad);",
            "    vec3 quadStart = voxyseamfix_rawPos;",
            "    //An indentation is a depth in blocks (a fluid's top face is 14/16), not a fraction of a voxel, so",
            "    //divide out the lod scale before it gets multiplied back in. Otherwise the sea sits",
            "    //0.125*lodScale low, by a different amount on every level.",
            "    float voxyseamfix_indentation = extractFaceIndentation(faceData);",
            "    float depthOffset = voxyseamfix_indentation/lodScale;",
            "    quadStart += swizzelDataAxis(face>>1, vec3(faceSize.xz, mix(depthOffset, 1-depthOffset, float(face&1u))));",
            "",
            "    quad.lodScale = lodScale;",
            "    quad.axis = face>>1;",
            "    quad.basePoint = (quadStart*lodScale)+vec3(baseSection<<5);",
            "",
            "    //Mipping never lets air win, so a fluid surface rounds up to the top of whichever voxel straddles",
            "    //it and the sea ends up higher on every coarser level. Pin those faces to the one real plane. The",
            "    //test is on the voxel top rather than basePoint, because basePoint already has the indentation",
            "    //taken off it and the voxel is what the mip actually rounded. Every comparison against a NaN",
            "    //voxyseamfix_fluidSurfaceY is false, which is how the pin gets disabled.",
            "    if (face == 1u && voxyseamfix_modelIsFluid(model)) {",
            "        float voxyseamfix_voxelTop = (voxyseamfix_rawPos.y + 1.0)*lodScale + float(baseSection.y<<5);",
            "        if (voxyseamfix_voxelTop >= voxyseamfix_fluidSurfaceY && voxyseamfix_voxelTop - lodScale < voxyseamfix_fluidSurfaceY) {",
            "            quad.basePoint.y = voxyseamfix_fluidSurfaceY - voxyseamfix_indentation;",
            "        }",
            "    }");

    /**
     * Anchors that don't match leave the source as it is, so a version mismatch costs
     * the fix and nothing else.
     */
    public static String patch(String id, String source) {
        // When disabled, nothing is rewritten, so the shader has no uniform member and no pin
        // code.
        if (!VoxySeamFix.config().enabled) return source;

        boolean hasUniform = source.contains(UNIFORM_ANCHOR);
        boolean hasModel = source.contains(MODEL_ANCHOR);
        boolean hasQuad = source.contains(QUAD_ANCHOR);

        // A setupQuad that no longer matches means fluid surfaces go unpinned; warn once.
        if (!hasQuad && source.contains("void setupQuad(")) {
            // This check runs before the early return below, so a changed setupQuad is reported
            // even when no anchor matches.
            warnOnce("quad", "voxy's setupQuad no longer matches our anchor, fluid surfaces are NOT being pinned. "
                    + "This build of voxy-seam-fix is out of date for this voxy version.");
        }

        // A shader with none of the anchors comes back unchanged.
        if (!hasUniform && !hasModel && !hasQuad) return source;

        // The quad patch uses the uniform and the fluid helper, so it needs both.
        if (hasQuad && (!hasUniform || !hasModel)) {
            // Without this check, QUAD_PATCH would reference voxyseamfix_fluidSurfaceY or
            // voxyseamfix_modelIsFluid in a shader that never declares them.
            warnOnce("partial",
                    id + " has setupQuad but not the uniform block and BlockModel helpers, skipping the pin to avoid emitting a shader that will not compile");
            // The uniform and model rewrites only add declarations, so they still apply on their
            // own.
            hasQuad = false;
        }

        // String.replace rewrites every occurrence of an anchor, not just the first.
        if (hasUniform) source = source.replace(UNIFORM_ANCHOR, UNIFORM_PATCH);
        if (hasModel) source = source.replace(MODEL_ANCHOR, MODEL_PATCH);
        if (hasQuad) {
            source = source.replace(QUAD_ANCHOR, QUAD_PATCH);
            // Logged for each shader id that gets the pin, not once.
            VoxySeamFix.LOGGER.info("voxy-seam-fix: pinned fluid surfaces in {}", id);
        }
        return source;
    }

    /**
     * Set.add returns false for a key already present, which suppresses the repeat.
     */
    private static void warnOnce(String key, String message) {
        if (WARNED.add(key)) {
            VoxySeamFix.LOGGER.warn("voxy-seam-fix: {}", message);
        }
    }
}
