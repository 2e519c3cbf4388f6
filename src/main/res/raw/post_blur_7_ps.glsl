precision mediump float;
uniform sampler2D u_texture;
uniform vec3 u_blurStep;
varying vec2 v_texcoord;
vec4 tap(float i) {
	return texture2D(u_texture, v_texcoord + i * u_blurStep.xy);
}
void main() {
	gl_FragColor = 0.3125 * tap(0.0) + 0.234375 * (tap(-1.0) + tap(1.0))
		+ 0.09375 * (tap(-2.0) + tap(2.0)) + 0.015625 * (tap(-3.0) + tap(3.0));
}
