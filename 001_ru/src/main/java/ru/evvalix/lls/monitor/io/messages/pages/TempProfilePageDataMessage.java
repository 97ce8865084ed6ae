/*
 * Wraps a temperature-profile page in a message created with the get-page-data operation.
 * parseData drops the first character and passes the rest to the page data, which accepts exactly
 * 64 characters, so a valid message is 65 long.
 */
package ru.evvalix.lls.monitor.io.messages.pages;

import ru.evvalix.lls.monitor.io.OperationType;
import ru.evvalix.lls.monitor.io.PageNumber;

public class TempProfilePageDataMessage extends BasicDataPageMessage {

   private TempProfilePageData pageData = null;

   public TempProfilePageDataMessage(PageNumber pageNumber) {

       super(pageNumber, OperationType.GET_PAGE_DATA);

       this.pageData = new TempProfilePageData();
   }

   public TempProfilePageData getPageData() {

       return (this.pageData);
   }

   public boolean parseData(String msgData) {

      return (this.pageData.parseData(msgData.substring(1)));
   }

    public String toString() {

      return(super.toString() + " data=[" + this.pageData.toString() + "]");
   }
}
