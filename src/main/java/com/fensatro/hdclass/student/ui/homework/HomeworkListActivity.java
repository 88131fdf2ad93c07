/*
 * Hosts three tabs, each holding a HomeworkListFragment whose argument is the tab's position. The
 * titles read new, finished and checked homework.
 */
package com.fensatro.hdclass.student.ui.homework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.fensatro.hdclass.common.ui.ToolbarActivity;
import com.fensatro.hdclass.student.R;

public class HomeworkListActivity extends ToolbarActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private HomeworkPagerAdapter pagerAdapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, HomeworkListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_list);
        enableHomeAsUp();

        Intent intent = getIntent();
        // The views are only bound when an intent is present. Otherwise the activity closes at
        // once.
        if (intent != null) {
            tabLayout = findViewById(R.id.tab_layout);
            viewPager = findViewById(R.id.vp_homework);
            pagerAdapter = new HomeworkPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            // With only three pages, a limit of 3 keeps every tab's fragment alive while
            // switching, so no list is rebuilt.
            viewPager.setOffscreenPageLimit(3);

            tabLayout.setupWithViewPager(viewPager);
        } else {
            finish();
        }
    }

    /**
     * FragmentStatePagerAdapter calls getItem only when a page needs a new fragment, which is why
     * each call builds a fresh instance.
     */
    private class HomeworkPagerAdapter extends FragmentStatePagerAdapter {
        public HomeworkPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            HomeworkListFragment fragment;
            // Positions outside 0 to 2 throw, matching the fixed count of 3 below.
            switch (position) {
                case 0:
                    fragment = HomeworkListFragment.newInstance(0);

                    break;
                case 1:
                    fragment = HomeworkListFragment.newInstance(1);
                    break;
                case 2:
                    fragment = HomeworkListFragment.newInstance(2);
                    break;
                default:
                    throw new IllegalStateException("No fragment at position: " + position);
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title;
            switch (position) {
                case 0:
                    title = getString(R.string.new_homework);
                    break;
                case 1:
                    title = getString(R.string.finished_homework);
                    break;
                case 2:
                    title = getString(R.string.checked_homework);
                    break;
                default:
                    throw new IllegalStateException("No fragment at position: " + position);
            }
            return title;
        }
    }
}
