/*
 * Pairs each PCM encoding with its byte count per sample frame; AudioRecorder divides the minimum
 * buffer size by that count to get frames and multiplies back for the buffer size.
 */
package com.fensatro.hdclass.common.voice.core;

import android.media.AudioFormat;

public enum PcmFormat {
    PCM_8BIT(1, AudioFormat.ENCODING_PCM_8BIT),
    PCM_16BIT(2, AudioFormat.ENCODING_PCM_16BIT);

    private int bytesPerFrame;

    private int audioFormat;

    private PcmFormat(int bytesPerFrame, int audioFormat) {
        this.bytesPerFrame = bytesPerFrame;
        this.audioFormat = audioFormat;
    }

    public int getAudioFormat() {
        return audioFormat;
    }

    public int getBytesPerFrame() {
        return bytesPerFrame;
    }

    public void setAudioFormat(int audioFormat) {
        this.audioFormat = audioFormat;
    }

    public void setBytesPerFrame(int bytesPerFrame) {
        this.bytesPerFrame = bytesPerFrame;
    }
}
