/*
 * Static bridge to the native MP3 encoder; initEncoder fixes quality at 7, and AudioRecorder calls
 * it once per prepared recorder before encoding.
 */
package com.fensatro.hdclass.common.voice.core;

public class SimpleLame {

    public static void initEncoder(int inSampleRate, int numChannels, int outSampleRate, int outBitRate) {
        init(inSampleRate, numChannels, outSampleRate, outBitRate, 7);
    }

    public native static void init(int inSampleRate, int numChannels, int outSampleRate, int outBitRate, int quality);

    //leftPcm是单声道16bit的音频数据，mp3buf是返回编码得到的mp3数据
    public native static int encode(short[] leftPcm, short[] rightPcm, int numSamplesPerChannel, byte[] mp3buf);

    public native static int flush(byte[] mp3buf);
}
