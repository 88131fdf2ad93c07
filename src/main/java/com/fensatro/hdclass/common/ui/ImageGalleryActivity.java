/*
 * Pages through image URIs taken from the launching intent, under a toolbar with an up button. The
 * inner adapter builds one LazyImagePreviewFragment per page. It reads the "extra_image_uris" and
 * "extra_position" extras, finishes when the list is empty or the index is out of range, and hides
 * the dot indicator when there is only one image.
 */
package com.fensatro.hdclass.common.ui;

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

public class ImageGalleryActivity extends ToolbarActivity implements ImageViewerFragment.ImageClickListener {

    protected ViewPager viewPager;
    protected PageIndicatorView pageIndicator;

    protected ArrayList<Uri> imageUris;
    protected int position;

    /**
     * Clicks reported by the viewer pages have no effect on this screen.
     */
    @Override
    public void onImageClick(Uri imageUri) {
        // ignore
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.Layout.activity_image_gallery);
        enableHomeAsUp();

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        imageUris = intent.getParcelableArrayListExtra("extra_image_uris");
        position = intent.getIntExtra("extra_position", 0);

        // Valid positions run from 0 to size-1; with two images, position 2 finishes the activity.
        if (imageUris.size() < 1 || position < 0 || position > imageUris.size() - 1) {
            finish();
            return;
        }

        viewPager = findViewById(ResourceIds.Id.vp_image);
        viewPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager()));
        viewPager.setOffscreenPageLimit(1);

        pageIndicator = findViewById(ResourceIds.Id.piv_image);
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setVisibility(imageUris.size() > 1 ? View.VISIBLE : View.GONE);

        // Only a first creation jumps to the requested page; after recreation the pager keeps its
        // restored page. The indicator is not set here and follows the pager through setViewPager.
        if (savedInstanceState == null) {
            viewPager.setCurrentItem(position);
        }
    }

    protected class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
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
