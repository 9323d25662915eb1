package me.valleza.voxyseamfix;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/** Plain JSON config; a missing or unreadable file falls back to defaults. */
public class SeamFixConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Y (world block coordinates) of the sea surface. Negative uses the level's sea level. */
    public int fluidSurfaceY = -1;

    /** Master switch. When false the shaders are left unpatched and the pin is disabled. */
    public boolean enabled = true;

    /**
     * Resolved on each call so the loader's config directory is read only once it exists.
     */
    private static Path path() {
        return FabricLoader.getInstance().getConfigDir().resolve("voxy-seam-fix.json");
    }

    public static SeamFixConfig loadOrCreate() {
        Path path = path();
        try {
            if (Files.exists(path)) {
                // Gson returns null for an empty file, so that case also falls through to
                // defaults.
                SeamFixConfig loaded = GSON.fromJson(Files.readString(path), SeamFixConfig.class);
                if (loaded != null) return loaded;
            }
        } catch (Exception e) {
            VoxySeamFix.LOGGER.warn("Could not read {}, falling back to defaults", path, e);
        }
        // Reached on a missing, empty or unreadable file; the defaults are written back so the
        // file exists for editing next time.
        SeamFixConfig config = new SeamFixConfig();
        try {
            // A failed write is logged but still returns working defaults.
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(config));
        } catch (Exception e) {
            VoxySeamFix.LOGGER.warn("Could not write {}", path, e);
        }
        return config;
    }
}
