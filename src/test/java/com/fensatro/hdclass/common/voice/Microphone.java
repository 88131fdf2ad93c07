package com.fensatro.hdclass.common.voice;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The microphone as a device gives it: a 440 Hz tone, delivered in real time, at most 0.1 s a
 * read (Robolectric's own source returns silence at once, without end).
 */
public class Microphone implements ShadowAudioRecord.AudioRecordSource {
    private long sample;
    private long start;

    @Override
    public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
        if (sample == 0) {
            start = System.nanoTime();
        }
        size = Math.min(size, 4410);
        for (int i = 0; i < size; i++, sample++) {
            data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 44100));
        }
        long ahead = start + sample * 1000000000L / 44100 - System.nanoTime();
        if (ahead > 0) {
            try {
                Thread.sleep(ahead / 1000000, (int) (ahead % 1000000));
            } catch (InterruptedException e) {
            }
        }
        return size;
    }
}
