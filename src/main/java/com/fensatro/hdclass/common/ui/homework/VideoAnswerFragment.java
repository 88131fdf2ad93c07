/*
 * Holds a single video answer: the user picks a video, it is shown through a child
 * VideoThumbnailFragment, and it can be converted to an mp4 file in the external cache. videoInfo
 * is the shared state: picking sets it, the thumbnail's delete callback clears it, and
 * updateVisibility switches between the add area and the thumbnail. A caller checks needsTranscode
 * and then calls startTranscode. MediaTranscoder reports back through the Listener methods, which
 * post a message to handler, and handler passes it on to the VideoAnswerListener. Each of the
 * three end callbacks runs releaseDescriptor.
 */
package com.fensatro.hdclass.common.ui.homework;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.orhanobut.logger.Logger;
import com.fensatro.hdclass.common.R;
import com.fensatro.hdclass.common.util.DateUtils;
import com.fensatro.hdclass.common.util.MediaHelper;
import com.fensatro.hdclass.common.util.PermissionHelper;
import com.fensatro.hdclass.common.util.ToastUtils;
import com.fensatro.hdclass.common.util.UriUtil;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.Future;
import net.ypresto.androidtranscoder.MediaTranscoder;
import net.ypresto.androidtranscoder.format.MediaFormatStrategyPresets;

