package net.ypresto.androidtranscoder.format;

import android.media.MediaFormat;

/**
 * The output formats of a transcode (stand-in of android-transcoder's strategy type, which the
 * code never names): null from createVideoOutputFormat passes the video track through as it is.
 */
public interface MediaFormatStrategy {

    MediaFormat createVideoOutputFormat(MediaFormat input);

    MediaFormat createAudioOutputFormat(MediaFormat input);
}
