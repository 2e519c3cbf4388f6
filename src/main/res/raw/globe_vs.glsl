attribute vec3 a_position;
uniform mat4 u_mvp;
#ifdef TEXTURED
uniform vec3 u_reflectionScale;
varying vec2 v_texcoord;
#endif
#ifdef LIT
uniform vec4 u_lightPos;
varying vec3 v_normal;
varying vec3 v_light;
#endif
void main() {
	vec4 p = u_mvp * vec4(a_position, 1.0);
	gl_Position = p;
#ifdef TEXTURED
	v_texcoord = 0.5 + 0.5 * (p.xy / p.w) * u_reflectionScale.xy;
#endif
#ifdef LIT
	v_normal = normalize(a_position);
	v_light = normalize(u_lightPos.xyz - a_position);
#endif
}
