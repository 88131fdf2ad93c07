/*
 * Shows one video's thumbnail, duration and size, with a play button and, when editable, a delete
 * button. The video and the editable flag come from the newInstance arguments, and restored state
 * replaces the video. Delete and play taps are passed to a VideoThumbnailListener, which
 * VideoAnswerFragment sets; play also opens the video in an external viewer.
 */
package com.fensatro.hdclass.common.ui.homework;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensatro.hdclass.common.R;
import com.fensatro.hdclass.common.util.MediaHelper;
import com.fensatro.hdclass.common.util.UriUtil;

public class VideoThumbnailFragment extends BaseAnswerFragment implements View.OnClickListener {

    public static final String TAG = VideoThumbnailFragment.class.getSimpleName();

    public interface VideoThumbnailListener {

        void onDeleteClicked();

        void onPlayClicked();
    }

    private ImageView thumbnailView;
    private Button deleteButton;
    private Button playButton;
    private TextView durationView;
    private TextView sizeView;

    private VideoThumbnailListener listener;
    private MediaHelper.MediaItem videoInfo;

    /**
     * The Boolean is unboxed when stored, so passing null throws NullPointerException.
     */
    public static VideoThumbnailFragment newInstance(MediaHelper.MediaItem videoInfo, Boolean editable) {
        VideoThumbnailFragment fragment = new VideoThumbnailFragment();
        Bundle args = new Bundle();
        args.putParcelable("arg_video_info", videoInfo);
        args.putBoolean("arg_editable", editable);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_homework_video_thumbnail, container, false);
        // The argument sets editable here, so this value controls whether the delete button shows.
        editable = getArguments().getBoolean("arg_editable", false);
        thumbnailView = rootView.findViewById(R.id.iv_answer);
        deleteButton = rootView.findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);
        playButton = rootView.findViewById(R.id.btn_play_video);
        playButton.setOnClickListener(this);
        durationView = rootView.findViewById(R.id.tv_duration);
        sizeView = rootView.findViewById(R.id.tv_size);

        videoInfo = getArguments().getParcelable("arg_video_info");
        // Saved state takes priority over the argument.
        if (savedInstanceState != null) {
            videoInfo = savedInstanceState.getParcelable(KEY_VIDEO_INFO);
        }
        if (videoInfo != null) {
            bindVideoInfo(videoInfo);
        }
        if (editable) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
        return rootView;
    }

    /**
     * Writes to the views, so onCreateView must have run first; a null argument is ignored and the
     * current video is kept.
     */
    public void bindVideoInfo(MediaHelper.MediaItem videoInfo) {
        if (videoInfo != null) {
            this.videoInfo = videoInfo;
            // With an empty URI only a placeholder image is set, and the duration and size texts
            // are left as they were.
            if (!UriUtil.isEmpty(this.videoInfo.getUri())) {
                //缩略图
                thumbnailView.setImageBitmap(videoInfo.getThumbnail());
                // getDuration() is split into two parts by dividing by 60: 125 gives minutes 2 and
                // seconds 5.
                int minutes = videoInfo.getDuration() / 60;
                int seconds = videoInfo.getDuration() % 60;
                durationView.setText(getString(R.string.video_duration, minutes, seconds));
                sizeView.setText(getString(R.string.video_size, videoInfo.getSize()));
            } else {
                thumbnailView.setImageResource(R.drawable.bg_homework_video);
            }
        }
    }

    public void setListener(VideoThumbnailListener listener) {
        this.listener = listener;
    }

    private static final String KEY_VIDEO_INFO = "key_video_info";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_VIDEO_INFO, videoInfo);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_delete) {
            if (listener != null) {
                listener.onDeleteClicked();
            }
        } else if (v.getId() == R.id.btn_play_video) {
            // Play sends a VIEW intent with type video/mp4 for the stored URI, then notifies the
            // listener if one is set.
            Uri uri = videoInfo.getUri();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "video/mp4");
            startActivity(intent);
            if (listener != null) {
                listener.onPlayClicked();
            }
        }
    }
}
