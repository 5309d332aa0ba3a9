/*
 * Draws the single native view through NativeAgent on each frame, with no device id, using static
 * zoom and pan values set through zoom. On a surface size change the native view is set up with
 * the new size before the GL viewport is set to cover it. Surface creation only sets the clear
 * colour to transparent black.
 */
package com.selnevik.AVPlayer;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.base.jninative.NativeAgent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer implements GLSurfaceView.Renderer {

	private static float zoom_ratio = 1.0f;
	private static float translationX = 0;
	private static float translationY = 0;
	
	public GLRenderer(){
		
		
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		NativeAgent.getInstance().StepView(zoom_ratio, translationX, translationY);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		NativeAgent.getInstance().InitView(width, height);
		gl.glViewport(0, 0, width, height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
	}

	public static void zoom(float zoom, float translationX, float translationY) {
		GLRenderer.zoom_ratio = zoom;
		GLRenderer.translationX = translationX;
		GLRenderer.translationY = translationY;
	}

}
