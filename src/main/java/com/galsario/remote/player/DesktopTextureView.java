/*
 * Displays remote desktop video through a SurfaceTexture backed by an external OES texture and
 * draws it as a quad with the GLES 1.x fixed-function pipeline. A decoder renderer, either
 * MediaCodec or native depending on the session's video mode, writes frames into a Surface
 * wrapping that SurfaceTexture. The frame-available callback sets a flag and requests a render.
 * The draw pass then latches the newest image, applies its transform matrix, and offsets and
 * scales the quad by zoom values read from ZoomWatcher under its lock. The SurfaceTexture is
 * created on the GL thread and released when the EGL context is destroyed, with the renderer
 * detached first.
 */
package com.galsario.remote.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES10;
import android.opengl.GLES11;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.Surface;
import android.view.View;

import com.galsario.remote.SessionContext;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.player.support.VideoRenderMediaCodec;
import com.galsario.remote.player.support.VideoRenderNative;
import com.galsario.remote.zoom.ZoomControl;
import com.galsario.remote.zoom.ZoomState;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Observable;
import java.util.Observer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class DesktopTextureView extends GLSurfaceView implements
		SurfaceTexture.OnFrameAvailableListener, IDesktopRenderer {
	public DesktopTextureView(Context context, ServerInfoBean serverInfoBean, SessionContext session) {
		super(context);
		setZOrderMediaOverlay(true);
		// Chooses an RGB config with no depth buffer, which a flat 2D quad does not need.
		setEGLConfigChooser(false);
		setEGLContextFactory(mEGLContextFactory);
		setRenderer(mGLRenderer);
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		mSession = session;

		// coordinates are same to renderers gl and surfaceview
		final float widthF = serverInfoBean.getWidth();
		final float heightF = serverInfoBean.getHeight();
		// Only RENDER_TYPE_MEDIACODEC selects the MediaCodec renderer; every other render type
		// gets VideoRenderNative.
		if (mSession.getVideoMode().mRenderType == SessionContext.RENDER_TYPE_MEDIACODEC){
			mRenderer = new VideoRenderMediaCodec(session);
		} else {
			mRenderer = new VideoRenderNative(session);
		}

		// The 256-byte direct buffers hold up to 64 floats; only 8 are used, giving the four
		// corners in order top-left, top-right, bottom-right, bottom-left.
		mVertices = ByteBuffer.allocateDirect(256).order(ByteOrder.nativeOrder()).asFloatBuffer();
		mVertices.put(new float[] {0, 0, widthF, 0, widthF, heightF, 0, heightF});
		((Buffer) mVertices).position(0);
		mTexCoords = ByteBuffer.allocateDirect(256).order(ByteOrder.nativeOrder()).asFloatBuffer();
		// Texture v runs from 1 at the top to 0 at the bottom, so the image is flipped vertically
		// before the SurfaceTexture transform matrix is applied.
		mTexCoords.put(new float[]{0, 1, 1, 1, 1, 0, 0, 0});
		((Buffer) mTexCoords).position(0);
	}

	@Override
	public void setZoomControl(ZoomControl zoom) {
		// Zoom changes reach mZoomWatcher, not the control field, and the draw pass reads them
		// from there.
		zoom.setObserver(mZoomWatcher);
		mZoomControl = zoom;
	}

	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		// The flag lets onDrawFrame skip updateTexImage until the current SurfaceTexture has
		// produced at least one frame.
		mHaveFrame = true;
		requestRender();
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public boolean pause() {
		// Pause and resume do nothing here and always report success.
		return true;
	}

	@Override
	public boolean resume() {
		return true;
	}

	/**
	 * Internal members
	 */
	private static final boolean DEBUG = false;
	private static final String TAG = "IRISVideo";
	private static final int GL_TEXTURE_EXTERNAL_OES = 0x8D65;
	private SessionContext mSession;
	private VideoRenderNative mRenderer;
	/**
	 * Generated in onSurfaceCreated, and it must exist before createSurfaceTexture runs, because
	 * the SurfaceTexture is bound to this texture name.
	 */
	private int mTextureName;
	private SurfaceTexture mSurfaceTexture;

	/**
	 * Receives the 4x4 column-major transform that SurfaceTexture reports for the latest image; it
	 * is loaded as the GL texture matrix.
	 */
	private final float[] mTextureMatrix = new float[16];
	private FloatBuffer mVertices, mTexCoords;
	private boolean mHaveFrame = false;
	private ZoomControl mZoomControl;
	private ZoomWatcher mZoomWatcher = new ZoomWatcher();

	/**
	 * private functions
	 */
	private GLSurfaceView.EGLContextFactory mEGLContextFactory = new GLSurfaceView.EGLContextFactory(){
		@Override
		public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
			// A null attribute list gives EGL's default client version, which matches the
			// GLES10/11 calls used by the renderer.
			return egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, null);
		}
		@Override
		public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
			// The SurfaceTexture is released and the renderer detached before the context goes
			// away, so the next onSurfaceCreated builds a fresh one.
			destroySurfaceTexture();
			egl.eglDestroyContext(display, context);
		}
	};


	/**
	 * Caches the latest zoom state. update writes all three values while synchronized on this
	 * object, and onDrawFrame reads them under the same lock, so a frame never mixes offsets and
	 * zoom from two different updates.
	 */
	class ZoomWatcher implements Observer {
		private float mOffsetX;
		private float mOffsetY;
		private float mZoom = 1.0f;

		@Override
		public void update(Observable observable, Object data) {
			ZoomState state = (ZoomState) observable;
			synchronized (this) {
				mOffsetX = state.getOffsetLeft();
				mOffsetY = state.getOffsetTop();
				mZoom = state.getZoom();
			}
			// Passes the new zoom to the decoder renderer as well, then asks for a redraw so the
			// quad moves even when no new video frame arrives.
			mRenderer.setZoom(mOffsetX, mOffsetY, mZoom);
			DesktopTextureView.this.requestRender();
		}

		public float getOffsetX() { return mOffsetX; }
		public float getOffsetY() { return mOffsetY; }
		public float getZoom() { return mZoom; }
	};

	private GLSurfaceView.Renderer mGLRenderer = new GLSurfaceView.Renderer() {
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			GLES10.glEnable(GL_TEXTURE_EXTERNAL_OES);
			GLES10.glClearColor(0, 0, 0, 1);
			GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT);
			GLES10.glColor4f(0.f, 0.f, 0.f, 1.f);
			GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
			GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);

			// The texture name is generated before createSurfaceTexture because the SurfaceTexture
			// is attached to it.
			final int[] tex = new int[1];
			GLES10.glGenTextures(1, tex, 0);
			mTextureName = tex[0];
			// Create surface texture

			createSurfaceTexture();

			GLES10.glBindTexture(GL_TEXTURE_EXTERNAL_OES, mTextureName);
			GLES10.glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			GLES10.glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			// GL_REPLACE draws texels as they are, ignoring the black vertex color set above.
			GLES11.glTexEnvi(GLES11.GL_TEXTURE_ENV, GLES11.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			// Recreates the SurfaceTexture if the context-destroy path released it and the surface
			// came back without onSurfaceCreated creating one.
			if (mSurfaceTexture == null)
				createSurfaceTexture();
			GLES10.glViewport(0, 0, width, height);
			GLES10.glMatrixMode(GL10.GL_PROJECTION);
			GLES10.glLoadIdentity();
			// Bottom and top are swapped so the origin is the top-left corner and y grows
			// downward; for a 1080x720 surface, point (1080, 720) lands at the bottom-right.
			GLES10.glOrthof(0, width, height, 0, 0, 1);
			if (mZoomControl != null) {
				mZoomControl.setSurfaceSize(width, height);
			} else
				Log.w(TAG, "DesktopTextureView::Renderer::onSurfaceChanged ZoomControl not found");
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			// The screen is cleared on every pass; the quad is drawn only after a frame has
			// arrived and while a SurfaceTexture exists.
			GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT);
			if (!mHaveFrame || (mSurfaceTexture == null))
				return;
			// Update surface texture
			mSurfaceTexture.updateTexImage();
			mSurfaceTexture.getTransformMatrix(mTextureMatrix);
			// Update texture matrix
			GLES10.glMatrixMode(GL10.GL_TEXTURE);
			GLES10.glLoadMatrixf(mTextureMatrix, 0);
			// Update modelview with offset and zoom
			float offsetX, offsetY, zoom;

			synchronized(mZoomWatcher) {
				offsetX = mZoomWatcher.getOffsetX();
				offsetY = mZoomWatcher.getOffsetY();
				zoom = mZoomWatcher.getZoom();
			}
			GLES10.glMatrixMode(GL10.GL_MODELVIEW);
			GLES10.glLoadIdentity();
			// Translating before scaling maps a desktop x to offsetX + zoom * x; with offset 100
			// and zoom 2, desktop x 50 is drawn at pixel 200.
			GLES10.glTranslatef(offsetX, offsetY, 0);
			GLES10.glScalef(zoom, zoom, 1);
			// Render
			GLES10.glVertexPointer(2, GLES10.GL_FLOAT, 0, mVertices);
			GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, mTexCoords);
			// The four corners form the quad as a triangle fan.
			GLES10.glDrawArrays(GLES10.GL_TRIANGLE_FAN, 0, 4);
		}

	};
	/**
	 * Synchronized with destroySurfaceTexture and does nothing if a SurfaceTexture already exists.
	 * The frame flag is reset, the renderer is given the new Surface, and only then is a new video
	 * stream requested, so frames from that stream land in the new texture.
	 */
	private synchronized void createSurfaceTexture() {
		if (mSurfaceTexture == null) {
			mSurfaceTexture = new SurfaceTexture(mTextureName);
			if (mSurfaceTexture != null) {
				mSurfaceTexture.setOnFrameAvailableListener(this);
				mHaveFrame = false;
				mRenderer.attachSurface(new Surface(mSurfaceTexture));
				mSession.requestNewVideoStream();
			} else
				Log.e(TAG, "DesktopTextureView::createSurfaceTexture SurfaceTexture create failed");
		}
	}
	/**
	 * Detaches the renderer before releasing the SurfaceTexture, so the decoder stops writing
	 * before its target is freed.
	 */
	private synchronized void destroySurfaceTexture() {
		if (mSurfaceTexture != null) {
			mRenderer.detachSurface();
			mSurfaceTexture.release();
			mSurfaceTexture = null;
		}
	}
}
