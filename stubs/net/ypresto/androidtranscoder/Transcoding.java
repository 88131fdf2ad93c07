package net.ypresto.androidtranscoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import net.ypresto.androidtranscoder.format.MediaFormatStrategy;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * One transcode of the android-transcoder stand-in (not served): the first video and audio tracks of the input are
 * decoded with MediaCodec and re-encoded to the strategy's formats (video frames scaled as YUV 4:2:0
 * planar buffers, audio PCM mixed to the output channel count), or copied as they are where the
 * strategy gives no format, and written to an MPEG-4 file with MediaMuxer. Samples that come before
 * every track's output format is known wait in memory until the muxer starts.
 */
final class Transcoding {

    interface Progress {
        void onProgress(double progress);
    }

    private final FileDescriptor in;
    private final String outPath;
    private final MediaFormatStrategy strategy;
    private final MediaExtractor extractor = new MediaExtractor();
    private final List<Track> tracks = new ArrayList<>();
    private final List<Object[]> waiting = new ArrayList<>();
    private MediaMuxer muxer;
    private boolean muxerStarted;
    private long durationUs;
    private long writtenUs;

    Transcoding(FileDescriptor in, String outPath, MediaFormatStrategy strategy) {
        this.in = in;
        this.outPath = outPath;
        this.strategy = strategy;
    }

