package ru.evvalix.comport;

import java.util.EventObject;

/**
 * This class uses, when the timer event of counting time has happen.
 *
 */

public interface RequestTimeOutTimerListener {

    /**
     * Handle time of finish counting
     * @param evt Event
     */
    public void onTimer(EventObject evt);
}
