/*
 * Hosts a two-tab pager of wrong-question categories and creates new personal categories. Page 0
 * shows categories of type 0 and page 1 those of type 1, each in a WQuestionCategoryFragment.
 * onTabSelected stores the tab in selectedTab and invalidates the menu, so onPrepareOptionsMenu
 * shows the create item only on the first tab. A new category is inserted with type 0 for the
 * current student. The pager adapter is notified when the insert reports 0.
 */
package com.fensatro.hdclass.student.ui.wquestion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.fensatro.hdclass.common.ui.EditTextDialogFragment;
import com.fensatro.hdclass.common.ui.ToolbarActivity;
import com.fensatro.hdclass.common.util.StringUtils;
import com.fensatro.hdclass.common.util.ToastUtils;
import com.fensatro.hdclass.student.App;
import com.fensatro.hdclass.student.R;
import com.fensatro.hdclass.student.bean.StudentInfoBean;
import com.fensatro.hdclass.student.database.DatabaseRx;
import com.fensatro.hdclass.student.database.entity.ResourceTag;

import io.reactivex.functions.Consumer;

public class WQuestionMainActivity
        extends ToolbarActivity
        implements TabLayout.OnTabSelectedListener {

    /**
     * Index of the current tab. It starts at 0 to match the first page.
     */
    private int selectedTab;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private WQuestionPagerAdapter pagerAdapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, WQuestionMainActivity.class));
    }

    private void createCategory() {
        // The dialog opens with empty text.
        EditTextDialogFragment dialogFragment = EditTextDialogFragment
                .newInstance("");
        dialogFragment.setCallback(new EditTextDialogFragment.OnTextEditListener() {
            @Override
            public void onConfirmed(String text) {
                // Read when the dialog is confirmed, not when it opened.
                StudentInfoBean studentInfo = App.getUserInfo();
                // An empty name is rejected before user info is checked. With no user info, a
                // non-empty name does nothing.
                if (StringUtils.isEmpty(text)) {
                    ToastUtils.makeToast(WQuestionMainActivity.this,
                            R.string.category_name_empty);
                } else if (studentInfo != null) {
                    ResourceTag category =
                            new ResourceTag(text,
                                    studentInfo.studentId,
                                    0);
                    // Insert result: -1 means a matching category exists and shows a toast, and 0
                    // notifies the pager. Any other value is ignored.
                    DatabaseRx.insertTagIfAbsent(WQuestionMainActivity.this, category)
                            .subscribe(new Consumer<Integer>() {
                                @Override
                                public void accept(Integer result) {
                                    if (result == -1) {
                                        ToastUtils.makeToast(WQuestionMainActivity.this, R.string.category_exist);
                                    } else if (result == 0) {
                                        pagerAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                }
            }
            @Override
            public void onCancelled() {}
        });
        dialogFragment.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        selectedTab = tab.getPosition();
        invalidateOptionsMenu();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_main);
        enableHomeAsUp();
        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.addOnTabSelectedListener(this);
        viewPager = findViewById(R.id.vp_category_list);
        pagerAdapter = new WQuestionPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Tab titles come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        selectedTab = 0;
        setTitle(R.string.title_wq_book);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_note_book_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_create_category: {
                createCategory();
            } break;
            default: {
                handled = super.onOptionsItemSelected(item);
            } break;
        }
        return handled;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.menu_create_category);
        // categories can only be created on the first tab
        if (menuItem != null) menuItem.setVisible(selectedTab == 0);
        return super.onPrepareOptionsMenu(menu);
    }

    private class WQuestionPagerAdapter extends FragmentStatePagerAdapter {
        public WQuestionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                // The argument is the category type the fragment queries.
                case 0: return WQuestionCategoryFragment.newInstance(0);
                case 1: return WQuestionCategoryFragment.newInstance(1);
                // getCount returns 2, so only positions 0 and 1 are expected here.
                default: throw new IllegalStateException("No fragment at position: " + position);
            }
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem and getPageTitle, which throw for any other
            // position.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0: return WQuestionMainActivity.this.getString(R.string.my_wquestion);
                case 1: return WQuestionMainActivity.this.getString(R.string.clazz_wquestion);
                default: throw new IllegalStateException("No fragment at position: " + position);
            }
        }
    }
}
