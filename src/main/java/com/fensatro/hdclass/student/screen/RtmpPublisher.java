/*
 * Captures the screen through ScreenEncoder at a reduced size and pushes the encoded H.264 stream
 * to rtmpUrl through RtmpMuxer. ScreenEncoder hands each encoded buffer to onEncodedFrame, which
 * copies it, tags it with its NAL unit type and queues it. The thread launched by start() opens
 * the muxer, starts the encoder and then drains the queue: it splits the parameter-set buffer into
 * SPS and PPS and sends slices as video data. The loop ends either on the volatile stopRequested
 * flag or on thread interruption. Encoder and muxer cleanup then runs on that thread, and
 * onFinished is reported only after a stop request or a failure.
 */
package com.fensatro.hdclass.student.screen;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.orhanobut.logger.Logger;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * 屏幕录像编码、发布类
 */

public class RtmpPublisher implements ScreenEncoder.EncoderListener {

    public interface Listener {
        void onFinished();
    }

    /**
     * One queued encoder output: the NAL unit type read from its header, a private copy of the
     * bytes, and the presentation time in milliseconds.
     */
    private static final class FrameData {
        public final int type;
        public final byte[] data;
        public final long timestamp;

        public FrameData(int type, byte[] data, long timestamp) {
            this.type = type;
            this.data = data;
            this.timestamp = timestamp;
        }
    }

    private String rtmpUrl;
    private ScreenEncoder encoder;
    private RtmpMuxer muxer;
    private Thread publisherThread;

    /**
     * Carries frames from the encoder callback to the publisher thread; it has no capacity bound,
     * so put never waits for space.
     */
    private LinkedBlockingDeque<FrameData> frameQueue = new LinkedBlockingDeque<>();
    /**
     * Written by onEndOfStream and onStopRequested and read by the publisher loop on another
     * thread, hence volatile; the publisher thread resets it to false when it begins.
     */
    private volatile boolean stopRequested;

    public RtmpPublisher(Context context, MediaProjection mediaProjection, String rtmpUrl) {
        this.rtmpUrl = rtmpUrl;
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        // 屏幕宽、高
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        int screenDensity = metrics.densityDpi;

        int virtualWidth;
        int virtualHeight;
        // Fits the screen inside a 1280x720 box (720x1280 when portrait), keeping its aspect
        // ratio, by dividing both sides by the larger of the two scale ratios. Example: 1920x1200
        // gives ratios 1.5 and 1.667, so the virtual screen is 1152x720.
        if (screenWidth > screenHeight) {
            // 横向
            float widthRatio = screenWidth / 1280.f;
            float heightRatio = screenHeight / 720.f;
            float ratio = Math.max(widthRatio, heightRatio);
            // 虚拟屏幕宽、高
            virtualWidth = (int) (screenWidth / ratio);
            virtualHeight = (int) (screenHeight / ratio);


        } else {
            // 竖向
            float widthRatio = screenWidth / 720.f;
            float heightRatio = screenHeight / 1280.f;
            float ratio = Math.max(widthRatio, heightRatio);
            // 虚拟屏幕宽、高
            virtualWidth = (int) (screenWidth / ratio);
            virtualHeight = (int) (screenHeight / ratio);
        }

        // 修饰虚拟屏幕宽、高为2的整数倍
        if (virtualWidth % 2 == 1) {
            virtualWidth += 1;
        }
        // Example: a 1366x768 landscape screen gives ratio 1.0672 and a height of 719.66, which
        // truncates to 719 and is raised to 720 here.
        if (virtualHeight % 2 == 1) {
            virtualHeight += 1;
        }
        Logger.d("screen width: " + virtualWidth + ", height: " + virtualHeight);

        muxer = new RtmpMuxer();
        // The encoder is only built here; it is started later on the publisher thread, after the
        // muxer has connected.
        encoder = new ScreenEncoder(mediaProjection, virtualWidth, virtualHeight, screenDensity);
    }

    /**
     * 编码完成
     */
    @Override
    public void onEndOfStream() {
        Logger.d("onEndOfStream");
        stopRequested = true;
    }

    @Override
    public void onEncodedFrame(MediaCodec.BufferInfo bufferInfo, ByteBuffer encodedData) {
        // Copies the bytes out because MediaCodec may reuse its output buffer once the callback
        // returns.
        byte[] outData = new byte[bufferInfo.size];
        encodedData.get(outData);

        // 分析帧类型
        int type;
        // The low five bits of the byte after the start code are the H.264 NAL unit type; byte 2
        // tells a 3-byte start code from a 4-byte one. Example: 00 00 00 01 67 gives 0x67 & 0x1F =
        // 7, an SPS.
        if (outData[2] == 0x01) {
            // 00 00 01
            type = outData[3] & 0x1F;
        } else {
            // 00 00 00 01
            type = outData[4] & 0x1F;
        }

        try {
            // presentationTimeUs is in microseconds, so dividing by 1000 gives milliseconds, e.g.
            // 1,500,000 becomes 1500.
            frameQueue.put(new FrameData(type, outData, bufferInfo.presentationTimeUs / 1000));
        } catch (InterruptedException e) {
            Logger.w("frame queue put error: " + e);
        }
    }

