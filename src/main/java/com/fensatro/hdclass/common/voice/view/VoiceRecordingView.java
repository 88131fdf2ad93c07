/*
 * Turns a microphone layout into a hold-to-talk button that drives a VoiceRecorder. Pressing the
 * mic starts recording into the path given by setVoicePath, lifting the finger stops it, and a
 * cancelled gesture discards it. While recording, the view holds a dim-screen wake lock and
 * changes the hint text and mic icon; resetMicUi undoes all three. A non-cancellable spinner is
 * shown from finger-up or time-out until the recorder reports a finished, too-short or discarded
 * recording. Those reports are passed on to the RecordingListener. The recorder's volume and
 * time-left callbacks update the icon frames and a countdown hint, and each frame change goes
 * through frameHandler.
 */
package com.fensatro.hdclass.common.voice.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.fensatro.hdclass.common.ResourceIds;
import com.fensatro.hdclass.common.util.DensityUtils;
import com.fensatro.hdclass.common.util.StringUtils;
import com.fensatro.hdclass.common.util.ToastUtils;
import com.fensatro.hdclass.common.voice.core.VoiceRecorder;

public class VoiceRecordingView extends RelativeLayout implements View.OnTouchListener, VoiceRecorder.RecorderListener {
    public interface RecordingListener {
        void onRecordStart();
        void onRecordFinish(String filePath, int seconds);
        void onRecordCancel();
    }

    protected VoiceRecorder recorder;

    /**
     * Acquired in startRecording and released in resetMicUi, which the stop, cancel and time-out
     * paths all run.
     */
    protected PowerManager.WakeLock wakeLock;

    private String voicePath;

    private float startY;

    /**是否忽略本次触摸，两次点击间隔过短时忽略*/
    private boolean ignoreTouch;

    private RecordingListener recordListener;

    /**
     * Set on every finger-up, ignored taps included, so a burst of quick taps stays ignored until
     * 500 ms have passed since the last one.
     */
    private long lastTouchTime;

    /**
     * Three volume frames for the current style; setVolume picks an index into this array.
     */
    private Drawable[] recordingFrames;

    protected RelativeLayout micLayout;

    protected ImageView micIcon;

    protected TextView hintText;

    private int viewStyle;

    private float textSize;

    private int micRes;

    private KProgressHUD progressHud;

    public VoiceRecordingView(Context context) {
        this(context, null);
    }

