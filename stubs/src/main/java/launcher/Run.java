package launcher;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.file.Path;

import me.cortex.voxy.client.core.gl.GlBuffer;
import me.cortex.voxy.client.core.gl.shader.ShaderLoader;
import me.cortex.voxy.client.core.model.ModelFactory;
import me.cortex.voxy.client.core.rendering.section.backend.mdic.MDICSectionRenderer;
import me.cortex.voxy.client.core.rendering.section.backend.mdic.MDICViewport;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import org.lwjgl.system.MemoryUtil;

/**
 * Stand-in for the loader and the game at run time, loaded in the woven class loader: calls the client entrypoints,
 * loads a level, then lets voxy load shaders, bake a water and a stone model and upload the scene uniform.
 */
public final class Run {
    public static String run(String[] args) throws Exception {
        FabricLoader.getInstance().gameDir = Path.of(args[0]);
        try (InputStreamReader mod = new InputStreamReader(Run.class.getClassLoader().getResourceAsStream("fabric.mod.json"))) {
            // Entrypoints come only from the first fabric.mod.json on the class loader and must be
            // plain class names with a public no-argument constructor. Fabric also accepts objects
            // with an adapter and a value, on which getAsString throws.
            for (JsonElement entrypoint : JsonParser.parseReader(mod).getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                ((ClientModInitializer) Class.forName(entrypoint.getAsString()).getConstructor().newInstance()).onInitializeClient();
            }
        }
        Minecraft.getInstance().level = args[1].equals("none") ? null : new ClientLevel(Integer.parseInt(args[1]));

        StringBuilder out = new StringBuilder();
        for (int i = 3; i < args.length; i++) {
            out.append(ShaderLoader.parse(args[i])).append('\n');
        }
        ModelFactory models = new ModelFactory();
        out.append("water flagsA ").append(models.addEntry(0, new BlockState(new LiquidBlock()), true, ChunkSectionLayer.TRANSLUCENT)).append('\n');
        out.append("stone flagsA ").append(models.addEntry(1, new BlockState(new Block()), true, ChunkSectionLayer.SOLID)).append('\n');

        GlBuffer uniform = new GlBuffer(128);
        MDICViewport viewport = new MDICViewport();
        viewport.section.y = Integer.parseInt(args[2]);
        new MDICSectionRenderer(uniform).uploadUniformBuffer(viewport);
        return out.append("uniform float at 92: ").append(MemoryUtil.memGetFloat(uniform.address + 92)).append('\n').toString();
    }
}
