precision mediump float;
uniform sampler2D tex1;
varying vec2 v_uv;
void main() {
    gl_FragColor = texture2D(tex1, v_uv);
}