    public VoiceRecordingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceRecordingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(ResourceIds.Layout.layout_voice_record, this);
        micIcon = findViewById(ResourceIds.Id.iv_mic);
        hintText = findViewById(ResourceIds.Id.tv_hint);
        micLayout = findViewById(ResourceIds.Id.layout_mic);
        micLayout.setOnTouchListener(this);
        applyStyle(0);
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "voice_record");
        recorder = new VoiceRecorder();
        recorder.setListener(this);
        setOnTouchListener(this);
    }

    private void applyStyle(int style){
        Resources r = getResources();
        //大尺寸
        if(style == 1){
            // Style 1 loads the large icon and frames; every other value loads the small ones.
            textSize = r.getDimension(ResourceIds.Dimen.text_size_large);
            micRes = ResourceIds.Drawable.ic_voice_record_big;
            recordingFrames = new Drawable[]{
                    getResources().getDrawable(ResourceIds.Drawable.ic_voice_recording_big_1),
                    getResources().getDrawable(ResourceIds.Drawable.ic_voice_recording_big_2),
                    getResources().getDrawable(ResourceIds.Drawable.ic_voice_recording_big_3)};
        }else{
            textSize = r.getDimension(ResourceIds.Dimen.text_size_small);
            micRes = ResourceIds.Drawable.ic_voice_record;
            recordingFrames = new Drawable[] {
                    getResources().getDrawable(ResourceIds.Drawable.ic_voice_recording_1),
                    getResources().getDrawable(ResourceIds.Drawable.ic_voice_recording_2),
                    getResources().getDrawable(ResourceIds.Drawable.ic_voice_recording_3)};
        }
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // recorder is still null when init calls this method, because it is created afterwards.
        // While recording, the first frame of the new set is shown until the next setVolume.
        if(recorder != null && recorder.isRecording()){
            micIcon.setImageDrawable(recordingFrames[0]);
        }else{
            micIcon.setImageResource(micRes);
        }
    }

    private void resetMicUi(){
        micIcon.setImageResource(micRes);
        hintText.setText(ResourceIds.StringIds.voice_record_tip);
        hintText.setTextColor(DensityUtils.getColor(ResourceIds.Color.dark_2, getContext()));
        // Several paths call this method, and a wake lock that is not held cannot be released, so
        // release is guarded by isHeld.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public void onRecordTooShort() {
        // A too-short recording closes the spinner, reaches the listener as a cancel and shows a
        // toast.
        dismissProgress();
        if(recordListener != null){
            recordListener.onRecordCancel();
        }
        ToastUtils.makeToast(getContext(), ResourceIds.StringIds.voice_recording_too_short);
    }

    @Override
    public void onTimeLeft(int seconds) {
        // The format string receives the seconds left. The hint turns orange and stays orange
        // until resetMicUi restores the dark colour.
        String text = String.format(getResources().getString(ResourceIds.StringIds.voice_record_time_rest_format), seconds);
        hintText.setText(text);
        hintText.setTextColor(DensityUtils.getColor(ResourceIds.Color.orange, getContext()));
    }

    @Override
    public void onRecordFinished(String filePath, int seconds) {
        // Closes the spinner shown on finger-up or time-out before the file is handed over.
        dismissProgress();
        if (recordListener != null) {
            recordListener.onRecordFinish(filePath, seconds);
        }
    }

    @Override
    public void onRecordTimeOut() {
        // The recorder hit its limit while the finger is still down. The spinner stays until
        // onRecordFinished, onRecordTooShort or onRecordDiscarded dismisses it.
        showProgress();
        resetMicUi();
    }

    @Override
    public void onRecordDiscarded() {
        // A discarded recording reaches the listener as a cancel, the same as a too-short one.
        dismissProgress();
        if(recordListener != null){
            recordListener.onRecordCancel();
        }
    }

    public void startRecording(){
        // Without a path nothing starts and no listener is called, so setVoicePath has to come
        // first.
        if(!StringUtils.isEmpty(voicePath)){
            try {
                wakeLock.acquire();
                // The UI changes before the recorder starts. If acquire or startRecording throws,
                // cancelRecording undoes this: it resets the UI, releases the lock and discards
                // the recording.
                micIcon.setImageDrawable(recordingFrames[0]);
                hintText.setText(getContext().getString(ResourceIds.StringIds.voice_recording_tip));
                recorder.startRecording(voicePath);
                if(recordListener != null){
                    recordListener.onRecordStart();
                }
            } catch (Exception e) {
                cancelRecording();
            }
        }
    }

    public void stopRecording(){
        // The UI and wake lock are reset at once. The outcome arrives later through the
        // RecorderListener callbacks.
        resetMicUi();
        recorder.stopRecording();
    }

    public void cancelRecording(){
        resetMicUi();
        recorder.discardRecording();
    }

    protected void showProgress(){
        // Any spinner already open is closed first, so at most one is on screen. The user cannot
        // cancel it; only dismissProgress closes it.
        dismissProgress();
        progressHud = KProgressHUD.create(getContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .show();
    }

    public String getVoiceFilePath(){
        return recorder.getOutputPath();
    }

    protected void dismissProgress(){
        if(progressHud != null && progressHud.isShowing()){
            progressHud.dismiss();
            progressHud = null;
        }
    }

    public boolean isRecording() {
        // Reports recorder.isBusy(), the same test onTouch uses to refuse a new press. The
        // finger-up and cancel branches check recorder.isRecording() instead.
        return recorder.isBusy();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;
        // Only the mic layout is handled. init also registers the view itself, but touches on it
        // always return false here.
        if (v.getId() == ResourceIds.Id.layout_mic) {
                handled = true;
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // A press while the recorder is busy is consumed and otherwise ignored.
                        if(recorder.isBusy()){
                            break;
                        }
                        //两次点击间隔太短
                        if(System.currentTimeMillis() - lastTouchTime < 500){
                            ignoreTouch = true;
                            break;
                        }
                        ignoreTouch = false;
                        // Stops parents such as scrolling containers from taking over the gesture
                        // while the finger is held down.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        v.setPressed(true);
                        startRecording();
                        startY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moves are consumed but change nothing.
                        if(ignoreTouch){
                            break;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        lastTouchTime = System.currentTimeMillis();
                        if(ignoreTouch){
                            break;
                        }
                        v.setPressed(false);
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        if(recorder.isRecording()){
                            // The spinner goes up before stopping, so it covers the time until a
                            // recorder callback closes it.
                            showProgress();
                            stopRecording();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // The system took the gesture away: the recording is dropped, which also
                        // releases the wake lock.
                        v.setPressed(false);
                        if(recorder.isRecording()){
                            cancelRecording();
                        }
                        break;
                    default:
                        // Any other action is left unconsumed.
                        handled = false;
                        break;
                }
        }
        return handled;
    }

    public void setRecordListener(RecordingListener recordListener) {
        this.recordListener = recordListener;
    }

    public void setViewStyle(int viewStyle) {
        this.viewStyle = viewStyle;
        applyStyle(viewStyle);
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

    @Override
    public void setVolume(int volume) {
        //音量动画分为三个级别，音量最大值为12
        int max = 12;
        // Integer division maps volume 0 to 12 onto frame indices: 0–3 give 0, 4–7 give 1, 8–11
        // give 2, and 12 gives 3, which is clamped below.
        int level = recordingFrames.length * volume / max;
        if(level == recordingFrames.length){
            //volume = 12时，level为3，没有这一帧动画，取最后一帧
            level = level - 1;
        }
        // The level is posted to frameHandler rather than applied directly, so the ImageView
        // change runs on the thread that built this view, whatever thread calls setVolume.
        Message msg = frameHandler.obtainMessage(0x00, level);
        frameHandler.sendMessage(msg);
    }

    /**
     * Created during view construction with no Looper argument, so the handler is bound to the
     * constructing thread's Looper.
     */
    private Handler frameHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 0x00:
                    Integer frameLevel = (Integer) msg.obj;
                    // Message 0x00 is the only one handled; its object is the boxed frame index
                    // from setVolume.
                    micIcon.setImageDrawable(recordingFrames[frameLevel]);
                    break;
            }
            return true;
        }
    });
}
