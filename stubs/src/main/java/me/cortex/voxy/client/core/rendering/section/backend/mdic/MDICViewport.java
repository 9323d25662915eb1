package me.cortex.voxy.client.core.rendering.section.backend.mdic;

import org.joml.Vector3i;

/** Stand-in for voxy's MDIC viewport: the section the camera is in. */
public class MDICViewport {
    public final Vector3i section = new Vector3i();
}
