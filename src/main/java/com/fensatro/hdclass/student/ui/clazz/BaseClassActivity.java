/*
 * Base for student classroom screens that bind to ClassService while visible and turn its events
 * into overridable hooks. onStart binds and onStop unbinds, so classService is non-null only
 * between onServiceConnected and the unbind or disconnect; subclasses reach it through
 * getCurrentSession and getClassApi, which return null outside that window. Once connected, the
 * shared sessionListener is registered on the service and forwards each event to the protected
 * method of the same name, most of which default to no-ops. An optional guard makes the back key
 * need two presses to finish the screen.
 */
package com.fensatro.hdclass.student.ui.clazz;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.fensatro.hdclass.common.ui.ToolbarActivity;
import com.fensatro.hdclass.common.util.ToastUtils;
import com.fensatro.hdclass.student.R;
import com.fensatro.hdclass.student.clazz.ClassService;
import com.fensatro.hdclass.student.clazz.ConnectionInfo;
import com.fensatro.hdclass.student.clazz.StudentApi;

public abstract class BaseClassActivity extends ToolbarActivity {
    /**
     * When true, onBackPressed needs a second press within 2000 ms to finish; it is set through
     * enableBackPressGuard.
     */
    protected boolean preventBackPress;
    protected long lastBackPressTime;
    protected ServiceConnection serviceConnection;
    /**
     * True only after onServiceConnected; it stops bindClassService from binding twice and keeps
     * unbindClassService from calling into a null classService.
     */
    private boolean bound = false;
    protected ClassService classService;

    /**
     * One shared instance, so the object passed to addListener is the same one that removeListener
     * drops in unbindClassService.
     */
    protected ClassService.StateListener sessionListener = new ClassService.StateListener() {
        @Override
        public void onGroupingStopped() {
            BaseClassActivity.this.onGroupingStopped();
        }

        @Override
        public void onQuizStopped() {
            BaseClassActivity.this.onQuizStopped();
        }

        @Override
        public void onReviewStopped() {
            BaseClassActivity.this.onReviewStopped();
        }

        @Override
        public void onHandsupReset() {
            BaseClassActivity.this.onHandsupReset();
        }

        @Override
        public void onAirPlayStarted() {
            BaseClassActivity.this.onAirPlayStarted();
        }

        @Override
        public void onAirPlayStopped() {
            BaseClassActivity.this.onAirPlayStopped();
        }

        @Override
        public void onExplainStopped() {
            BaseClassActivity.this.onExplainStopped();
        }

        @Override
        public void onVoteStopped() {
            BaseClassActivity.this.onVoteStopped();
        }

        @Override
        public void onSessionUpdated(ConnectionInfo session) {
            BaseClassActivity.this.onSessionUpdated(session);
        }
    };

    protected void onAirPlayStarted() {
    }

    protected void onAirPlayStopped() {
    }

    protected void onExplainStopped() {
    }

    @Override
    public void onBackPressed() {
        if (preventBackPress) {
            //double press on back key to exit
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                lastBackPressTime = System.currentTimeMillis();
                ToastUtils.makeToast(this, R.string.prevent_back_press_hint);
            } else {
                finish();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        bindClassService();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unbindClassService();
    }

    protected void enableBackPressGuard() {
        preventBackPress = true;
    }

    protected void bindClassService() {
        if (!bound) {
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    ClassService.LocalBinder binder = (ClassService.LocalBinder) service;
                    classService = binder.getService();
                    bound = true;
                    // The listener is registered before onServiceBound runs, so a subclass
                    // reacting there already receives later service events.
                    classService.addListener(sessionListener);

                    onServiceBound(classService);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    bound = false;
                    classService = null;
                    // A dropped service clears classService before subclasses react through
                    // onSessionStopped and onClassServiceDisconnected.
                    onSessionStopped();
                    onClassServiceDisconnected();
                }
            };
            Intent intent = new Intent(this, ClassService.class);
            // Flags of 0 leave out BIND_AUTO_CREATE, so the connection only completes if
            // ClassService is already running; this class never starts it.
            bindService(intent, serviceConnection, 0);
        }
    }

    /**
     * called after service is bound, which is an async call
     */
    protected abstract void onServiceBound(ClassService service);

    /**
     * Returns null while the asynchronous bind is pending or after the service disconnects.
     */
    protected ConnectionInfo getCurrentSession() {
        return classService == null ? null : classService.getSession();
    }

    protected StudentApi getClassApi() {
        return classService == null ? null : classService.getClassApi();
    }

    protected abstract void onSessionUpdated(ConnectionInfo newSession);

    protected void onReviewStopped() {
    }

    protected void onQuizStopped() {
    }

    protected void onGroupingStopped() {
    }

    protected void onHandsupReset() {
    }

    protected void onVoteStopped() {
    }

    protected void onSessionStopped() {
    }

    protected abstract void onClassServiceDisconnected();

    /**
     * Covers two cases: once connected, the listener is removed and the binding released; if a
     * bind was requested but never connected, bound is false yet serviceConnection is set, and the
     * second block releases that pending binding.
     */
    protected void unbindClassService() {
        if (bound) {
            classService.removeListener(sessionListener);
            unbindService(serviceConnection);
            serviceConnection = null;
            bound = false;
            classService = null;
        }
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
    }
}
