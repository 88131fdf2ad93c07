/*
 * Shows a voice clip as a bubble with its length as text and sizes the bubble to that length. A
 * tap toggles playback through the view's own VoicePlayer, and the icon animates while the clip
 * plays. setMaxWidth should come before setVoiceResource, because the bubble width is computed
 * once, in setVoiceResource, from maxWidth. The end of playback reaches the view through
 * onComplete, as the player's listener, while stop() handles a user stop; both reset the icon and
 * call PlayListener.onPlayStop.
 */
package com.fensatro.hdclass.common.voice.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensatro.hdclass.common.ResourceIds;
import com.fensatro.hdclass.common.util.DensityUtils;
import com.fensatro.hdclass.common.voice.core.VoicePlayer;

/**
 * 语音播放控件<br>
 * 使用时，需要自己设置控件可以承载的最大宽度，播放大小不能超过此限制
 */
public class VoicePlayView extends RelativeLayout implements View.OnClickListener, VoicePlayer.OnCompleteListener {
    public interface PlayListener{
        void onPlayStart();
        void onPlayStop();
    }

    private VoicePlayer player;

    /**语音文件路径*/
    private String voicePath;

    /**语音文件长度，以秒为单位*/
    private int seconds;

    /**控件可以承载的最大宽度，单位px*/
    private int maxWidth;

    private AnimationDrawable animation;

    private ImageView iconView;

    private TextView lengthText;

    private RelativeLayout voiceLayout;

    private PlayListener playListener;

    private int viewStyle;

    private float textSize;

    private int bgRes;

    private int iconRes;

    private int animRes;

    public VoicePlayView(Context context) {
        this(context, null);
    }

    public VoicePlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoicePlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * 计算显示时的宽度，根据设置的最大宽度，最大录制长度，和录制的时长，计算出显示时的宽度
     * @param context 内容
     * @param seconds 语音长度，以秒为单位
     * @return 显示宽度，单位px
     */
    private int calcWidth(Context context, int seconds){
        //计算出最大显示宽度，此宽度为录制语音的最大时间
        int screenWidth;
        int maxRecordLen = getMaxRecordLen();
        //控件最小宽度
        int minWidth = 60;
        //录制语音按钮本身的宽度
        int recoderWidth = 100;
        // maxWidth is in px but the rest of the arithmetic is in dp, so it is converted first. 100
        // dp is reserved for the record button, which leaves the room the longest clip may fill.
        screenWidth = DensityUtils.pxToDp(context, maxWidth) - recoderWidth;
        //注意此时screenWidth的单位值为dp
        if(screenWidth < minWidth){
            // When less than the 60 dp minimum bubble width is left, a fixed 300 dp is used
            // instead.
            screenWidth = 300;
        }
        int width;
        //根据实际时间决定宽度
        if(seconds <= 2){
            // Clips of 2 s or less get the 60 dp minimum. This includes the -1 returned for a
            // network URI.
            width = DensityUtils.dpToPx(context, minWidth);
        }else if(seconds > 2 && seconds <= 10){
            // Each second from 3 to 10 adds 10 dp, so 10 s gives 140 dp, the starting point of the
            // branch below.
            width = DensityUtils.dpToPx(context, minWidth + (seconds - 2) * 10);
        }else{
            //超过10秒时，在剩余宽度内按时长比例增长
            width = screenWidth - minWidth - 80;
            int base = maxRecordLen - 10;
            float value = 1.0f * width / base;
            // Beyond 10 s, the room left over (available width minus 140 dp) is spread evenly over
            // the 50 seconds from 10 to getMaxRecordLen(). With 300 dp available that is 160 / 50
            // = 3.2 dp per second, so 35 s gives 140 + 80 = 220 dp and 60 s gives exactly 300 dp.
            // The result is converted back to px.
            width = DensityUtils.dpToPx(context, (int) (140 + value * (seconds - 10)));
        }
        return width;
    }

