precision mediump float;
uniform sampler2D tex1;
varying vec2 v_uv;
void main() {
    vec4 c = texture2D(tex1, v_uv);
    float g = dot(c.rgb, vec3(0.299, 0.587, 0.114));
    gl_FragColor = vec4(g * vec3(1.2, 1.0, 0.8), c.a);
}
