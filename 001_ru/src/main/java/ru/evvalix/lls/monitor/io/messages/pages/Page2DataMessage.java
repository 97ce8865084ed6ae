/*
 * A GET_PAGE_DATA message for PAGE_2 that parses into one Page2Data made with it, after dropping
 * the data's first char.
 */
package ru.evvalix.lls.monitor.io.messages.pages;

import ru.evvalix.lls.monitor.io.OperationType;
import ru.evvalix.lls.monitor.io.PageNumber;

public class Page2DataMessage extends BasicDataPageMessage {
    
    private Page2Data pageData = new Page2Data();

    public Page2DataMessage() {
        super(PageNumber.PAGE_2, OperationType.GET_PAGE_DATA);
    }

    public Page2Data getPageData() {
        return this.pageData;
    }

    @Override
    public boolean parseData(String data) {

        // Char 0 is dropped first; an empty string makes substring throw
        // StringIndexOutOfBoundsException.
        return pageData.parseData(data.substring(1));
    }
    
    @Override
    public String toString() {
    	return super.toString() + " data=[" + pageData.toString() + "]";
    }
}
