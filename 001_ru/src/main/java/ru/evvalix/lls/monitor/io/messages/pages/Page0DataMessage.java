/*
 * A GET_PAGE_DATA message for PAGE_0 that feeds its data to one Page0Data, which getPageData
 * returns.
 */
package ru.evvalix.lls.monitor.io.messages.pages;

import ru.evvalix.lls.monitor.io.OperationType;
import ru.evvalix.lls.monitor.io.PageNumber;

/**
 * Данные о нулевой странице памяти.
 *
 */
public class Page0DataMessage extends BasicDataPageMessage {

    private Page0Data pageData = new Page0Data();

    public Page0DataMessage() {
        super(PageNumber.PAGE_0, OperationType.GET_PAGE_DATA);
    }

    @Override
    public boolean parseData(String data) {

        // The string goes over whole, first char included, unlike the page 2 and 3 messages; the
        // page's own result is returned.
        return pageData.parseData(data);
    }

    public Page0Data getPageData() {
        return this.pageData;
    }
    
    
    @Override
    public String toString() {
    	return super.toString() + " data=[" + pageData.toString() + "]";
    }
}