    private void applyStyle(int style){
        Resources r = getResources();
        //大尺寸
        if(style == 1){
            // Style 1 uses the large resource set; every other value uses the small one.
            textSize = r.getDimension(ResourceIds.Dimen.text_size_large);
            bgRes = ResourceIds.Drawable.bg_voice_play_big;
            iconRes = ResourceIds.Drawable.ic_voice_play_big;
            animRes = ResourceIds.Drawable.am_voice_play_big;
        }else{
            textSize = r.getDimension(ResourceIds.Dimen.text_size_small);
            bgRes = ResourceIds.Drawable.bg_voice_play;
            iconRes = ResourceIds.Drawable.ic_voice_play;
            animRes = ResourceIds.Drawable.am_voice_play;
        }
        lengthText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        voiceLayout.setBackgroundResource(bgRes);
        // player is still null when init calls this method. While a clip plays, the animation is
        // restarted so it picks up the new animRes; otherwise only the static icon is swapped.
        if (player != null && player.isPlaying()) {
            stopAnimation();
            startAnimation();
        }else{
            iconView.setImageResource(iconRes);
        }
    }

    private void init(Context context, AttributeSet attrs){
        LayoutInflater.from(context).inflate(ResourceIds.Layout.layout_voice_play, this);
        voiceLayout = findViewById(ResourceIds.Id.layout_bubble);
        iconView = findViewById(ResourceIds.Id.iv_voice);
        lengthText = findViewById(ResourceIds.Id.tv_length);
        // applyStyle needs the three views found above, so it must run after them.
        applyStyle(0);
        player = new VoicePlayer();
        // With this view registered, both a finished clip and a clip cut off by play() end up in
        // onComplete.
        player.setOnCompleteListener(this);
        voiceLayout.setOnClickListener(this);
    }

    private void startAnimation(){
        iconView.setImageResource(animRes);
        // animRes must be an animation-list drawable, because getDrawable is cast to
        // AnimationDrawable.
        animation = (AnimationDrawable) iconView.getDrawable();
        animation.start();
    }

    private void stopAnimation(){
        if (animation != null && animation.isRunning()){
            animation.stop();
        }
        animation = null;
        // Restoring the static icon replaces the animated drawable. animation is nulled so that a
        // second call does nothing more.
        iconView.setImageResource(iconRes);
    }

    //播放完成
    @Override
    public void onComplete() {
        // Called by VoicePlayer both at the end of a clip and when a new play() cuts off a running
        // one.
        stopAnimation();
        if(playListener != null){
            playListener.onPlayStop();
        }
    }

    public boolean isPlaying(){
        return player.isPlaying();
    }

    //停止播放
    public void stop(){
        // VoicePlayer.stop does not call onComplete, so this method resets the icon and notifies
        // the PlayListener itself. It does so even when nothing was playing.
        if (player.isPlaying()) {
            player.stop();
        }
        stopAnimation();
        if(playListener != null){
            playListener.onPlayStop();
        }
    }

    public void reset(){
        // Only the stored path and length are cleared. The label and bubble width keep their last
        // values until setVoiceResource runs again.
        seconds     = 0;
        voicePath   = null;
    }

    private int getMaxRecordLen(){
        // Fixed at 60 s; calcWidth treats it as the length at which the bubble reaches full width.
        return 60;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getSeconds() {
        return seconds;
    }

    @Override
    public void onClick(View v) {
        // A tap on a playing bubble stops it. Otherwise the tap plays voicePath as set by
        // setVoiceResource, then starts the animation and notifies the listener.
        if(player.isPlaying()){
            stop();
        }else{
            player.play(voicePath, getContext());
            startAnimation();
            if(playListener != null){
                playListener.onPlayStart();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setMaxWidth(int maxWidth){
        this.maxWidth = maxWidth;
    }

    public void setPlayListener(PlayListener playListener) {
        this.playListener = playListener;
    }

    public void setViewStyle(int style){
        this.viewStyle = style;
        applyStyle(this.viewStyle);
    }

    /**
     * 设置语音文件路径
     * @param voicePath 路径值
     */
    public void setVoiceResource(String voicePath) {
        this.voicePath  = voicePath;
        seconds = VoicePlayer.getDurationSeconds(voicePath);
        // A network clip reports -1, so the label is left unchanged for it and for zero-length
        // clips. A 5-second clip shows as 5''.
        if (seconds > 0) {
            lengthText.setText(seconds + "''");
        }
        //设置初始宽度
        RelativeLayout.LayoutParams params = (LayoutParams) voiceLayout.getLayoutParams();
        // The width is fixed here from maxWidth and seconds, so a later setMaxWidth does not
        // resize the bubble until this method is called again.
        params.width = calcWidth(getContext(), seconds);
        voiceLayout.setLayoutParams(params);
    }
}
