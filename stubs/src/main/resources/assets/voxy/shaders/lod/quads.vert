#version 460 core
// Stand-in for a voxy LOD shader: ShaderPatcher's three anchors in valid GLSL.
layout(binding = 0, std140) uniform SceneUniform {
    mat4 MVP;
    ivec3 baseSection;
    vec3 cameraSubPos;
};

struct BlockModel {
    uint flagsA;
};

struct Quad {
    float lodScale;
    uint axis;
    vec3 basePoint;
};

bool modelIsShaded(BlockModel model) {
    return ((model.flagsA)&8u) != 0;
}

vec3 extractPos(uvec2 rawQuad) {
    return vec3((rawQuad.xxx>>uvec3(0, 5, 10))&31u);
}

float extractFaceIndentation(uint faceData) {
    return float(faceData&15u)/16.0;
}

vec3 swizzelDataAxis(uint axis, vec3 data) {
    return axis == 0u ? data.zxy : (axis == 1u ? data.xzy : data);
}

void setupQuad(inout Quad quad, uvec2 rawQuad, uint faceData, uint face, vec3 faceSize, float lodScale, BlockModel model) {
    vec3 quadStart = extractPos(rawQuad);
    float depthOffset = extractFaceIndentation(faceData);
    quadStart += swizzelDataAxis(face>>1, vec3(faceSize.xz, mix(depthOffset, 1-depthOffset, float(face&1u))));

    quad.lodScale = lodScale;
    quad.axis = face>>1;
    quad.basePoint = (quadStart*lodScale)+vec3(baseSection<<5);
}

layout(location = 0) in uvec2 rawQuad;

void main() {
    Quad quad;
    setupQuad(quad, rawQuad, rawQuad.y&15u, (rawQuad.y>>4)&7u, vec3(1), 1.0, BlockModel(rawQuad.y>>7));
    gl_Position = MVP*vec4(quad.basePoint - cameraSubPos, 1);
}