    void run(Progress progress) throws IOException, InterruptedException {
        try {
            extractor.setDataSource(in);
            // The muxer never gets an orientation hint, so the input's rotation metadata is not
            // carried into the output; android-transcoder reads the input's rotation and passes it
            // to MediaMuxer.setOrientationHint.
            muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            boolean video = false;
            boolean audio = false;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (!video && mime.startsWith("video/")) {
                    video = true;
                    tracks.add(new Track(i, format, strategy.createVideoOutputFormat(format), true));
                } else if (!audio && mime.startsWith("audio/")) {
                    audio = true;
                    tracks.add(new Track(i, format, strategy.createAudioOutputFormat(format), false));
                } else {
                    continue;
                }
                extractor.selectTrack(i);
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    durationUs = Math.max(durationUs, format.getLong(MediaFormat.KEY_DURATION));
                }
            }
            if (!video) {
                throw new IOException("No video track in the input");
            }
            for (Track track : tracks) {
                track.start();
            }
            double reported = 0;
            while (!done()) {
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
                boolean busy = false;
                for (Track track : tracks) {
                    busy |= track.step();
                }
                if (durationUs > 0 && writtenUs * 1.0 / durationUs - reported >= 0.01) {
                    reported = Math.min(1.0, writtenUs * 1.0 / durationUs);
                    progress.onProgress(reported);
                }
                if (!busy) {
                    Thread.sleep(1);
                }
            }
            muxer.stop();
        } finally {
            for (Track track : tracks) {
                track.release();
            }
            extractor.release();
            if (muxer != null) {
                muxer.release();
            }
        }
    }

    private boolean done() {
        for (Track track : tracks) {
            if (!track.done) {
                return false;
            }
        }
        return true;
    }

    private void write(Track track, ByteBuffer data, MediaCodec.BufferInfo info) {
        data.position(info.offset).limit(info.offset + info.size);
        if (!muxerStarted) {
            byte[] copy = new byte[info.size];
            data.get(copy);
            MediaCodec.BufferInfo kept = new MediaCodec.BufferInfo();
            kept.set(0, info.size, info.presentationTimeUs, info.flags);
            waiting.add(new Object[]{track, copy, kept});
            return;
        }
        muxer.writeSampleData(track.muxTrack, data, info);
        writtenUs = Math.max(writtenUs, info.presentationTimeUs);
    }

    private void addToMuxer(Track track, MediaFormat format) {
        track.muxTrack = muxer.addTrack(format);
        for (Track other : tracks) {
            if (other.muxTrack < 0) {
                return;
            }
        }
        muxer.start();
        muxerStarted = true;
        for (Object[] sample : waiting) {
            MediaCodec.BufferInfo info = (MediaCodec.BufferInfo) sample[2];
            write((Track) sample[0], ByteBuffer.wrap((byte[]) sample[1]), info);
        }
        waiting.clear();
    }

    private final class Track {
        final int index;
        final MediaFormat inFormat;
        final MediaFormat outFormat;
        final boolean video;
        final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        MediaCodec decoder;
        MediaCodec encoder;
        ByteBuffer copyBuffer;
        int muxTrack = -1;
        boolean inputDone;
        boolean done;
        // A decoded frame (video) or mixed PCM (audio) waiting for an encoder input buffer.
        int frame = -1;
        long framePts;
        boolean frameEos;
        boolean frameEmpty;
        short[] pcm;
        int pcmPos;
        int inChannels;

        Track(int index, MediaFormat inFormat, MediaFormat outFormat, boolean video) {
            this.index = index;
            this.inFormat = inFormat;
            this.outFormat = outFormat;
            this.video = video;
        }

        void start() throws IOException {
            if (outFormat == null) {
                int size = inFormat.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                        ? inFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 1 << 20;
                copyBuffer = ByteBuffer.allocateDirect(size);
                addToMuxer(this, inFormat);
                return;
            }
            if (video) {
                // Video is decoded into YUV 4:2:0 planar byte buffers and scaled on the CPU by
                // nearest neighbour; android-transcoder instead decodes to a Surface and draws
                // each frame with OpenGL onto the encoder's input Surface.
                inFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                        MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
            }
            inChannels = inFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
            decoder = MediaCodec.createDecoderByType(inFormat.getString(MediaFormat.KEY_MIME));
            decoder.configure(inFormat, null, null, 0);
            decoder.start();
            encoder = MediaCodec.createEncoderByType(outFormat.getString(MediaFormat.KEY_MIME));
            encoder.configure(outFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
        }

        /** One round of copying or of feeding and draining the codecs; false when nothing moved. */
        boolean step() {
            if (done) {
                return false;
            }
            if (outFormat == null) {
                return copySample();
            }
            boolean busy = drainEncoder();
            if (frame < 0 && pcm == null && !frameEos) {
                busy |= drainDecoder();
            }
            if (frame >= 0 || pcm != null || frameEos) {
                busy |= feedEncoder();
            }
            return busy | feedDecoder();
        }

        private boolean copySample() {
            int sampleTrack = extractor.getSampleTrackIndex();
            if (sampleTrack >= 0 && sampleTrack != index) {
                return false;
            }
            int size = extractor.readSampleData(copyBuffer, 0);
            if (size < 0) {
                done = true;
                return true;
            }
            boolean sync = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;
            info.set(0, size, extractor.getSampleTime(), sync ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
            write(this, copyBuffer, info);
            copyBuffer.clear();
            extractor.advance();
            return true;
        }

        private boolean feedDecoder() {
            if (inputDone) {
                return false;
            }
            int sampleTrack = extractor.getSampleTrackIndex();
            if (sampleTrack >= 0 && sampleTrack != index) {
                return false;
            }
            int buffer = decoder.dequeueInputBuffer(0);
            if (buffer < 0) {
                return false;
            }
            int size = extractor.readSampleData(decoder.getInputBuffer(buffer), 0);
            if (size < 0) {
                decoder.queueInputBuffer(buffer, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                inputDone = true;
                return true;
            }
            decoder.queueInputBuffer(buffer, 0, size, extractor.getSampleTime(), 0);
            extractor.advance();
            return true;
        }

        private boolean drainDecoder() {
            int buffer = decoder.dequeueOutputBuffer(info, 0);
            if (buffer == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                inChannels = decoder.getOutputFormat().getInteger(MediaFormat.KEY_CHANNEL_COUNT, inChannels);
                return true;
            }
            if (buffer < 0) {
                return false;
            }
            framePts = info.presentationTimeUs;
            frameEos = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            frameEmpty = info.size == 0;
            if (video || frameEmpty) {
                frame = buffer;
                return true;
            }
            ByteBuffer data = decoder.getOutputBuffer(buffer);
            data.position(info.offset).limit(info.offset + info.size);
            ShortBuffer samples = data.order(ByteOrder.nativeOrder()).asShortBuffer();
            int outChannels = outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            int frames = samples.remaining() / inChannels;
            pcm = new short[frames * outChannels];
            for (int f = 0; f < frames; f++) {
                int sum = 0;
                for (int c = 0; c < inChannels; c++) {
                    sum += samples.get(f * inChannels + c);
                }
                for (int c = 0; c < outChannels; c++) {
                    pcm[f * outChannels + c] = outChannels == inChannels
                            ? samples.get(f * inChannels + c) : (short) (sum / inChannels);
                }
            }
            pcmPos = 0;
            decoder.releaseOutputBuffer(buffer, false);
            return true;
        }

        private boolean feedEncoder() {
            int buffer = encoder.dequeueInputBuffer(0);
            if (buffer < 0) {
                return false;
            }
            if (pcm != null) {
                int outChannels = outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                ByteBuffer target = encoder.getInputBuffer(buffer);
                int count = Math.min(pcm.length - pcmPos, target.remaining() / 2 / outChannels * outChannels);
                target.order(ByteOrder.nativeOrder()).asShortBuffer().put(pcm, pcmPos, count);
                long pts = framePts + (long) pcmPos / outChannels * 1000000L
                        / outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                pcmPos += count;
                boolean last = pcmPos >= pcm.length;
                encoder.queueInputBuffer(buffer, 0, count * 2, pts,
                        last && frameEos ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                if (last) {
                    pcm = null;
                    frameEos = false;
                }
                return true;
            }
            int size = 0;
            if (frame >= 0 && !frameEmpty) {
                int width = outFormat.getInteger(MediaFormat.KEY_WIDTH);
                int height = outFormat.getInteger(MediaFormat.KEY_HEIGHT);
                scale(decoder.getOutputBuffer(frame), inFormat.getInteger(MediaFormat.KEY_WIDTH),
                        inFormat.getInteger(MediaFormat.KEY_HEIGHT), encoder.getInputBuffer(buffer), width, height);
                size = width * height * 3 / 2;
            }
            encoder.queueInputBuffer(buffer, 0, size, framePts, frameEos ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
            if (frame >= 0) {
                decoder.releaseOutputBuffer(frame, false);
            }
            frame = -1;
            frameEos = false;
            return true;
        }

        private boolean drainEncoder() {
            int buffer = encoder.dequeueOutputBuffer(info, 0);
            if (buffer == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                addToMuxer(this, encoder.getOutputFormat());
                return true;
            }
            if (buffer < 0) {
                return false;
            }
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                write(this, encoder.getOutputBuffer(buffer), info);
            }
            done = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            encoder.releaseOutputBuffer(buffer, false);
            return true;
        }

        void release() {
            if (decoder != null) {
                decoder.release();
            }
            if (encoder != null) {
                encoder.release();
            }
        }
    }

    /** Nearest-neighbour scaling of a YUV 4:2:0 planar frame: the Y, U and V planes one after another. */
    private static void scale(ByteBuffer src, int fromWidth, int fromHeight, ByteBuffer dst, int toWidth, int toHeight) {
        int from = src.position();
        int to = dst.position();
        for (int p = 0; p < 3; p++) {
            int shift = p == 0 ? 0 : 1;
            int fw = fromWidth >> shift;
            int fh = fromHeight >> shift;
            int tw = toWidth >> shift;
            int th = toHeight >> shift;
            for (int y = 0; y < th; y++) {
                int sy = y * fh / th;
                for (int x = 0; x < tw; x++) {
                    dst.put(to + y * tw + x, src.get(from + sy * fw + x * fw / tw));
                }
            }
            from += fw * fh;
            to += tw * th;
        }
    }
}
