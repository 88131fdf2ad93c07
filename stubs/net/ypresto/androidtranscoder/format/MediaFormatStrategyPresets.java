package net.ypresto.androidtranscoder.format;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

/**
 * Stand-in for android-transcoder's format strategy presets (not served):
 * createAndroid720pStrategy(videoBitrate, audioBitrate, audioChannels). Video whose shorter side is
 * over 720 px is scaled to 720 on that side (aspect kept); H.264 at 720p or less passes through,
 * other video is re-encoded at its own size; audio is re-encoded to AAC with the given bitrate
 * and channel count at its own sample rate.
 */
public final class MediaFormatStrategyPresets {
    private static final int SHORTER_LENGTH = 720;

    private MediaFormatStrategyPresets() {
    }

    public static MediaFormatStrategy createAndroid720pStrategy(final int videoBitrate, final int audioBitrate, final int audioChannels) {
        return new MediaFormatStrategy() {
            @Override
            public MediaFormat createVideoOutputFormat(MediaFormat input) {
                int width = input.getInteger(MediaFormat.KEY_WIDTH);
                int height = input.getInteger(MediaFormat.KEY_HEIGHT);
                int shorter = Math.min(width, height);
                if (shorter <= SHORTER_LENGTH && MediaFormat.MIMETYPE_VIDEO_AVC.equals(input.getString(MediaFormat.KEY_MIME))) {
                    return null;
                }
                if (shorter > SHORTER_LENGTH) {
                    width = (int) ((long) width * SHORTER_LENGTH / shorter);
                    height = (int) ((long) height * SHORTER_LENGTH / shorter);
                }
                MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width & ~1, height & ~1);
                format.setInteger(MediaFormat.KEY_BIT_RATE, videoBitrate);
                format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
                format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3);
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
                return format;
            }

            @Override
            public MediaFormat createAudioOutputFormat(MediaFormat input) {
                MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC,
                        input.getInteger(MediaFormat.KEY_SAMPLE_RATE), audioChannels);
                format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                format.setInteger(MediaFormat.KEY_BIT_RATE, audioBitrate);
                return format;
            }
        };
    }
}
