package ru.evvalix.comport;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Class defines a timer which counts time of sensor response.
 * 
 */

public class RequestTimeOutTimer {

    //Time interval
    private int interval;

    //timer which counts time
    private Timer timer;

    //flag of a running timer. If true then there is no answer yet
    private boolean isActive;

    //list of handles of declared exemplars of class RequestTimeOutTimerListener
    private ArrayList<RequestTimeOutTimerListener> listeners =
            new ArrayList<RequestTimeOutTimerListener>();


    //constructor
    public RequestTimeOutTimer() {
        // Default timeout is 1000 ms until setInterval is called.
        interval = 1000;
        isActive = false;
    }

    /**
     * Establish timer's count time.
     */
    public void setInterval(int interval) {
        // Applies only to the next startTimer; a running timer keeps its old delay.
        this.interval = interval;
    }

    /**
     * starts timer
     */
    public synchronized void startTimer() {
        // Restarting cancels the pending timeout, so only the latest request can time out.
        stopTimer();
        // A new Timer is needed because a cancelled java.util.Timer cannot schedule again.
        timer = new Timer();
        isActive = true;
        timer.schedule(new TimeOutTimerTask(), interval);

    }

    /**
     * stops timer
     */
    public synchronized void stopTimer() {
        if (!isActive) {
            return;
        }
        // cancel also ends the Timer's background thread.
        timer.cancel();
        isActive = false;
    }

    /**
     * Adds Timer handle (RequestTimeOutTimerListener) to list
     * @param listener Listener
     */
    public void addTimeOutTimerListener(RequestTimeOutTimerListener listener) {
        listeners.add(listener);
    }

    /**
     * Exclude RequestTimeOutTimerListener handle from list
     * @param listener Listener
     */
    public void removeTimeOutTimerListener(RequestTimeOutTimerListener listener) {
        listeners.remove(listener);
    }

    /**
     * returns common list of RequestTimeOutTimerListener handles
     * @return array RequestTimeOutTimerListener handles
     */
    public RequestTimeOutTimerListener[] getTimeOutTimerListeners() {
        return listeners.toArray(new RequestTimeOutTimerListener[listeners.size()]);
    }

    /**
     * raises event onTimer and starts all handlers of this event
     */
    protected void fireOnTimer() {
        EventObject evt = new EventObject(this);
        for (RequestTimeOutTimerListener listener : listeners) {
            listener.onTimer(evt);
        }
    }

    /**
     * TimeOutTimerTask is extension of Timer TimerTask class
     */
    private class TimeOutTimerTask extends TimerTask {

        // The timer this task runs on; once it is stopped or replaced, the task reports nothing.
        private final Timer owner = timer;

        /**
         * Runs on the Timer thread, so listeners are called off the Swing thread.
         */
        public void run() {
            synchronized (RequestTimeOutTimer.this) {
                if (!isActive || timer != owner) {
                    return;
                }
                // Cleared before notifying so a listener may call startTimer again from inside
                // onTimer.
                isActive = false;
                // Ends this timer's thread once the task returns.
                timer.cancel();
            }
            fireOnTimer();
        }
    }
}
