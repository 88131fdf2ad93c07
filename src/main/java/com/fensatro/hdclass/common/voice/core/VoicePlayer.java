/*
 * Plays one voice clip at a time through a single MediaPlayer and reads a clip's length in
 * seconds. getDurationSeconds is static and uses no instance state. play, stop and the MediaPlayer
 * completion callback share player, playing and path, and each of them that ends playback releases
 * the player and clears both flags. play and the completion callback tell the OnCompleteListener;
 * stop does not, so whoever calls stop does its own follow-up.
 */
package com.fensatro.hdclass.common.voice.core;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;

import com.fensatro.hdclass.common.util.UriUtil;

import java.io.File;
import java.io.IOException;

public class VoicePlayer {
    public interface OnCompleteListener{
        void onComplete();
    }

    private String path;

    private MediaPlayer player;

    private boolean playing;

    private OnCompleteListener listener;

    /**
     * Network URIs give -1 without reading any metadata. A local file's millisecond duration is
     * rounded to the nearest second, so 2499 ms gives 2 and 2500 ms gives 3.
     */
    public static int getDurationSeconds(String voicePath){
        int seconds;
        Uri soundUri   = Uri.parse(voicePath);
        if(UriUtil.isNetworkUri(soundUri)){
            seconds = -1;
        }else{
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(voicePath);
                int duration = Integer.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                seconds = Math.round(duration / 1000f);
            } finally {
                // Release sits in finally so the retriever is freed even when setDataSource or
                // parsing throws.
                try { mmr.release(); } catch (IOException ignore) { }
            }
        }
        return seconds;
    }

    public void stop(){
        if(player != null){
            player.stop();
            // Stop comes before release. Nulling the field lets later calls see that nothing is
            // loaded.
            player.release();
            player = null;
        }
        playing = false;
        this.path = null;
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    public void play(String path, Context context){
        //正在播放，先停止播放，并通知外部
        if(playing){
            stop();
            if(listener != null){
                listener.onComplete();
            }
        }
        Uri soundUri   = Uri.parse(path);
        boolean isNetworkUri = UriUtil.isNetworkUri(soundUri);
        //网络文件始终都是可以播放的，如果不是网络文件，不存在，到此结束
        if(!isNetworkUri && !new File(path).exists()){
            // Any earlier playback was already stopped above, so a missing file leaves the player
            // idle with path null.
            return;
        }
        this.path = path;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL) ;
        // Normal mode with the speakerphone on sends the clip to the loudspeaker rather than the
        // earpiece.
        audioManager.setSpeakerphoneOn(true) ;
        try {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(path);
            // prepare() is synchronous, so local or network data is loaded inside this call before
            // start().
            player.prepare();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The finished player is released and the state reset before notifying, so a
                    // listener that calls play again starts from an idle player.
                    player.release();
                    player = null;
                    playing = false;
                    VoicePlayer.this.path = null;
                    if (listener != null) {
                        listener.onComplete();
                    }
                }
            });
            // If setDataSource or prepare throws IOException, this is never reached and playing
            // stays false; the player is then released.
            playing = true;
            player.start();
        } catch (IOException ignore) {
            player.release();
            player = null;
        }
    }

    public boolean isPlaying(){
        return playing;
    }
}