public class VideoAnswerFragment extends BaseAnswerFragment implements View.OnClickListener,
        VideoThumbnailFragment.VideoThumbnailListener, MediaTranscoder.Listener {

    public interface VideoAnswerListener {

        void onTranscodeCompleted();

        void onTranscodeFailed();

        void onTranscodeCanceled();
    }

    /**
     * Handler message codes, one for each transcode outcome.
     */
    private static final int TRANSCODE_FAILED = 1001;
    private static final int TRANSCODE_COMPLETED = 1002;
    private static final int TRANSCODE_CANCELED = 1003;

    /**
     * Messages are handled on the Looper of the thread that created the fragment, so the listener
     * is called there whatever thread the transcoder reports from. With no listener set, a message
     * is only logged.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case TRANSCODE_FAILED:
                    if (listener != null) {
                        listener.onTranscodeFailed();
                    }
                    Logger.d("Transcode failed");
                    break;
                case TRANSCODE_COMPLETED:
                    if (listener != null) {
                        listener.onTranscodeCompleted();
                    }
                    Logger.d("Transcode completed");
                    break;
                case TRANSCODE_CANCELED:
                    if (listener != null) {
                        listener.onTranscodeCanceled();
                    }
                    Logger.d("Transcode canceled");
                    break;
            }
            return true;
        }
    });
    private VideoAnswerListener listener;//转码状态监听器
    /**
     * Set by startTranscode and read by onTranscodeCompleted before releaseDescriptor clears it.
     */
    private String outputPath;//转码后视频输出路径
    /**
     * Stays open while the transcoder reads the source and is closed in releaseDescriptor.
     */
    private ParcelFileDescriptor videoDescriptor;
    /**
     * Used by cancelTranscode, and by onTranscodeCompleted to tell a cancel apart from a real
     * completion.
     */
    private Future<Void> transcodeTask;

    private FrameLayout videoLayout;
    private Button addVideoButton;

    private VideoThumbnailFragment thumbnailFragment;
    /**
     * Null means there is no video; updateVisibility, needsTranscode and the transcode callbacks
     * all read this field.
     */
    private MediaHelper.MediaItem videoInfo;//原视频信息

    /**
     * 更新View状态，完成展示视频或者展示添加视屏区域
     */
    private void updateVisibility() {
        // In read-only mode the add area stays hidden and only the thumbnail follows videoInfo. In
        // editable mode exactly one of the two shows, and notifyEditable(true) is sent only when a
        // video is present.
        boolean isEmpty = videoInfo == null;
        if (!editable) {
            videoLayout.setVisibility(View.GONE);
            if (isEmpty) {
                hideThumbnail();
            } else {
                showThumbnail();
            }
        } else {
            if (isEmpty) {
                videoLayout.setVisibility(View.VISIBLE);
                hideThumbnail();
            } else {
                videoLayout.setVisibility(View.GONE);
                showThumbnail();
            }
            notifyEditable(!isEmpty);
        }
    }

    /**
     * 展示缩略图Fragment
     */
    private void showThumbnail() {
        // The first call puts the thumbnail into R.id.container; later calls reattach the same
        // instance that hideThumbnail detached.
        if (thumbnailFragment == null) {
            thumbnailFragment = VideoThumbnailFragment.newInstance(videoInfo, editable);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.container, thumbnailFragment)
                    .commit();
        } else {
            getChildFragmentManager().beginTransaction()
                    .attach(thumbnailFragment)
                    .commit();
        }
        // The thumbnail's views must exist before its video info is bound.
        getChildFragmentManager().executePendingTransactions();
        // The listener and video are set on every show, so a reattached thumbnail gets the current
        // videoInfo and not the one given to newInstance.
        thumbnailFragment.setListener(this);
        thumbnailFragment.bindVideoInfo(videoInfo);
    }

    /**
     * 隐藏缩略图Fragment
     */
    private void hideThumbnail() {
        // Does nothing before the thumbnail has been created for the first time.
        if (thumbnailFragment != null && !thumbnailFragment.isHidden()) {
            getChildFragmentManager().beginTransaction()
                    .detach(thumbnailFragment)
                    .commit();
        }
    }

    private void releaseDescriptor() {
        // Clears the task and output path so cancelTranscode and later callbacks do not act on a
        // finished run.
        transcodeTask = null;
        outputPath = null;
        try {
            videoDescriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_homework_video_answer, container, false);
        videoLayout = rootView.findViewById(R.id.layout_add_video);
        addVideoButton = rootView.findViewById(R.id.btn_add_video);
        addVideoButton.setOnClickListener(this);

        // answerList is used only when videoInfo is still unset, and the first answer's URL serves
        // as both URI and path.
        if (videoInfo == null && answerList != null && answerList.size() > 0) {
            //视频数据
            videoInfo = MediaHelper.MediaItem.create();
            videoInfo.setUri(Uri.parse(answerList.get(0).answerUrl));
            videoInfo.setPath(answerList.get(0).answerUrl);
        }
        // Restored state then replaces whatever was set above.
        if (savedInstanceState != null) {
            videoInfo = savedInstanceState.getParcelable(KEY_VIDEO_INFO);
        }
        return rootView;
    }

    @Override
    public void onTranscodeProgress(double progress) {
    }

    /**
     * 选取视频后更新视频信息
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        结果数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10104 && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            // The queried item replaces videoInfo only if it passes the size check; a pick that is
            // too large keeps the previous video.
            MediaHelper.MediaItem mediaItem = MediaHelper.queryMediaItem(getContext(), uri);
            if (mediaItem.getSize() > 30f) {
                //最大上传视屏为30M
                ToastUtils.makeToast(getContext(), R.string.limit_video_size);
            } else {
                videoInfo = mediaItem;
                updateVisibility();
                notifyAnswerSigned(true);
            }
        }
    }

    public void setListener(VideoAnswerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTranscodeFailed(Exception exception) {
        // The failure message is posted before releaseDescriptor runs, and the listener receives
        // it later from handler.
        handler.sendEmptyMessage(TRANSCODE_FAILED);
        releaseDescriptor();
        Logger.d("Transcode failed");
    }

    @Override
    public void onDeleteClicked() {
        // Called by the thumbnail's delete button; with videoInfo cleared, updateVisibility
        // detaches the thumbnail and shows the add area again.
        videoInfo = null;
        updateVisibility();
        notifyAnswerSigned(true);
    }

    @Override
    public void onPlayClicked() {
    }

    /**
     * 开始转码视频
     */
    public void startTranscode() {
        // Needs videoInfo with a readable URI. The output file is named from the current date in
        // DateUtils.FILE_NAME_FORMAT plus .mp4, so two calls that format to the same name write to
        // one file.
        File videoOutFile = null;
        try {
            String outName = DateUtils.formatDate(new Date(),
                    DateUtils.FILE_NAME_FORMAT) + ".mp4";
            String outPath = getContext().getExternalCacheDir() + File.separator + outName;
            videoOutFile = new File(outPath);
            videoOutFile.createNewFile();
        } catch (IOException e) {
            // Setup failures post TRANSCODE_FAILED directly and return without releaseDescriptor,
            // because nothing has been opened yet.
            handler.sendEmptyMessage(TRANSCODE_FAILED);
            Logger.d("Create file failed");
            e.printStackTrace();
            return;
        }
        ParcelFileDescriptor descriptor = null;
        try {
            descriptor = getContext().getContentResolver()
                    .openFileDescriptor(videoInfo.getUri(), "r");
        } catch (FileNotFoundException e) {
            handler.sendEmptyMessage(TRANSCODE_FAILED);
            Logger.d("File not found");
            return;
        }
        FileDescriptor fileDescriptor = descriptor.getFileDescriptor();
        // transcodeVideo returns a Future at once, and the outcome arrives later through this
        // fragment's Listener methods.
        transcodeTask = MediaTranscoder.getInstance().transcodeVideo(fileDescriptor, videoOutFile.getAbsolutePath(),
                MediaFormatStrategyPresets.createAndroid720pStrategy(8000000, 128000, 1), this);
        // Both fields are stored after the task starts; onTranscodeCompleted reads outputPath, and
        // releaseDescriptor closes the descriptor.
        outputPath = videoOutFile.getPath();
        videoDescriptor = descriptor;
    }

    /**
     * 取消转码视频
     */
    public void cancelTranscode() {
        if (transcodeTask != null) {
            // A cancel is then seen through the Listener callbacks, and onTranscodeCompleted
            // checks isCancelled to handle this case.
            transcodeTask.cancel(true);
        }
    }

    @Override
    public void onTranscodeCompleted() {
        // A completion that follows cancelTranscode is reported as canceled, and videoInfo is left
        // unchanged.
        if (transcodeTask != null && transcodeTask.isCancelled()) {
            handler.sendEmptyMessage(TRANSCODE_CANCELED);
        } else {
            // On success videoInfo points at the new mp4 file, so needsTranscode then returns
            // false for it.
            videoInfo.setPath(outputPath);
            videoInfo.setMimeType("video/mp4");
            handler.sendEmptyMessage(TRANSCODE_COMPLETED);
        }
        releaseDescriptor();
    }

    @Override
    public void onTranscodeCanceled() {
        handler.sendEmptyMessage(TRANSCODE_CANCELED);
        releaseDescriptor();
    }

    /**
     * 返回视频信息
     *
     * @return 视频信息
     */
    public MediaHelper.MediaItem getVideoInfo() {
        return this.videoInfo;
    }

    /**
     * 如果视频MIME类型非mp4，或扩展名非mp4，则需要转码
     *
     * @return true 需要转码
     */
    public boolean needsTranscode() {
        // Example: path "/a/b.MOV" or MIME "video/quicktime" gives true, and so does a path ending
        // in ".", which leaves extension null; "/a/b.mp4" with "video/mp4" gives false. An empty
        // URI always gives false.
        boolean result = false;
        if (!UriUtil.isEmpty(videoInfo.getUri())) {
            String mime = videoInfo.getMimeType();
            String extension = null;
            int dotPos = videoInfo.getPath().lastIndexOf(".");
            if (dotPos > -1 && dotPos < videoInfo.getPath().length() - 1) {
                extension = videoInfo.getPath().substring(dotPos + 1);
            }
            if (mime == null || !mime.equalsIgnoreCase("video/mp4")
                    || extension == null || !extension.equalsIgnoreCase("mp4")) {
                result = true;
            }
        }
        return result;
    }

    private static final String KEY_VIDEO_INFO = "key_video_info";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreateView, where it takes priority over answerList.
        outState.putParcelable(KEY_VIDEO_INFO, videoInfo);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_add_video) {
            // Video picking starts only after PermissionHelper reports the permission; the chosen
            // video comes back through onActivityResult.
            if (PermissionHelper.ensurePermission(getActivity(), this)) {
                MediaHelper.pickVideo(this);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Visibility is set on each resume, so the seeded or restored videoInfo is shown once the
        // fragment is in the foreground.
        updateVisibility();
    }
}
