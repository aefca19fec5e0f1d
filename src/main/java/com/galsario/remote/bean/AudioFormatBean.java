package com.galsario.remote.bean;

/**
 * The PCM 16 format of the session's audio, filled by the engine by field name.
 */
public class AudioFormatBean {
    private int m_sample_rate;
    private int m_channels;
    /** Samples per channel in one read. */
    private int m_frame_size;

    public int getSampleRate() {
        return m_sample_rate;
    }

    public int getChannels() {
        return m_channels;
    }

    public int getFrameSize() {
        return m_frame_size;
    }
}
