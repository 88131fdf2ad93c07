/*
 * Hosts the notebook's two tabs in a ViewPager, each a NotebookFragment built with argument 0 or
 * 1, and offers a menu item to create a category. onTabSelected tracks the selected tab in
 * currentTab and invalidates the menu, so onPrepareOptionsMenu can show the create item only on
 * the first tab. Creating a category asks for a name in a dialog and rejects an empty one. It then
 * inserts the category through DatabaseRx.insertNoteCategoryIfAbsent, whose integer result decides
 * between an already-exists message and a pager refresh.
 */
package com.fensatro.hdclass.student.ui.notebook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import com.fensatro.hdclass.student.database.entity.NoteCategory;

import io.reactivex.functions.Consumer;

public class NoteMainActivity extends ToolbarActivity implements TabLayout.OnTabSelectedListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private NoteTabsAdapter pagerAdapter;
    /**
     * Read by onPrepareOptionsMenu. Set in onCreate and on every tab selection.
     */
    private int currentTab;  //当前页

    public static void start(Context context) {
        Intent intent = new Intent(context, NoteMainActivity.class);
        context.startActivity(intent);
    }

    private void createCategory() {
        // The dialog opens with empty text.
        EditTextDialogFragment dialog = EditTextDialogFragment.newInstance("");
        dialog.setCallback(new EditTextDialogFragment.OnTextEditListener() {
            @Override
            public void onCancelled() {

            }

            @Override
            public void onConfirmed(String text) {
                StudentInfoBean userInfo = App.getUserInfo();
                // An empty name shows a message. With no logged-in user, the name is dropped
                // without any message.
                if (StringUtils.isEmpty(text)) {
                    ToastUtils.makeToast(NoteMainActivity.this, R.string.category_name_empty);
                } else if (userInfo != null) {
                    // The new category is tied to the current student and built with 0 as its
                    // third argument.
                    NoteCategory category = new NoteCategory(text, userInfo.studentId, 0);
                    DatabaseRx.insertNoteCategoryIfAbsent(NoteMainActivity.this, category)
                            .subscribe(new Consumer<Integer>() {
                                @Override
                                public void accept(Integer result) {
                                    // -1 shows the already-exists message and 0 refreshes the
                                    // pager; any other result is ignored.
                                    if (result == -1) {
                                        ToastUtils.makeToast(NoteMainActivity.this, R.string.category_exist);
                                    } else if (result == 0) {
                                        pagerAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                }
            }
        });
        // Shown without a tag.
        dialog.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        currentTab = tab.getPosition();
        // Makes the system call onPrepareOptionsMenu again, so the create item follows the
        // selected tab.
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
        // Registered so that tab changes update currentTab and the menu.
        tabLayout.addOnTabSelectedListener(this);
        viewPager = findViewById(R.id.vp_category_list);
        pagerAdapter = new NoteTabsAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Starts on the first tab, so the create item stays visible until another tab is selected.
        currentTab = 0;  // 默认第一个
        setTitle(R.string.title_note_book);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_note_book_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            case R.id.menu_create_category:
                createCategory();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_create_category);
        if (item != null) {
            // Visible only on the first tab.
            item.setVisible(currentTab == 0);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Creates a fresh NotebookFragment for each position. As a state pager adapter, it may destroy
     * off-screen fragments and keep only their saved state.
     */
    private class NoteTabsAdapter extends FragmentStatePagerAdapter {

        public NoteTabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = NotebookFragment.newInstance(0);
                    break;
                case 1:
                    fragment = NotebookFragment.newInstance(1);
                    break;
                default:
                    // Only positions 0 and 1 exist, matching getCount; any other position throws.
                    throw new IllegalStateException("No fragment at position: " + position);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at two tabs. getItem and getPageTitle handle exactly positions 0 and 1.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title;
            switch (position) {
                case 0:
                    title = NoteMainActivity.this.getString(R.string.my_note);
                    break;
                case 1:
                    title = NoteMainActivity.this.getString(R.string.teacher_push);
                    break;
                default:
                    throw new IllegalStateException("No fragment at position: " + position);
            }
            return title;
        }
    }
}
