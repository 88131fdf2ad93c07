/*
 * Shows the current class connection and the class services found on the local network, and lets
 * the student connect to, disconnect from or forget them. While the activity is started, an
 * RxBonjour discovery over JmDNS browses "_hdclass._tcp". Each added or removed service with a
 * decodable class name and a host becomes a ConnectionInfo that is added to or removed from
 * ConnectionInfoAdapter. refreshConnectionState draws the current session into the header, title,
 * list selection and options menu; it runs on resume, on binding, on each session update and on
 * disconnect. Tapping a row connects to that service and closes the screen, and the header
 * reconnects the current session or, on long press, offers to forget it.
 */
package com.fensatro.hdclass.student.ui.clazz;

import de.mannodermaus.rxbonjour.RxBonjour;
import de.mannodermaus.rxbonjour.BonjourEvent;
import de.mannodermaus.rxbonjour.BonjourService;
import de.mannodermaus.rxbonjour.drivers.jmdns.JmDNSDriver;
import de.mannodermaus.rxbonjour.platforms.android.AndroidPlatform;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.fensatro.hdclass.common.util.DialogUtils;
import com.fensatro.hdclass.common.util.RxSchedulers;
import com.fensatro.hdclass.common.util.StringUtils;
import com.fensatro.hdclass.student.R;
import com.fensatro.hdclass.student.bean.StudentInfoBean;
import com.fensatro.hdclass.student.clazz.ClassService;
import com.fensatro.hdclass.student.clazz.ConnectionInfo;
import com.fensatro.hdclass.student.data.UserSession;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Class connection list, set current connection, auto discovery class services using NSD (Network Service Discovery).
 * when tap the Class name and status layout, it will connect current connection
 */
public class ClassConnectionActivity extends BaseClassActivity  {

    private LinearLayout classNameLayout;
    private TextView tvClassName;
    /**
     * Null-checked before use because the layout may not contain this view.
     */
    private TextView tvHost; // not always available

    private ListView connectionList;
    private TextView emptyView;
    private ConnectionInfoAdapter connectionAdapter;

    private RxBonjour nsdLocator;
    /**
     * Subscription for the running discovery; set in onStart and disposed in onStop.
     */
    private Disposable discoveryRequest;

