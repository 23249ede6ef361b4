/*
 * Public-field record of benchmark figures: current, min, max and average values for fps, bps, rtt
 * and ping, plus cpu, a connection type, four channel info strings, two first-show times and a
 * dual-decode flag. The constructor sets every min and the connection type to -1, and every other
 * number to zero. Reading code must therefore treat a min of -1 as unset rather than as a measured
 * value.
 */
package com.galsario.remote.bean;

public class BenchmarkBean {

	static final long serialVersionUID = 1L;

	public int m_fps;
	public int m_fps_min;
	public int m_fps_max;
	public int m_fps_avg;
	public int m_bps;
	public int m_bps_min;
	public int m_bps_max;
	public int m_bps_avg;
	public int m_rtt;
	public int m_rtt_min;
	public int m_rtt_max;
	public int m_rtt_avg;
	public int m_ping;
	public int m_ping_min;
	public int m_ping_max;
	public int m_ping_avg;
	public double m_cpu;
	public int m_conn_type;
	public String m_video_channel_info;
	public String m_audio_channel_info;
	public String m_control_channel_info;
	public String m_command_channel_info;
	public long m_first_show_time_s;
	public long m_first_show_time_m;
	public boolean m_opt_dual_decode;
	
	public BenchmarkBean(){
		m_fps = 0;
		m_fps_min = -1;
		m_fps_max = 0;
		m_fps_avg = 0;
		m_bps = 0;
		m_bps_min = -1;
		m_bps_max = 0;
		m_bps_avg = 0;
		m_rtt = 0;
		m_rtt_min = -1;
		m_rtt_max = 0;
		m_rtt_avg = 0;
		m_ping = 0;
		m_ping_min = -1;
		m_ping_max = 0;
		m_ping_avg = 0;
		m_cpu = 0.0;
		m_conn_type = -1;
		m_video_channel_info = null;
		m_audio_channel_info = null;
		m_control_channel_info = null;
		m_command_channel_info = null;
		m_first_show_time_s = 0;
		m_first_show_time_m = 0;
		m_opt_dual_decode = false;
	}
}
