precision mediump float;
uniform vec4 u_capColorStart;
uniform vec4 u_capColorEnd;
void main() {
	gl_FragColor = vec4(mix(u_capColorStart.rgb, u_capColorEnd.rgb, 0.5) * u_capColorEnd.a * 0.25, 1.0);
}
