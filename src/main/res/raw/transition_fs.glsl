precision mediump float;
uniform sampler2D tex1;
uniform float alpha;
varying vec2 v_uv;
void main() {
    vec4 c = texture2D(tex1, v_uv);
    gl_FragColor = vec4(c.rgb, c.a * alpha);
}
