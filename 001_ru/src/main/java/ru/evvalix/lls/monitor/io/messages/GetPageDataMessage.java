/*
 * Request for the contents of one page. Its data is a single char holding the page code, so the
 * frame carries which page to read. parseData always throws UnsupportedOperationException.
 */
package ru.evvalix.lls.monitor.io.messages;

import ru.evvalix.lls.monitor.io.OperationType;
import ru.evvalix.lls.monitor.io.PageNumber;
import ru.evvalix.lls.monitor.io.messages.pages.BasicDataPageMessage;

public class GetPageDataMessage extends BasicDataPageMessage {
    public GetPageDataMessage(PageNumber pageNumber) {
        super(pageNumber, OperationType.GET_PAGE_DATA);
        // добавляем первым байтом код страницы для которой возвращаются данные
        setData("" + (char)pageNumber.getPageCode());
    }

    @Override
    public boolean parseData(String originData) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
