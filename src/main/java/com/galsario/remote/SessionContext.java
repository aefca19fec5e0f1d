/*
 * Wraps a native session: the constructor passes a session id to the native realize call, and
 * getVideoMode copies the native render, decoder and thread type codes into a new VideoMode. The
 * static helpers turn render and decoder codes into display names, and any code they do not know
 * gives "Unknown". Each MIN/MAX pair bounds a code range, with MAX one past the highest defined
 * code.
 */
package com.galsario.remote;

public class SessionContext {
	public static final int SESSION_ID_DEFAULT = 0;
	
	public static final int RENDER_TYPE_CANVAS = 1;
	public static final int RENDER_TYPE_GL = 2;
	public static final int RENDER_TYPE_NATIVE = 3;
	public static final int RENDER_TYPE_HARDWARE = 4;
	public static final int RENDER_TYPE_SURFACE = 5;
	public static final int RENDER_TYPE_MEDIACODEC = 6;

	public static final int RENDER_TYPE_MIN = 0;
	/**
	 * Exclusive upper bound: RENDER_TYPE_MEDIACODEC is 6, so this is 7.
	 */
	public static final int RENDER_TYPE_MAX = RENDER_TYPE_MEDIACODEC + 1;

	public static final int DECODER_TYPE_COMMON = 1;
	public static final int DECODER_TYPE_HARDWARE = 2;
	public static final int DECODER_TYPE_MEDIACODEC = 3;
	
	public static final int DECODER_TYPE_MIN = 0;
	/**
	 * Exclusive upper bound: DECODER_TYPE_MEDIACODEC is 3, so this is 4.
	 */
	public static final int DECODER_TYPE_MAX = DECODER_TYPE_MEDIACODEC + 1;
	
	/**
	 * Plain mutable holder of type codes; both constructors set the thread type to
	 * DECODER_TYPE_COMMON (1) and turn smooth video on.
	 */
	static public class VideoMode {
		public int mRenderType;
		public int mDecoderType;
		public int mThreadType;
		public boolean mSupportSmoothVideo;
		
		public VideoMode() {
			mRenderType = SessionContext.RENDER_TYPE_CANVAS;
			mDecoderType = SessionContext.DECODER_TYPE_COMMON;
			mThreadType = SessionContext.DECODER_TYPE_COMMON;
			mSupportSmoothVideo = true;
		}
		
		public VideoMode(int renderType, int decoderType) {
			mRenderType = renderType;
			mDecoderType = decoderType;
			mThreadType = DECODER_TYPE_COMMON;
			mSupportSmoothVideo = true;
		}
	}
    
	private int pSessionObject;
    private native int realize(int iId);
    private native int getRenderType();
    private native int getDecoderType();
    private native int getThreadType();
    public native int getRenderObject();
    public native void requestNewVideoStream();

    public static SessionContext getDefaultSession() {
    	return new SessionContext(SESSION_ID_DEFAULT);
    }
    
    protected SessionContext(int iId) {
        // The int returned by realize is discarded, so a failure there does not stop construction.
        realize(iId);
    }
    
    public VideoMode getVideoMode() {
    	// Starts from the default constructor so mSupportSmoothVideo stays true, because no native
    	// getter supplies it.
    	VideoMode mode = new VideoMode();
    	
    	mode.mDecoderType = getDecoderType();
    	mode.mRenderType = getRenderType();
    	mode.mThreadType = getThreadType();
    	
    	return mode;
    }
    
    /**
     * For example, 5 gives "Surface", while 0 or 7 fall to the default branch and give "Unknown".
     */
    public static final String toRenderTypeString(int type) {
    	String sRenderType = "Unknown";
    	
		switch (type) {
		case RENDER_TYPE_CANVAS:
			sRenderType = "Canvas";
			break;
		case RENDER_TYPE_GL:
			sRenderType = "GL";
			break;
		case RENDER_TYPE_NATIVE:
			sRenderType = "Native";
			break;
		case RENDER_TYPE_HARDWARE:
			sRenderType = "Hardware";
			break;
		case RENDER_TYPE_SURFACE:
			sRenderType = "Surface";
			break;
		case RENDER_TYPE_MEDIACODEC:
			sRenderType = "MediaCodec";
			break;
		default:
			break;
		}
    	
    	return sRenderType;
    }
    
    /**
     * For example, 2 gives "Hardware"; any code outside 1..3 gives "Unknown".
     */
    public static final String toDecoderTypeString(int type) {
    	String sDecoderType = "Unknown";
    	
		switch (type) {
		case DECODER_TYPE_COMMON:
			sDecoderType = "Common";
			break;
		case DECODER_TYPE_HARDWARE:
			sDecoderType = "Hardware";
			break;			
		case DECODER_TYPE_MEDIACODEC:
			sDecoderType = "MediaCodec";
			break;
		default:
			break;
		}
    	
    	return sDecoderType;
    }
    
}
