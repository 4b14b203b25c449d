// Fade between two panoramas (orthographic full-screen quad).
uniform mat4 worldViewProjection;
attribute vec4 position;
attribute vec2 texCoord;
varying vec2 v_uv;
void main() {
    gl_Position = worldViewProjection * vec4(position.xyz, 1.0);
    v_uv = texCoord;
}
