// Solid-colour sphere shown while a panorama is not loaded.
uniform mat4 worldViewProjection;
attribute vec4 position;
attribute vec2 texCoord;
void main() {
    gl_Position = worldViewProjection * vec4(position.xyz, 1.0);
}