    @Override
    public void onFormatChanged(MediaFormat mediaFormat) {
        Logger.d("onOutputFormatChanged");
    }

    public void start(final Listener listener) {
        publisherThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (frameQueue != null) {
                    frameQueue.clear();
                }

                stopRequested = false;

                boolean error = true;
                // The do/while(false) lets either failure break straight to cleanup with error
                // still true, so a failed connect or encoder start reaches onFinished.
                do {
                    if (!muxer.open(rtmpUrl)) {
                        break;
                    }
                    if (!encoder.start(RtmpPublisher.this)) {
                        break;
                    }
                    error = false;
                } while (false);

                if (!error) {
                    // Interruption from stop() ends quietly with error false; a stop request from
                    // the encoder ends with error true so the listener is told.
                    while (true) {
                        if (Thread.currentThread().isInterrupted()) {
                            error = false;
                            break;
                        }

                        if (stopRequested) {
                            error = true;
                            break;
                        }

                        FrameData frameData;
                        try {
                            // The 100 ms timeout makes the loop recheck both exit conditions even
                            // when no frames arrive.
                            frameData = frameQueue.poll(100, TimeUnit.MILLISECONDS);
                        } catch (InterruptedException e) {
                            Logger.w("frame queue take error: " + e);
                            error = false;
                            break;
                        }
                        if (frameData == null) {
                            continue;
                        }
                        byte[] frame = frameData.data;
                        int type = frameData.type;
                        // Type 7 is the parameter-set buffer. It is cut at the second 00 00 00 01
                        // start code: the bytes before it become sps and the rest pps, each
                        // keeping its start code. Example: start codes at 0 and 22 in a 30-byte
                        // buffer give a 22-byte sps and an 8-byte pps. With fewer than two such
                        // start codes, the buffer is not sent.
                        if (type == 7) {
                            // SPS
                            int length = frame.length;
                            int first = -1;
                            int second = -1;
                            // search second nal header offset
                            for (int i = 0; i < length - 4; i++) {
                                if (frame[i] == 0 && frame[i + 1] == 0 && frame[i + 2] == 0 && frame[i + 3] == 1) {
                                    if (first == -1) {
                                        first = i;
                                    } else if (second == -1) {
                                        second = i;
                                        break;
                                    }
                                }
                            }
                            if (first != -1 && second != -1) {
                                byte[] sps = new byte[second - first];
                                System.arraycopy(frame, first, sps, 0, second - first);
                                byte[] pps = new byte[length - second];
                                System.arraycopy(frame, second, pps, 0, length - second);

                                if (!muxer.sendSpsAndPps(sps, sps.length, pps, pps.length, frameData.timestamp)) {
                                    Logger.d("sendSpsAndPps error");
                                    error = true;
                                    break;
                                }
                            }
                        } else if (type == 5 || type == 1) {
                            // Types 5 (IDR slice) and 1 (non-IDR slice) are sent whole, start code
                            // included; a send failure ends the loop with error true.
                            if (!muxer.sendVideoData(frame, frame.length, frameData.timestamp)) {
                                Logger.d("sendVideoData error");
                                error = true;
                                break;
                            }
                        } else {
                            Logger.e("unknown type: " + type);
                        }
                    }
                }

                // Reached on every exit path, including a failed open or encoder start.
                encoder.stop();
                muxer.close();
                muxer.destroy();

                if (frameQueue != null) {
                    frameQueue.clear();
                }

                Logger.d("publisher thread end loop");

                // An end driven by stop() leaves error false, so no callback is made for it.
                if (error && listener != null) {
                    listener.onFinished();
                }
            }
        }, "PublisherThread");
        publisherThread.start();
    }

    /**
     * 停止编码
     */
    @Override
    public void onStopRequested() {
        stopRequested = true;
    }

    /**
     * Interrupts the publisher thread and waits at most 500 ms; the field is cleared whether or
     * not the thread has finished by then.
     */
    public void stop() {
        if (publisherThread != null) {
            publisherThread.interrupt();
            try {
                publisherThread.join(500);
                Logger.d("publisher thread stop");
            } catch (InterruptedException e) {
                Logger.w("stop publisher thread error: " + e);
            }
            publisherThread = null;
        }
    }
}
