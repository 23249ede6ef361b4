/*
 * Java handle to a native session. The constructor asks native code to realize the given session
 * id, and native methods answer the video mode, zoom and render object queries. Display width and
 * height are stored only on the Java side. Static helpers turn render and decoder type codes into
 * readable names.
 */
package com.galsario.remote;

import com.galsario.remote.utils.Common;

import proguard.annotation.Keep;

public class SessionContext {
	
	public static final int SESSION_ID_DEFAULT = 0;

	public static final int RENDER_TYPE_UNKNOWN = -1;
	public static final int RENDER_TYPE_CANVAS = 1;
	public static final int RENDER_TYPE_GL = 2;
	public static final int RENDER_TYPE_NATIVE = 3;
	public static final int RENDER_TYPE_HARDWARE = 4;
	public static final int RENDER_TYPE_JELLYBEAN = 5;
	public static final int RENDER_TYPE_SURFACE = 6;
	public static final int RENDER_TYPE_OOP = 7;
	public static final int RENDER_TYPE_MAX = 8;
	public static final int RENDER_TYPE_MIN = 0;

	public static final int DECODER_TYPE_UNKNOWN = -1;
	public static final int DECODER_TYPE_COMMON = 1;
	public static final int DECODER_TYPE_HARDWARE = 2;
	public static final int DECODER_TYPE_MAX = 3;
	public static final int DECODER_TYPE_MIN = 0;		
	
	@Keep
	private int pSessionObject;
	private int mDisplayWidth;
	private int mDisplayHeight;
	

	/**
	 * The int returned by realize is not kept.
	 */
	protected SessionContext(int sid) {
		realize(sid);
	}
	
	static public class VideoMode {
		public int mRenderType;
		public int mDecoderType;
		public int mThreadType;
		public boolean mSupportSmoothVideo;
		
		public VideoMode() {			
			mRenderType = RENDER_TYPE_CANVAS;
			mDecoderType = DECODER_TYPE_COMMON;
			mThreadType = Common.DECODER_SINGLE_THREAD;
			mSupportSmoothVideo = true;
		}
		
		public VideoMode(int renderType, int decoderType) {			
			mRenderType = renderType;
			mDecoderType = decoderType;
			mThreadType = Common.DECODER_SINGLE_THREAD;
			mSupportSmoothVideo = true;
		}
	}
	
	/**
	 * With no render object (native returns 0), the result has render and decoder type -1, a
	 * single thread and smooth video true; otherwise every field comes from native code.
	 */
	public VideoMode getVideoMode() {
		VideoMode ret = new VideoMode(-1, -1);
		
		if (getRenderObject() != 0) {
			ret.mDecoderType = getDecoderType();
			ret.mRenderType = getRenderType();
			ret.mThreadType = getThreadType();			
			ret.mSupportSmoothVideo = isSupportResize();		
		}
		
		return ret;
	}
	
	/**
	 * Each call builds a new context for session 0, which realizes it in native code again.
	 */
	static public SessionContext getDefaultSession() {
		return new SessionContext(SESSION_ID_DEFAULT);
	}
	
	private native boolean isSupportResize();
	private native int getDecoderType();
	private native int  getThreadType();
	private native int  getRenderType();
	public native int  getRenderObject();
	/**
	 * Codes not listed here, including SURFACE and OOP, map to Unknown.
	 */
	public final static String toRenderTypeString(int renderType) {
		String sRenderType = "Unknown";
		
		switch (renderType) {
			case RENDER_TYPE_JELLYBEAN:
				sRenderType = "Jellybean";
				break;
			case RENDER_TYPE_HARDWARE:
				sRenderType = "Hardware";
				break;
			case RENDER_TYPE_NATIVE:
				sRenderType = "Native";
				break;
			case RENDER_TYPE_GL:
				sRenderType = "GL";
				break;			
			case RENDER_TYPE_CANVAS:
				sRenderType = "Canvas";
				break;			
			default:
				break;
		}
		return sRenderType;
	}
	
	public final static String toDecoderTypeString(int decoderType) {
		String sDecoderType = "Unknown";
		
		switch (decoderType) {
			case DECODER_TYPE_HARDWARE:
				sDecoderType = "Hardware";
				break;
			case DECODER_TYPE_COMMON:
				sDecoderType = "Common";
				break;
			default:				
				break;
		}
		return sDecoderType;
	}

    private native int realize(int sid);
    
    public int getDisplayWidth() {
    	return mDisplayWidth;
    }
    public int getDisplayHeight() {
    	return mDisplayHeight;
    }
    
    /**
     * Only stored; nothing here passes these sizes to native code.
     */
    public void setDisplayFormat(int w, int h) 
    {
    	mDisplayWidth = w;
    	mDisplayHeight = h;
    }
    
    public void setZoom(float width, float height, float ratio) {
    	_setZoom(width, height, ratio);
    }
    
    private native void _setZoom(float width, float height, float ratio);
}
