attribute vec3 a_position;
attribute vec4 a_color;
attribute float a_size;
uniform mat4 u_mvp;
varying vec4 v_color;
void main() {
	v_color = a_color;
	gl_PointSize = a_size;
	gl_Position = u_mvp * vec4(a_position, 1.0);
}
