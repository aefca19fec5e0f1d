/*
 * Displays the remote desktop with a GLSurfaceView whose drawing is done entirely by native code.
 * When the surface is created, native video is started and a background poller thread begins
 * asking native code what has changed. Each change either requests a redraw or queues a texture
 * upload onto the GL thread, and the upload requests a redraw only if it succeeds. The GL renderer
 * forwards surface-create, size and draw events to native code, and zoom changes are passed on
 * through nativeOnZoom. Frames are drawn only on request.
 */
package com.galsario.remote.player;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;
import android.view.View;

import com.galsario.remote.JNILib;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.utils.ThreadHelper;
import com.galsario.remote.zoom.ZoomControl;
import com.galsario.remote.zoom.ZoomState;

import java.util.Observable;
import java.util.Observer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class DesktopGLView extends GLSurfaceView implements Observer, IDesktopRenderer {
	/*
	 * Native Call Modes
	 */
	public static final int EVENT_SURFACE_CREATE = 1;
	public static final int EVENT_SURFACE_DESTROY = 2;
	public static final int EVENT_TEXTURE_UPDATE = 3;
	public static final int EVENT_RENDER = 4;
	/**
	 * Bit flags tested against the value returned by nativePollVideoRenderGL2: bit value 1 means
	 * the view transform changed and bit value 2 means new texture data is ready.
	 */
	public static final int TEXTURE_BIT = 2;
	public static final int MODELVIEW_BIT = 1;
	/**
	 * private const variables
	 */
	private static final boolean DEBUG = false;
	private static final String TAG = "IRISView";

	/**
	 * Internal class and member declarations
	 */
	class VideoRenderGL2Poller extends ThreadHelper{
		@Override
		public void run() {
			// Loops until the thread is halted or native code returns a negative value, which ends
			// polling for good.
			while (!isHalt()){
				int dirty_bits = JNILib.nativePollVideoRenderGL2();
				if (dirty_bits < 0)
					break;
				// The modelview bit takes precedence: with dirty_bits = 3, 3 & 1 = 1 triggers only
				// requestRender, and no texture upload is queued on that pass.
				if ((dirty_bits & MODELVIEW_BIT) > 0){
					requestRender();
				} else if ((dirty_bits & TEXTURE_BIT) > 0) {
					// queueEvent runs the upload on the GL thread, where the EGL context the
					// native GL calls need is current.
					queueEvent(mUploadTextureTask);
				}
			}
		}
	}

	private static class ContextFactory implements GLSurfaceView.EGLContextFactory {
		private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
		public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
			// Requests an OpenGL ES 2 context, because native drawing uses the GL2 path.
			int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
			return egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
		}

		public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
			egl.eglDestroyContext(display, context);
		}
	}

	private VideoRenderGL2Poller mPoller;
	private ZoomControl mZoomControl;

	public DesktopGLView(Context context, ServerInfoBean serverInfoBean){
		super(context);
		setZOrderMediaOverlay(true);
		setEGLContextFactory(new ContextFactory());
		boolean translucent = false;
		// Since translucent is false, this asks for a 16-bit RGB565 surface with no alpha, depth
		// or stencil; the 8888 branch below is never taken.
		int r=5, g=6, b=5, a=0;
		int depth=0, stencil=0;
		if ( translucent ){
			r=8; g=8; b=8; a=8;
		}
		setEGLConfigChooser(new GLConfigChooser(r,g,b,a, depth, stencil));
		setRenderer(new GLRenderer());
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	@Override
	public void setZoomControl(ZoomControl zoomControl) {
		mZoomControl = zoomControl;
		mZoomControl.setObserver(this);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Surface will be destroyed when we return
		super.surfaceDestroyed(holder);
		// Stops native video before the poller is closed; mPoller was created in surfaceCreated,
		// so this depends on that callback having run first.
		JNILib.nativeVideoStop();
		mPoller.close(false);
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Native video is initialized and started, and the poller is running, before GLSurfaceView
		// sets up its GL thread.
		JNILib.nativeVideoInit();
		JNILib.nativeVideoStart();
		mPoller = new VideoRenderGL2Poller();
		mPoller.start();
		super.surfaceCreated(holder);
	}
	@Override
	public void onPause()
	{
		super.onPause();
		JNILib.nativeVideoStop();
	}
	@Override
	public void onResume()
	{
		super.onResume();
		JNILib.nativeVideoStart();
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh){
		super.onSizeChanged(w, h, oldw, oldh);
	}
	/**
	 * Runs on the GL thread through queueEvent; a frame is requested only when nativeVideoDrawGL2
	 * reports that the texture was updated.
	 */
	final Runnable mUploadTextureTask = new Runnable(){
		@Override
		public void run() {
			boolean rv = JNILib.nativeVideoDrawGL2(EVENT_TEXTURE_UPDATE);
			if (rv) requestRender();
		}
	};
	@Override
	public void update(Observable observable, Object data) {
		ZoomState state = (ZoomState) observable;
		JNILib.nativeOnZoom(state.getOffsetLeft(), state.getOffsetTop(), state.getZoom());
	}

	class GLRenderer implements GLSurfaceView.Renderer {
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			JNILib.nativeVideoDrawGL2(EVENT_SURFACE_CREATE);
		}

		public void onSurfaceChanged(GL10 gl, int w, int h) {
			// Gives the new surface size to native code and, if zoom control is attached, to it as
			// well, so zoom limits match the surface.
			JNILib.nativeVideoSetSurfaceSize(w,h);
			if (mZoomControl != null)
				mZoomControl.setSurfaceSize(w, h);
		}

		public void onDrawFrame(GL10 gl) {
			JNILib.nativeVideoDrawGL2(EVENT_RENDER);
		}
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public boolean pause() {
		// Delegates to GLSurfaceView's pause and resume, which also stop or restart native video;
		// both always report success.
		onPause();
		return true;
	}

	@Override
	public boolean resume() {
		onResume();
		return true;
	}
}
