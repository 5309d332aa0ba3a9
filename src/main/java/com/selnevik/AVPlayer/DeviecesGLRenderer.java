/*
 * Renders one device's view in a GLSurfaceView by handing each frame to NativeAgent, keyed by the
 * device id given to the constructor. A surface size change first sets up the native view for that
 * id with the new size, then sets the GL viewport. The zoom and pan values come from static
 * fields, so one zoom call applies to every instance.
 */
package com.selnevik.AVPlayer;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.base.jninative.NativeAgent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DeviecesGLRenderer implements GLSurfaceView.Renderer {

	private String deviceId;
	
	private static float zoom_ratio = 1.0f;
	private static float translationX = 0;
	private static float translationY = 0;
	
	public DeviecesGLRenderer(String deviceId){
		
		this.deviceId = deviceId;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		NativeAgent.getInstance().StepViewGlRender(deviceId, zoom_ratio, translationX, translationY);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		NativeAgent.getInstance().InitDeviceView(deviceId, width, height);
		gl.glViewport(0, 0, width, height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
	}

	/**
	 * The new values are read on the next onDrawFrame of every instance of this renderer.
	 */
	public static void zoom(float zoom, float translationX, float translationY) {
		
		DeviecesGLRenderer.zoom_ratio = zoom;
		DeviecesGLRenderer.translationX = translationX;
		DeviecesGLRenderer.translationY = translationY;
	}

}
