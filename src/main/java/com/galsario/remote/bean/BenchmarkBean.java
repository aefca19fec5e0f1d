/*
 * Holds public, mutable session statistics for direct field access, with no methods. The receive,
 * decode, render, fps, bps, rtt and ping groups each have current, min, max and avg fields,
 * alongside channel description strings, bandwidth, connection type, CPU, first-frame time and a
 * dual-decode option.
 */
package com.galsario.remote.bean;

public class BenchmarkBean  {
	static final long serialVersionUID = 1L;
	public String m_video_channel_info;

	public int m_recv;
	public int m_recv_min;
	public int m_recv_max;
	public int m_recv_avg;

	public int m_decode;
	public int m_decode_min;
	public int m_decode_max;
	public int m_decode_avg;

	public int m_render;
	public int m_render_min;
	public int m_render_max;
	public int m_render_avg;

	public int m_fps = 0;
	/**
	 * The fps, bps, rtt and ping min fields start at -1 while their max and avg start at 0; the
	 * recv, decode and render groups take Java's default of 0.
	 */
	public int m_fps_min = -1;
	public int m_fps_max = 0;
	public int m_fps_avg = 0;

	public int m_bps = 0;
	public int m_bps_min = -1;
	public int m_bps_max = 0;
	public int m_bps_avg = 0;

	public int m_rtt = 0;
	public int m_rtt_min = -1;
	public int m_rtt_max = 0;
	public int m_rtt_avg = 0;

	public int m_ping = 0;
	public int m_ping_min = -1;
	public int m_ping_max = 0;
	public int m_ping_avg = 0;

	public double m_cpu = 0;
	
	public int m_bandwidth = -1;
	public int m_conn_type = -1;
	
	public String m_audio_channel_info;
	public String m_control_channel_info;
	public String m_command_channel_info;

	public long m_first_frame ;
	
	public boolean m_opt_dual_decode = false;
}
