/*
 * Shows a full-screen pager of images, taking the URIs and the starting index from the launching
 * intent. The inner adapter creates a LazyImagePreviewFragment for each page on demand. Every
 * static start helper funnels into createIntent; the single-image form wraps its URI in a
 * one-element list at index 0. A dot indicator follows the pager and is hidden when there is only
 * one image. A click reported through ImageClickListener closes the screen.
 */
package com.fensatro.hdclass.common.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.rd.PageIndicatorView;
import com.fensatro.hdclass.common.ResourceIds;

import java.util.ArrayList;

public class FullscreenImageGalleryActivity extends BaseActivity implements ImageViewerFragment.ImageClickListener {

    protected ViewPager viewPager;
    protected PageIndicatorView pageIndicator;

    protected ArrayList<Uri> imageUris;
    protected int position;

    public static void startWithImage(Context context, Uri imageUri) {
        ArrayList<Uri> imageUris = new ArrayList<>();
        imageUris.add(imageUri);
        startWithImages(context, imageUris, 0);
    }

    public static void startWithImages(Context context, ArrayList<Uri> imageUris, int position) {
        // With a null context the call does nothing instead of starting anything.
        if (context != null) {
            context.startActivity(createIntent(context, imageUris, position));
        }
    }

    public static void start(Context context, Uri imageUri) {
        startWithImage(context, imageUri);
    }

    public static void start(Context context, ArrayList<Uri> imageUris, int position) {
        startWithImages(context, imageUris, position);
    }

    protected static Intent createIntent(Context context, ArrayList<Uri> imageUris, int position) {
        Intent intent = new Intent(context, FullscreenImageGalleryActivity.class);
        // These extra keys are the ones onCreate reads back.
        intent.putExtra("extra_image_uris", imageUris);
        intent.putExtra("extra_position", position);

        return intent;
    }

    @Override
    public void onImageClick(Uri imageUri) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.Layout.activity_fullscreen_image_gallery);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        imageUris = intent.getParcelableArrayListExtra("extra_image_uris");
        position = intent.getIntExtra("extra_position", 0);

        // Rejects an empty list or an index outside 0..size-1; with three images, position 3 or -1
        // finishes the activity before any view is bound.
        if (imageUris.size() < 1 || position < 0 || position > imageUris.size() - 1) {
            finish();
            return;
        }

        viewPager = findViewById(ResourceIds.Id.vp_image);
        viewPager.setAdapter(new FullscreenImagePagerAdapter(getSupportFragmentManager()));
        // Keeps one page alive on each side of the current page, so a neighbour is already built
        // when the user swipes to it.
        viewPager.setOffscreenPageLimit(1);

        pageIndicator = findViewById(ResourceIds.Id.piv_image);
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setVisibility(imageUris.size() > 1 ? View.VISIBLE : View.GONE);

        // After recreation the pager restores its own page, so the intent's position is applied
        // only on first creation, and the indicator is set to match it.
        if (savedInstanceState == null) {
            viewPager.setCurrentItem(position);
            pageIndicator.setSelection(position);
        }
    }

    protected class FullscreenImagePagerAdapter extends FragmentStatePagerAdapter {

        public FullscreenImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Rejects indices outside the list, which the getCount bound should already keep from
            // arriving.
            if (position > -1 && position < imageUris.size()) {
                return LazyImagePreviewFragment.newInstance(imageUris.get(position));
            }
            throw new IllegalStateException("No fragment at position: " + position);
        }

        @Override
        public int getCount() {
            return imageUris.size();
        }
    }
}
