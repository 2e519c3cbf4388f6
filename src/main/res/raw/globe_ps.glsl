precision mediump float;
#ifdef TEXTURED
uniform sampler2D u_texture;
varying vec2 v_texcoord;
#endif
#ifdef LIT
varying vec3 v_normal;
varying vec3 v_light;
#endif
void main() {
#ifdef TEXTURED
	gl_FragColor = vec4(texture2D(u_texture, v_texcoord).rgb, 0.85);
#else
	float s = pow(max(dot(normalize(v_normal), normalize(v_light)), 0.0), 24.0);
	gl_FragColor = vec4(s, s, s, 1.0);
#endif
}
