package ru.evvalix.lls.monitor.io.messages.pages;

/**
 * Класс данных страницы 0 LLS.
 */
public class Page0Data extends PageData {

   private String firmwareVersion;
   private char[] manufactureId;
   private String copyright;
   private String digitalSignature;

   public Page0Data(String firmwareVersion, char[] manufactureId, String copyright, String digitalSignature) {

      this.firmwareVersion = firmwareVersion;
      this.manufactureId = manufactureId;
      this.copyright = copyright;
      this.digitalSignature = digitalSignature;
   }

   public Page0Data() {

      // The default id is twelve NUL characters, so toString shows it as 24 zeros.
      this("---", new char[12], "---", "---");
   }

   public void setFirmwareVersion(String firmwareVersion) {

      this.firmwareVersion = firmwareVersion;
   }

   public void setManufactureId(char[] manufactureId) {

      this.manufactureId = manufactureId;
   }

   public void setCopyright(String copyright) {

      this.copyright = copyright;
   }

   public void setDigitalSignature(String digitalSignature) {

      this.digitalSignature = digitalSignature;
   }

   public String getFirmwareVersion() {

      return (this.firmwareVersion);
   }

   public char[] getManufactureId() {

      return (this.manufactureId);
   }

   public String getCopyright() {

      return (this.copyright);
   }

   public String getDigitalSignature() {

      return (this.digitalSignature);
   }

   public String toString() {

      return(    "\n\tfirmwareVersion="   + this.firmwareVersion +      ",\n" +
                "\tmanufactureId="      + getHexDump(this.manufactureId) + ",\n" +
                "\tcopyright="         + this.copyright +             ",\n" +
                "\tdigitalSignature=["+ getHexDump(this.digitalSignature)+"]");
   }

   /**
    * Prints each character's code as at least two hex digits followed by a space; a code above
    * 0xFF prints more than two digits.
    */
   private String getHexDump(String data) {

       String dump = "";

       for (int i = 0; i < data.length(); i++) {

            dump += String.format("%02X ", (int)data.charAt(i));
       }

       return (dump);
   }

   /**
    * Unlike the String form, this joins the codes with no separator.
    */
   private String getHexDump(char[] data) {

      String dump = "";

      for (int i = 0; i < data.length; i++) {

          dump += String.format("%02X", (int)data[i]);
      }

      return (dump);
   }

   public boolean parseData(String data) {

      // Strings shorter than 43 characters are rejected before any field changes, so the fixed
      // substrings below always stay in range.
      if (data.length() < 43) {

          return (false);
      }

      this.firmwareVersion = data.substring(1, 12);
      this.copyright = data.substring(28, 41);
      this.digitalSignature = data.substring(42);

      // The id occupies positions 14 to 25 and is stored in reverse order: "ABCDEFGHIJKL" there
      // becomes L, K, J, down to A in manufactureId.
      String tmp = data.substring(14, 26);
      this.manufactureId = new char[12];

      for (int i = 0; i < this.manufactureId.length; ++i) {

          this.manufactureId[i] = tmp.charAt(this.manufactureId.length - i - 1);
      }

      return true;
   }

   public String writeData() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
