/*
 * Holds page 1 settings (a thermistor type, a sensor name of at most 16 characters and a change
 * stamp of at most 40) and converts them to and from a 64-character block. The setters enforce the
 * length limits and the stamp substitution, while parseData assigns the fields directly and
 * bypasses those checks. Positions read in parseData are one above those written in writeData, so
 * parsed input carries one extra leading character.
 */
package ru.evvalix.lls.monitor.io.messages.pages;

import org.slf4j.Logger;

import ru.evvalix.lls.monitor.util.LoggerFactory;

/**
 * Класс данных страницы 1 LLS.
 */
public class Page1Data extends PageData {

    private static final Logger logger = LoggerFactory.getLogger();

   private int termistorType;
   private String sensorName;
   private String lastChangesStamp;

   public Page1Data() {

      this(1, "", "");
   }

   public Page1Data(int termistorType, String sensorName, String lastChangesStamp) {

      setTermistorType(termistorType);
      setSensorName(sensorName);
      setLastChangesStamp(lastChangesStamp);
   }

   public void setTermistorType(int termistorType) {
      this.termistorType = termistorType;
   }

   public void setSensorName(String sensorName) {

      if (sensorName.length() > 16) {

          throw new IllegalArgumentException("Too long sensorName");
      }

      this.sensorName = sensorName;
   }

   public void setLastChangesStamp(String lastChangesStamp) {

      // Заменяем LLS на Siensor.
      lastChangesStamp = lastChangesStamp.replaceAll("LLS", "Siensor");

      // The limit is checked after the replacement, which adds four characters per match, so a
      // 38-character stamp containing one "LLS" grows to 42 and is rejected.
      if (lastChangesStamp.length() > 40) {

          throw new IllegalArgumentException("Too long lastChangesStamp");
      }

      this.lastChangesStamp = lastChangesStamp;
   }

   public int getTermistorType() {

       return (this.termistorType);
   }

   public String getSensorName() {

       return (this.sensorName);
   }

   public String getLastChangesStamp() {

       return (this.lastChangesStamp);
   }

   public boolean parseData(String data) {

      int code = data.charAt(1);

      // Codes 0, 1 and 2 are kept; any higher code falls back to type 1, the same value the
      // no-argument constructor uses.
      if (code <= 2) {

          this.termistorType = code;
      } else {

          this.termistorType = 1;
      }

      this.sensorName = data.substring(3, 19);
      // The name field is 16 characters wide and is cut at the first NUL, so a shorter name padded
      // with zeros comes back without its padding.
      int termPos = this.sensorName.indexOf(0);

      if (termPos > -1) {

            this.sensorName = this.sensorName.substring(0, termPos);
      }

      // The stamp runs from position 23 up to a newline followed by a carriage return; without
      // that pair it becomes empty.
      int endPos = data.indexOf("\n\r", 23);

      if (endPos > 0) {

            this.lastChangesStamp = data.substring(23, endPos);
      } else {

            this.lastChangesStamp = "";
      }

      return true;
   }

   public String writeData() {

        char[] data = new char[64];

        for (int i = 0; i < data.length; i++) {

            data[i] = 0;
        }

        data[0] = (char) (getTermistorType() & 0xFF);
        data[1] = (char) ((getTermistorType() >>> 8) & 0xFF);

        if (this.sensorName.length() > 0) {

            this.sensorName.getChars(0, this.sensorName.length(), data, 2);
        }

        // A 40-character stamp plus the two terminator characters fills positions 22 to 63,
        // exactly reaching the end of the block.
        String stamp = this.lastChangesStamp + '\n'+'\r';

        if (stamp.length() > 0) {

            stamp.getChars(0, stamp.length(), data, 22);
        }

        return (String.copyValueOf(data));
    }

   public String toString() {

      return("[\n\tsensorName="       + this.sensorName         + "\n" +
                "\ttermistorType="     + this.termistorType         + "\n" +
                "\tlastChangesStamp="   + this.lastChangesStamp   + "\n]");
   }

   private String getHexDump(String data) {

       String dump = "";

       for (int i = 0; i < data.length(); i++) {

            dump += String.format("%02X ", (int)data.charAt(i));
       }

       return (dump);
   }
}
