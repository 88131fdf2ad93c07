/*
 * Lets the user edit the cloud service address. onResume fills an empty field from CloudSettings,
 * or with blank text if the stored value fails URL validation. The OK menu item calls saveAddress.
 * If the address is unchanged the screen just closes. Otherwise saveAddress stores it,
 * reinitialises the API client, signs the user out and closes. When the caller asked for it and an
 * old address exists, a confirmation dialog must be accepted first.
 */
package com.fensatro.hdclass.student.ui.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.fensatro.hdclass.common.ui.ToolbarActivity;
import com.fensatro.hdclass.common.util.DialogUtils;
import com.fensatro.hdclass.common.util.ToastUtils;
import com.fensatro.hdclass.common.util.UrlValidator;
import com.fensatro.hdclass.student.App;
import com.fensatro.hdclass.student.R;
import com.fensatro.hdclass.student.data.CloudSettings;
import com.fensatro.hdclass.student.data.UserSession;

public class ServiceSettingsActivity extends ToolbarActivity {
    /**
     * Read from the launching intent; it decides whether replacing an existing address needs
     * confirmation.
     */
    private boolean showSavePrompt = false;
    private EditText addressInput;

    public static void start(Context context, boolean savePromptShow) {
        Intent intent = new Intent(context, ServiceSettingsActivity.class);
        intent.putExtra("extra_save_prompt_show", savePromptShow);
        context.startActivity(intent);
    }

    /**
     * The input is trimmed before it is validated. Invalid input keeps the screen open with a
     * toast. The steps run in this order: store the new address, then call initApiClient, then
     * sign out, then finish.
     */
    private void saveAddress() {
        String address = addressInput.getText().toString().trim();
        if (!UrlValidator.isValidUrl(address)) {
            ToastUtils.makeToast(this, R.string.cloud_service_settings_error);
        } else {
            String oldAddress = CloudSettings.getCloudServiceAddress(this);
            // Saving the same address just closes the screen, with no client reset and no
            // sign-out.
            if (oldAddress != null && oldAddress.equals(address)) {
                finish();
            } else {
                // A confirmation is shown only when there is a previous address to replace; a
                // first-time save (oldAddress null) goes straight to the direct branch.
                if (showSavePrompt && oldAddress != null && !oldAddress.equals(address)) {
                    DialogUtils.showConfirmDialog(this, R.string.address_save_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This runs only if the user accepts; dismissing the dialog saves
                            // nothing and leaves the screen open for further edits.
                            CloudSettings.setCloudServiceAddress(ServiceSettingsActivity.this, address);
                            App.initApiClient(ServiceSettingsActivity.this);
                            UserSession.signOut(ServiceSettingsActivity.this);
                            ServiceSettingsActivity.this.finish();
                        }
                    });
                } else {
                    CloudSettings.setCloudServiceAddress(this, address);
                    App.initApiClient(this);

                    UserSession.signOut(this);
                    finish();
                }

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_settings);
        enableHomeAsUp();

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra defaults to false, so the save goes through without a prompt.
            showSavePrompt = intent.getBooleanExtra("extra_save_prompt_show", false);
            addressInput = findViewById(R.id.et_cloud_service);
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ok, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case R.id.menu_ok:
                // The OK item is consumed here; every other item, including home-as-up, goes to
                // the superclass.
                saveAddress();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();

        String address = CloudSettings.getCloudServiceAddress(this);
        // A stored address that fails validation is shown as an empty field rather than as bad
        // text.
        if (!UrlValidator.isValidUrl(address)) {
            address = "";
        }
        // Only an empty field is filled, so an address typed but not saved survives a return.
        if (addressInput.length() == 0) {
            addressInput.setText(address);
        }
    }
}
