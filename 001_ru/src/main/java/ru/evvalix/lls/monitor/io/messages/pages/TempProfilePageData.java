package ru.evvalix.lls.monitor.io.messages.pages;

/**
 * Класс данных с страниц профиля температуры LLS
 */
public class TempProfilePageData extends PageData {

    private String data = "";

    /**
     * Данные с инкапсулированной страницы.
     * @return pageData
     */

    public String getData() {

        return (this.data);
    }

    /**
     * Данные с инкапсулированной страницы.
     * @param data
     */
    public void setData(String data) {

        this.data = data;
    }
    
    public boolean parseData(String data) {

       // Only a full 64-char page is taken; on rejection the old data remains.
       if (data.length() != 64) {

         return (false);
       }

       this.data = data;

       return (true);
    }

    public String writeData() {
        
        return (this.data);
    }

    public String toString() {

       String dump = "";

       for (int i = 0; i < data.length(); i++) {

          // The byte cast shows chars above 127 as negative numbers.
          dump += String.format("%d ", (byte)data.charAt(i));
       }

       return (dump);
    }
}
