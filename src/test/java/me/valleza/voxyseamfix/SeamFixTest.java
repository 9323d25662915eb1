/*
 * Tests the seam fix end to end by running games through Launcher.run. Each game gets its own
 * folder, an optional config file, a sea level or none, section y 1 and the quads.vert shader.
 * Each test then checks the returned shader text, the flagsA of a water model and a stone model,
 * the float read at byte 92 of the uniform, and what was written to System.err. The default run
 * happens once in start(), and four tests read its output or its config file. A few tests call
 * ShaderPatcher.patch directly on edited sources.
 */
package me.valleza.voxyseamfix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import launcher.Launcher;
import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The four jobs through the launcher's woven run, then the rules they rest on. */
class SeamFixTest {
    /**
     * The comparison is on exact text, so key order, the two-space indent and the lack of a
     * trailing newline in the written file all matter.
     */
    static final String DEFAULTS = "{\n  \"fluidSurfaceY\": -1,\n  \"enabled\": true\n}";

    /**
     * Static, so one directory serves every test; each game uses its own subfolder, which keeps
     * the configs apart.
     */
    @TempDir
    static Path dir;
    static String shader;
    static String[] defaultRun;

    /** What the call returned, and what it logged. */
    static String[] logged(Callable<String> call) throws Exception {
        // The woven loader hands java.* classes to its parent, so System is shared and the woven
        // run's output lands in this buffer too; the finally restores System.err even when the
        // call throws.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            // Array elements are evaluated left to right, so the call finishes before
            // log.toString() and the log holds everything it printed.
            return new String[]{call.call(), log.toString()};
        } finally {
            System.setErr(err);
        }
    }

    /** One game in its own game dir, with the given config file (null: none). */
    static String[] run(String game, String config, String seaLevel) throws Exception {
        Files.createDirectories(dir.resolve(game + "/config"));
        if (config != null) Files.writeString(dir.resolve(game + "/config/voxy-seam-fix.json"), config);
        // Launcher arguments are the game dir, the sea level or "none", section y fixed at 1, and
        // the one shader id to load.
        return logged(() -> Launcher.run(dir.resolve(game).toString(), seaLevel, "1", "voxy:lod/quads.vert"));
    }

    static String config(String game) throws Exception {
        return Files.readString(dir.resolve(game + "/config/voxy-seam-fix.json"));
    }

    @BeforeAll
    static void start() throws Exception {
        shader = new String(SeamFixTest.class.getResourceAsStream("/assets/voxy/shaders/lod/quads.vert").readAllBytes());
        defaultRun = run("default", null, "63");
        // Gives the FabricLoader in this class loader a game dir for the direct
        // ShaderPatcher.patch calls below; each woven run defines and sets its own copy.
        FabricLoader.getInstance().gameDir = dir;
    }

    @Test
    void startUpWritesDefaultConfig() throws Exception {
        assertEquals(DEFAULTS, config("default"));
    }

    @Test
    void loadedShadersArePatched() {
        assertTrue(defaultRun[0].contains("    vec3 cameraSubPos;\n    float voxyseamfix_fluidSurfaceY;\n};"));
        assertTrue(defaultRun[0].contains("bool voxyseamfix_modelIsFluid(BlockModel model) {"));
        assertTrue(defaultRun[0].contains("quad.basePoint.y = voxyseamfix_fluidSurfaceY - voxyseamfix_indentation;"));
        assertTrue(defaultRun[1].contains("pinned fluid surfaces in voxy:lod/quads.vert"));
    }

    @Test
    void fluidModelsAreTagged() {
        // 24 is the shaded bit 8 plus 16, and the woven run adds it only to the liquid block's
        // model; stone keeps the 8 the stub writes.
        assertTrue(defaultRun[0].contains("water flagsA 24\nstone flagsA 8\n"));
    }

    @Test
    void seaSurfaceIsUploadedRelativeToSection() {
        // With section y 1, sea level 63 comes back as 31.0, which is 32 lower.
        assertTrue(defaultRun[0].endsWith("at 92: 31.0\n"));
    }

    @Test
    void configOverridesSeaLevel() throws Exception {
        // The configured 70 wins over the level's 63, and 38.0 is again 32 lower.
        assertTrue(run("override", "{\"fluidSurfaceY\": 70}", "63")[0].endsWith("at 92: 38.0\n"));
    }

    @Test
    void emptyOrMalformedConfigFallsBackToDefaults() throws Exception {
        // An empty file behaves like no file and is overwritten with DEFAULTS; a malformed one is
        // also logged.
        assertTrue(run("empty", "", "63")[0].endsWith("at 92: 31.0\n"));
        assertEquals(DEFAULTS, config("empty"));
        String[] malformed = run("malformed", "{fluidSurfaceY: [", "63");
        assertTrue(malformed[0].endsWith("at 92: 31.0\n"));
        assertTrue(malformed[1].contains("Could not read"));
        assertEquals(DEFAULTS, config("malformed"));
    }

    @Test
    void disabledLeavesShadersAndSeaSurfaceAlone() throws Exception {
        // Exact equality shows the shader text is left byte for byte. Water still gets 24, so
        // tagging models does not depend on enabled. The float reads NaN instead of 31.0.
        assertEquals(shader + "\nwater flagsA 24\nstone flagsA 8\nuniform float at 92: NaN\n",
                run("disabled", "{\"enabled\": false}", "63")[0]);
    }

    @Test
    void noLevelGivesNaN() throws Exception {
        // With "none", Run loads no level, so there is no sea level to upload.
        assertTrue(run("none", null, "none")[0].endsWith("at 92: NaN\n"));
    }

    @Test
    void shaderWithoutAnchorsComesBackAsIs() {
        String source = "void main() {}";
        // assertSame, not assertEquals: the very same String object must come back, not a copy.
        assertSame(source, ShaderPatcher.patch("plain", source));
    }

    @Test
    void changedSetupQuadIsWarnedAndLeftAlone() throws Exception {
        String source = "void setupQuad() {}";
        String[] patched = logged(() -> ShaderPatcher.patch("changed", source));
        // A setupQuad without the expected body comes back as the same object, and a warning goes
        // to System.err.
        assertSame(source, patched[0]);
        assertTrue(patched[1].contains("fluid surfaces are NOT being pinned"));
    }

    @Test
    void quadWithoutHelpersIsNotPinned() throws Exception {
        // Renaming modelIsShaded removes a helper the pin needs. The uniform field is still added,
        // but no voxyseamfix_rawPos code is, and the skip is logged.
        String[] patched = logged(() -> ShaderPatcher.patch("partial", shader.replace("bool modelIsShaded", "bool isShaded")));
        assertTrue(patched[0].contains("float voxyseamfix_fluidSurfaceY;"));
        assertFalse(patched[0].contains("voxyseamfix_rawPos"));
        assertTrue(patched[1].contains("skipping the pin"));
    }
}
