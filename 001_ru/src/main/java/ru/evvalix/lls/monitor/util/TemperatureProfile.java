package ru.evvalix.lls.monitor.util;

/**
 * The sensor's temperature profile: four 64-byte pages, one char per byte, as sensor pages PAGE_4
 * to PAGE_7 hold it. An empty string stands for a page that was not read.
 */
public class TemperatureProfile {

    public static final int PAGE_COUNT = 4;
    public static final int PAGE_SIZE = 64;

    /**
     * Never null: every slot holds a string, since a new profile starts reset.
     */
    private String[] pages = new String[PAGE_COUNT];
    private boolean loadedFromFile = false;

    public TemperatureProfile() {
        reset();
    }

    public void reset() {
        for (int i = 0; i < pages.length; i++) {
            pages[i] = "";
        }
        // Reset also clears the loaded-from-file flag.
        loadedFromFile = false;
    }

    /**
     * index must be 0 to PAGE_COUNT - 1; other values throw. setPage stores the string without
     * checking its length.
     */
    public String getPage(int index) {
        return pages[index];
    }

    public void setPage(int index, String page) {
        pages[index] = page;
    }

    public void setLoadedFromFile(boolean loadedFromFile) {
        this.loadedFromFile = loadedFromFile;
    }
}
