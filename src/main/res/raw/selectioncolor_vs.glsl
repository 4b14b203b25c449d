// Colour-key picking pass (placeholder).
uniform mat4 worldViewProjection;
attribute vec4 position;
void main() {
    gl_Position = worldViewProjection * vec4(position.xyz, 1.0);
}
