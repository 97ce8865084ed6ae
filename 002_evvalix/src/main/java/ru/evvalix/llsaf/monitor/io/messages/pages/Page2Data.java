package ru.evvalix.llsaf.monitor.io.messages.pages;

import ru.evvalix.lls.monitor.io.messages.pages.PageData;

/**
 * Page 2 of the analog sensor, its live data. This class alone reads the layout, one char a byte,
 * values of several bytes low byte first: chars 0..25 hold the parameters in use, laid out as in
 * Page3Data; 40..42 the current count; 43..44 the current level, 0 at Cnt1 to 65535 at Cnt2; 45 the
 * application state, 0 when the firmware is corrupted.
 */
public class Page2Data extends PageData {

    private Page3Data page3Data = new Page3Data();
    private long currentCNT;
    private int currentLevel;
    private int appState;

    @Override
    public boolean parseData(String data) {
        if (!page3Data.parseData(data)) {
            return false;
        }

        currentCNT = data.charAt(40) | data.charAt(41) << 8 | data.charAt(42) << 16;
        currentLevel = data.charAt(43) | data.charAt(44) << 8;
        appState = data.charAt(45);
        return true;
    }

    /**
     * Page 2 is only read.
     */
    @Override
    public String writeData() {
        throw new UnsupportedOperationException("Page 2 is read only");
    }

    public Page3Data getPage3Data() {
        return page3Data;
    }

    public long getCurrentCNT() {
        return currentCNT;
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public int getAppState() {
        return appState;
    }

    @Override
    public String toString() {
        return page3Data + ", currentCNT=" + currentCNT + ", currentLevel=" + currentLevel + ", appState=" + appState;
    }
}
