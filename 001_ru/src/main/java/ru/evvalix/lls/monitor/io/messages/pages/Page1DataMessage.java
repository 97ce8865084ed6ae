/*
 * A GET_PAGE_DATA message for PAGE_1: parseData feeds the data to the single Page1Data made with
 * the message, the same object getPageData returns.
 */
package ru.evvalix.lls.monitor.io.messages.pages;

import ru.evvalix.lls.monitor.io.OperationType;
import ru.evvalix.lls.monitor.io.PageNumber;

/**
 * Данные о первой странице памяти (тип сенсора, его название, отметка
 * последних изменений).
 *
 */
public class Page1DataMessage extends BasicDataPageMessage {

    private Page1Data pageData = new Page1Data();

    public Page1DataMessage() {
        super(PageNumber.PAGE_1, OperationType.GET_PAGE_DATA);
    }

    @Override
    public boolean parseData(String data) {

        // Passes the string whole, first char kept, and returns whatever Page1Data reports.
        return pageData.parseData(data);
    }

    public Page1Data getPageData() {
        return this.pageData;
    }
    
    @Override
    public String toString() {
    	return super.toString() + " data=[" + pageData.toString() + "]";
    }
}
