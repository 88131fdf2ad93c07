package com.fensatro.hdclass.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.fensatro.hdclass.common.ResourceIds;

import java.io.File;
import java.util.Date;

public class MediaHelper {
    /**
     * SimpleDateFormat is not thread-safe and this instance is shared, so image URIs must be
     * created from one thread at a time. Millisecond resolution keeps file names from quick
     * successive shots apart.
     */
    private static java.text.SimpleDateFormat timestampFormat = new java.text.SimpleDateFormat("yyyyMMdd_HHmmssSSS");

    /**
     * Parcelable holder for one picked or recorded media file, built with create() and chained
     * setters.
     */
    public static class MediaItem implements android.os.Parcelable{
        private MediaItem(){}

        public static MediaItem create(){
            return new MediaItem();
        }
        private float size;
        private Uri uri;
        private int id;
        private int duration;
        private String path;
        private String mimeType;
        private Bitmap thumbnail;

        public MediaItem setSize(float size) {
            this.size = size;
            return this;
        }

        public MediaItem setId(int id) {
            this.id = id;
            return this;
        }

        public MediaItem setThumbnail(Bitmap thumbnail) {
            this.thumbnail = thumbnail;
            return this;
        }

        public MediaItem setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public MediaItem setPath(String path) {
            this.path = path;
            return this;
        }

        public Uri getUri() {
            return uri;
        }

        public MediaItem setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public MediaItem setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public String getPath() {
            return path;
        }

        public float getSize() {
            return size;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public int getDuration() {
            return duration;
        }

        public Bitmap getThumbnail() {
            return thumbnail;
        }

        public String getMimeType() {
            return mimeType;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeParcelable(this.uri, flags);
            parcel.writeInt(this.id);
            parcel.writeString(this.path);
            parcel.writeFloat(this.size);
            parcel.writeInt(this.duration);
            parcel.writeParcelable(this.thumbnail, flags);
            parcel.writeString(this.mimeType);
        }

        protected MediaItem(Parcel in) {
            this.uri = in.readParcelable(Uri.class.getClassLoader());
            this.id = in.readInt();
            this.path = in.readString();
            this.size = in.readFloat();
            this.duration = in.readInt();
            this.thumbnail = in.readParcelable(Bitmap.class.getClassLoader());
            this.mimeType = in.readString();
        }

        public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
            @Override
            public MediaItem createFromParcel(Parcel source) {
                return new MediaItem(source);
            }

            @Override
            public MediaItem[] newArray(int size) {
                return new MediaItem[size];
            }
        };
    }

    /**
     * Returns null when external storage is not mounted. Returns the target URI even when no
     * camera app exists, so a non-null result does not mean the camera started. Keep the URI,
     * because the result is written to it under request code 10101.
     */
    public static Uri launchCamera(android.app.Activity activity){
        Uri uri = createImageUri(activity);

        if(uri==null){
            ToastUtils.makeToast(activity, ResourceIds.StringIds.launch_camera_no_sdcard);
        }else{
            Intent intent = createCaptureIntent(activity, uri);
            if(intent==null){
                ToastUtils.makeToast(activity, ResourceIds.StringIds.launch_camera_failed);
            }else{
                activity.startActivityForResult(intent, 10101);
            }
        }
        return uri;
    }

    /**
     * Returns null unless external storage is mounted. The result of mkdirs is ignored, so a
     * failure shows up only when the file is created.
     */
    private static Uri createImageUri(Context context) {
        Uri uri = null;

        if (StorageUtils.isExternalStorageMounted()) {
            File cameraFolder =
                    android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
            if (!cameraFolder.exists()) {
                cameraFolder.mkdirs();
            }
            File photoFile = FileUtils.createFile("IMG_"+timestampFormat.format(new Date())+"_", ".jpg",
                    cameraFolder);
            uri = FileUriProvider.getUriForFile(context, photoFile);
        }

        return uri;
    }

    /**
     * Same steps as the activity overload, but the request with code 10101 goes through
     * fragment.startActivityForResult.
     */
    public static Uri launchCamera(Fragment fragment){
        FragmentActivity activity = fragment.getActivity();
        Uri uri = createImageUri(activity);

        if(uri==null){
            ToastUtils.makeToast(activity, ResourceIds.StringIds.launch_camera_no_sdcard);
        }else{
            Intent intent = createCaptureIntent(activity, uri);
            if(intent==null){
                ToastUtils.makeToast(activity, ResourceIds.StringIds.launch_camera_failed);
            }else{
                fragment.startActivityForResult(intent, 10101);
            }
        }
        return uri;
    }

    /**
     * A null URI is ignored, so the value from launchCamera can be passed straight in.
     */
    public static void notifyMediaScanner(Context context, Uri imageUri){
        if(imageUri!=null){
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(imageUri);
            context.sendBroadcast(intent);
        }
    }

    private static Intent createPickImageIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // This replaces ACTION_PICK from the constructor; only the image type set above is kept.
        intent.setAction(Intent.ACTION_GET_CONTENT);

        return Intent.createChooser(intent, context.getString(ResourceIds.StringIds.choose_image));
    }

    /**
     * Returns null when the cursor is null or has no row. Columns are read by position, so the
     * projection order must not change.
     */
    public static MediaItem queryMediaItem(Context context, Uri uri) {

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE,
                        MediaStore.Video.Media.DURATION, MediaStore.Video.Media.MIME_TYPE},
                null, null, null);
        MediaItem media = null;
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(0);
            String path = cursor.getString(1);
            // Bytes to MiB: 5242880 bytes gives 5.0.
            float size = (cursor.getLong(2) * 1.0f) / (1024.0f * 1024.0f);
            // Milliseconds to whole seconds, truncated: 90500 gives 90.
            int duration = cursor.getInt(3) / 1000;
            String mimeType = cursor.getString(4);
            // The thumbnail is looked up by the row id in the video store.
            Bitmap thumbNails = MediaStore.Video.Thumbnails.getThumbnail(resolver, id,
                    MediaStore.Video.Thumbnails.MICRO_KIND, null);
            media = MediaItem.create().setUri(uri).setId(id).setPath(path).setSize(size)
                    .setDuration(duration).setMimeType(mimeType).setThumbnail(thumbNails);
        }
        if (cursor != null) {
            cursor.close();
        }
        return media;

    }


    public static void pickImage(android.app.Activity activity) {
        Intent intent = createPickImageIntent(activity);
        // Request code 10102; results are matched on it.
        activity.startActivityForResult(intent, 10102);
    }

    public static void pickImage(Fragment fragment) {
        Intent intent = createPickImageIntent(fragment.getActivity());
        fragment.startActivityForResult(intent, 10102);
    }

    private static Intent createPickVideoIntent(Context context) {
        Intent videoIntent = new Intent(Intent.ACTION_PICK);
        videoIntent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");

        return Intent.createChooser(videoIntent, context.getString(ResourceIds.StringIds.choose_video));
    }

    private static Intent createCaptureIntent(Context context, Uri uri) {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        PackageManager pm = context.getPackageManager();
        // Null when no installed app handles image capture.
        if (captureIntent.resolveActivity(pm) == null) {
            captureIntent = null;
        } else {
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Lets the camera app write to the provider URI it is given.
            captureIntent.addFlags(
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        return captureIntent;
    }

    public static void pickVideo(Fragment fragment) {
        Intent intent = createPickVideoIntent(fragment.getActivity());
        // Request code 10104.
        fragment.startActivityForResult(intent, 10104);
    }
}