    /**
     * Browses "_hdclass._tcp" services and passes each event to onServiceEvent. On error the
     * throwable is only passed to Logger.d, and discovery is not restarted here.
     */
    private void startDiscovery() {
        discoveryRequest = nsdLocator.newDiscovery("_hdclass._tcp")
                .compose(RxSchedulers.applySchedulers())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                    }
                })
                .subscribe(new Consumer<BonjourEvent>() { // discovered service
                    @Override
                    public void accept(BonjourEvent event) {
                        Logger.d("onNext: " + event.toString());
                        onServiceEvent(event);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.d("onError: " + throwable.toString());
                    }
                });
    }

    private void stopDiscovery() {
        RxSchedulers.dispose(discoveryRequest);
        discoveryRequest = null;
    }

    /**
     * The title starts as the no-connection text and changes only for connecting, reconnecting and
     * connected states. Disconnected, lost and error sessions keep that title but still show the
     * class name in dark. The list highlights the current connection only while it is neither
     * disconnected nor failed.
     */
    private void refreshConnectionState() {
        String title = getString(R.string.class_service_connection_none_2);
        ConnectionInfo current = getCurrentSession();
        if (current == null) {
            tvClassName.setText(R.string.none);
            tvClassName.setTextColor(getResources().getColor(R.color.dark));
            if (tvHost != null) {
                tvHost.setText("");
                tvHost.setVisibility(View.GONE);
            }
            connectionAdapter.clearSelection();
        } else {
            String name = current.getName();
            tvClassName.setText(name);
            tvClassName.setTextColor(getResources().getColor(
                    current.isDisconnectedOrFailed() ? R.color.dark : R.color.green));
            if (tvHost != null) {
                tvHost.setText(current.getHost() + ":" + current.getPort());
                tvHost.setVisibility(View.VISIBLE);
            }
            if (current.isDisconnectedOrFailed()) {
                connectionAdapter.clearSelection();
            } else {
                connectionAdapter.setSelectedConnection(current);
            }
            switch (current.getState()) {
                case CONNECTING:
                case RECONNECTING:
                    title = getString(R.string.class_service_connecting_to, name);
                    break;
                case CONNECTED:
                    title = getString(R.string.class_service_connected_to, name);
                    break;
                case DISCONNECTED: // do not show connection fails
                case CONNECTION_LOST:
                case CONNECT_ERROR:
                    break;
            }
        }
        setTitle(title);
        // Makes onPrepareOptionsMenu run again so the disconnect item matches the new state.
        supportInvalidateOptionsMenu();
    }

    private void onServiceEvent(BonjourEvent event) {
        if (event == null) {
            return;
        }
        BonjourService service = event.getService();
        // Ignores services of any other type.
        if (!service.getType().startsWith("_hdclass._tcp")) {
            return;
        }
        // The class name travels Base64-encoded as UTF-8 in the className TXT record; a service
        // whose name decodes to blank is skipped.
        String name = StringUtils.decodeUtf8Base64(service.getTxtRecords().get("className"));
        if (StringUtils.isBlank(name)) { // skip error service
            return;
        }
        // The resolved address is preferred, and the ip TXT record is used when that address is
        // blank; a service with neither is skipped.
        String host = service.getHost().getHostAddress();
        Logger.d("host address: " + host);
        if (StringUtils.isBlank(host)) {
            host = service.getTxtRecords().get("ip");
        }
        if (StringUtils.isBlank(host)) { // skip error service
            return;
        }
        int port = service.getPort();
        // A fresh ConnectionInfo is built for removals as well as additions, and
        // ConnectionInfoAdapter decides which listed entry it matches.
        ConnectionInfo connection = new ConnectionInfo(name, host, port);
        if (event instanceof BonjourEvent.Added) { // service added
            connectionAdapter.addConnection(connection);
        } else if (event instanceof BonjourEvent.Removed) { // service removed
            connectionAdapter.removeConnection(connection);
        }
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, ClassConnectionActivity.class));
    }

    @Override
    protected void onServiceBound(ClassService service) {
        refreshConnectionState();
    }

    @Override
    protected void onSessionUpdated(ConnectionInfo connection) {
        refreshConnectionState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_connection);
        enableCloseIcon();

        this.classNameLayout = findViewById(R.id.layout_class_name);
        classNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reconnects the current session whatever its state; with no session the tap does
                // nothing.
                final ConnectionInfo current = getCurrentSession();
                if (current != null) {
                    classService.connect(current);
                }
            }
        });
        classNameLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (getCurrentSession() != null) {
                    // Forgetting disconnects the class service and redraws at once rather than
                    // waiting for a session update.
                    DialogUtils.showConfirmDialog(ClassConnectionActivity.this, R.string.forget_class_service, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            classService.disconnect();
                            refreshConnectionState();
                        }
                    });
                }
                return true;
            }
        });

        this.tvClassName = findViewById(R.id.tv_class_name);
        this.tvHost = findViewById(R.id.tv_host);

        this.connectionList = findViewById(R.id.lv_connection_info);
        connectionAdapter = new ConnectionInfoAdapter(this);
        connectionList.setAdapter(connectionAdapter);

        connectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Connects and closes only when the class service is bound; otherwise the tap does
                // nothing.
                if (classService != null) {
                    classService.connect((ConnectionInfo) connectionAdapter.getItem(position));
                    finish(); // close this view
                }
            }
        });
        this.emptyView = findViewById(R.id.tv_empty);
        this.connectionList.setEmptyView(emptyView);

        // The locator is built once per activity, while discovery itself starts in onStart and
        // stops in onStop.
        this.nsdLocator = new RxBonjour.Builder()
                .driver(JmDNSDriver.create())
                .platform(AndroidPlatform.create(this))
                .create();
        StudentInfoBean current = UserSession.getCurrentUser(this);
        // ClassService is started only when a user is logged in, and is given that user.
        if (current != null) {
            ClassService.start(this, current);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_class_connection, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.menu_disconnect:
                // Uses disconnectSocket, where the forget action uses disconnect, and the item
                // counts as handled even when no service is bound.
                if (classService != null) {
                    classService.disconnectSocket();
                }
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_disconnect);
        if (item != null) {
            ConnectionInfo current = getCurrentSession();
            // With no session, or with a disconnected or failed one, the item is hidden.
            if (current != null) {
                // show while connecting, reconnecting or connected
                item.setVisible(current.isConnectingOrReconnecting() || current.isConnected());
            } else {
                item.setVisible(false);
            }

        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshConnectionState();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Empties the discovered list before discovery restarts, so entries found before the stop
        // are not kept.
        connectionAdapter.resetConnections();
        // start network service discovery
        startDiscovery();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // stop network service discovery
        stopDiscovery();
    }

    @Override
    protected void onClassServiceDisconnected() {
        // Redraws the header, title and menu from whatever the current session reports once the
        // service goes away.
        refreshConnectionState();
    }

}
