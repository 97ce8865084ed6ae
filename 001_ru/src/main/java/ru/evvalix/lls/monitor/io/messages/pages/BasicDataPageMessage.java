package ru.evvalix.lls.monitor.io.messages.pages;

import ru.evvalix.lls.monitor.io.OperationType;
import ru.evvalix.lls.monitor.io.PageNumber;
import ru.evvalix.lls.monitor.io.messages.BasicMessage;

/**
 * Base for messages tied to one device page; subclasses decide how the text payload is split into
 * fields.
 */
public abstract class BasicDataPageMessage extends BasicMessage {

   private PageNumber pageNumber;

   public BasicDataPageMessage(PageNumber pageNumber, OperationType type) {

     super(type);

     this.pageNumber = pageNumber;
  }


   /**
    * Метод возвращает код страницы к которой принадлежит сообщение.
    *
    * @return      Код страницы с данными.
    */
   public PageNumber getPageNumber() {

      return (this.pageNumber);
   }

   public String toString() {

     // Throws NullPointerException if the message was built with a null page number.
     return(super.toString() + " pageNumber=[" + pageNumber.getPageCode() + "]");
   }

   /**
    * Метод парсинга строки с данными основного сообщения.
    *
    * @param msgData Строка с данными
    */
   public abstract boolean parseData(String msgData);


}
