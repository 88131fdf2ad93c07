/*
 * Shows the strings from "extra_list", checks the "extra_selection" index when it is in range, and
 * returns the tapped index as the result. Tapping any row, even the one already checked, finishes
 * with RESULT_OK; any other exit keeps RESULT_CANCELED.
 */
package com.fensatro.hdclass.common.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fensatro.hdclass.common.ResourceIds;

import java.util.ArrayList;

public class SingleListSelectionActivity extends ToolbarActivity {

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.Layout.activity_single_list_selection);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        int titleResId = intent.getIntExtra("extra_title", ResourceIds.StringIds.select);
        ArrayList<String> selectionList = intent.getStringArrayListExtra("extra_list");
        int selection = intent.getIntExtra("extra_selection", -1);

        setTitle(titleResId);
        enableHomeAsUp();

        listView = findViewById(ResourceIds.Id.lv_selection);

        SelectionListAdapter adapter = new SelectionListAdapter(this, selectionList);
        listView.setAdapter(adapter);
        // The default index of -1, or an index past the end, checks nothing; in a three-item list
        // only 0 to 2 are marked.
        if (selection > -1 && selection < selectionList.size()) {
            listView.setItemChecked(selection, true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is marked checked before the screen finishes; the result carries only
                // the position, not the string.
                listView.setItemChecked(position, true);
                Intent intent = new Intent();
                intent.putExtra("extra_selection", position);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        setResult(RESULT_CANCELED);
    }
}
