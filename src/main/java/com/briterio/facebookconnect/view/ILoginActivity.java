/*
 * Contract for a login screen that can show a busy state, go home, and report login or skip taps
 * to a listener.
 */
package com.briterio.facebookconnect.view;

public interface ILoginActivity {

    void setBusy(boolean isBusy);
    
    void goHome();

    void setEventsListener(EventsListener listener);

    interface EventsListener {
        void onLogin();

        void onSkip();
    }
}
