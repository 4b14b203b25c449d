// Textured panorama tile / preview cube: position -> location 0, texCoord -> location 1.
uniform mat4 worldViewProjection;
attribute vec4 position;
attribute vec2 texCoord;
varying vec2 v_uv;
void main() {
    gl_Position = worldViewProjection * vec4(position.xyz, 1.0);
    v_uv = texCoord;
}
