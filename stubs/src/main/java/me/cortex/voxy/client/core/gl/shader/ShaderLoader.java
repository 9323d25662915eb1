package me.cortex.voxy.client.core.gl.shader;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Stand-in for voxy's shader loader: the source of "ns:path" is assets/ns/shaders/path on the classpath. */
public class ShaderLoader {
    public static String parse(String id) throws IOException {
        String[] parts = id.split(":", 2);
        try (InputStream in = ShaderLoader.class.getClassLoader().getResourceAsStream("assets/" + parts[0] + "/shaders/" + parts[1])) {
            if (in == null) throw new IOException("no shader " + id);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
