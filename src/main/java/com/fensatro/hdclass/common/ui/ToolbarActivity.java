/*
 * Activity base that installs a toolbar from its layout as the action bar and makes the home (up)
 * button close the screen.
 */
package com.fensatro.hdclass.common.ui;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.support.v7.app.ActionBar;

import com.fensatro.hdclass.common.ResourceIds;

public class ToolbarActivity extends BaseActivity {

    private Toolbar toolbar;

    /**
     * Runs after each setContentView; once a toolbar is found it is kept, and a layout without one
     * leaves the field null so a later layout is tried.
     */
    private void initToolbar() {
        if (toolbar == null) {
            toolbar = findViewById(ResourceIds.Id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
        }
    }

    /**
     * Does nothing if getSupportActionBar returns null; call after setContentView so the toolbar
     * can be installed first.
     */
    public void enableHomeAsUp() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public void enableCloseIcon() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(ResourceIds.Drawable.ic_close_24dp);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            // home键处理：直接关闭 activity
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initToolbar();
    }
}
