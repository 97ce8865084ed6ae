/*
 * Runs a one-shot timeout: startTimer schedules a single task interval milliseconds ahead on a new
 * java.util.Timer, and when it fires every RequestTimeOutTimerListener gets onTimer on that
 * timer's thread. startTimer, stopTimer and the task share isActive and timer under the object's
 * lock, so a timeout is reported at most once per start and not at all after stopTimer or a
 * restart.
 */
package ru.evvalix.comport;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class RequestTimeOutTimer {

    private ArrayList<RequestTimeOutTimerListener> listeners =
            new ArrayList<RequestTimeOutTimerListener>();
    private Timer timer;
    private int interval;
    private boolean isActive;

    public RequestTimeOutTimer() {
        interval = 1000;
        isActive = false;
    }

    public void setInterval(int iValue) {
        interval = iValue;
    }

    public synchronized void startTimer() {
        // A cancelled Timer cannot schedule again, so each start cancels the old one and builds a
        // fresh Timer.
        stopTimer();
        timer = new Timer();
        isActive = true;
        timer.schedule(new TimeOutTimerTask(), interval);
    }

    public synchronized void stopTimer() {
        // Does nothing when no timer is pending, including before the first start and after the
        // timeout fired.
        if (isActive) {
            timer.cancel();
            isActive = false;
        }

    }


    // Работа с событиями
    public void addTimeOutTimerListener(RequestTimeOutTimerListener listener) {
        listeners.add(listener);
    }

    public void removeTimeOutTimerListener(RequestTimeOutTimerListener listener) {
        listeners.remove(listener);
    }

    public RequestTimeOutTimerListener[] getTimeOutTimerListeners() {
        return listeners.toArray(
                new RequestTimeOutTimerListener[listeners.size()]);
    }

    protected void fireOnTimer() {
        EventObject e = new EventObject(this);
        Iterator<RequestTimeOutTimerListener> i = listeners.iterator();
        while (i.hasNext()) {
            ((RequestTimeOutTimerListener) i.next()).onTimer(e);
        }
    }

    private class TimeOutTimerTask extends TimerTask {

        // The timer this task runs on; once it is stopped or replaced, the task reports nothing.
        private final Timer owner = timer;

        @Override
        public void run() {
            synchronized (RequestTimeOutTimer.this) {
                if (!isActive || timer != owner) {
                    return;
                }
                isActive = false;
                // Ends this timer's thread once the task returns.
                timer.cancel();
            }
            // Called outside the lock, so listeners run without blocking start or stop calls from
            // other threads.
            fireOnTimer();

        }
    }
}
