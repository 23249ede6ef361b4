/*
 * Public-field record of seven timings: receive, decode and yuv in a 0 and a 1 form each, plus
 * render, all zeroed by the constructor.
 */
package com.galsario.remote.bean;

public class BenchmarkTimeBean {

	static final long serialVersionUID = 1L;

	public int m_recv0_time;
	public int m_recv1_time;
	public int m_decode0_time;
	public int m_decode1_time;
	public int m_yuv0_time;
	public int m_yuv1_time;
	public int m_render_time;
	
	public BenchmarkTimeBean(){
		m_recv0_time = 0;
		m_recv1_time = 0;
		m_decode0_time = 0;
		m_decode1_time = 0;
		m_yuv0_time = 0;
		m_yuv1_time = 0;
		m_render_time = 0;
	}
}
