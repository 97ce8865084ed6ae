/*
 * Adds live readings to the page 3 settings: two 24-bit counters, a 16-bit value u_t, a signed
 * byte t and the levels before and after filtering. The first 37 positions of the 64-character
 * block belong to the wrapped Page3Data, and both parseData and writeData hand those positions to
 * it. Positions 51 to 63 hold this class's readings, and 37 to 50 are written as zeros. The
 * wrapped object is kept by reference, so parsing updates the Page3Data the caller passed in.
 */
package ru.evvalix.lls.monitor.io.messages.pages;

/**
 * Класс данных страницы 2 LLS.
 */
public class Page2Data extends PageData {

   private Page3Data     page3Data;

   private long         cnt_input;
   private long         cnt_t;
   private int           u_t;
   private byte          t;
   private int           beforeFilterLevel;
   private int           afterFilterLevel;

   public Page2Data() {

      this(new Page3Data());
   }

   public Page2Data(Page3Data page3Data) {

      setPage3Data(page3Data);

      setCnt_input(0);
      setCnt_t(0);
      setU_t(0);
      setT((byte)0);
      setBeforeFilterLevel(0);
      setAfterFilterLevel(0);
   }

   public void setPage3Data(Page3Data page3Data) {

      this.page3Data = page3Data;
   }

   public void setCnt_input(long cnt_input) {

      this.cnt_input = cnt_input;
   }

   public void setCnt_t(long cnt_t) {

      this.cnt_t = cnt_t;
   }

   public void setU_t(int u_t) {

      this.u_t = u_t;
   }

   public void setT(byte t) {

      this.t = t;
   }

   public void setBeforeFilterLevel(int beforeFilterLevel) {

      this.beforeFilterLevel = beforeFilterLevel;
   }

   public void setAfterFilterLevel(int afterFilterLevel) {

      this.afterFilterLevel = afterFilterLevel;
   }

   public Page3Data getPage3Data() {

       return (this.page3Data);
   }

   public long getCnt_input() {

       return (this.cnt_input);
   }

   public long getCnt_t() {

       return (this.cnt_t);
   }

   public int getU_t() {

       return (this.u_t);
   }

   public int getT() {

       return (this.t);
   }

   public int getBeforeFilterLevel() {

       return (this.beforeFilterLevel);
   }

   public int getAfterFilterLevel() {

       return (this.afterFilterLevel);
   }

    @Override
    public boolean parseData(String data) {

        // Page 3 is parsed first, so a string of 37 to 63 characters still updates the wrapped
        // settings and then returns false below.
        if (!page3Data.parseData(data)) {

            return (false);
        }

        if (data.length() < 64) {

            return (false);
        }

        long cnt_input = 0, cnt_t = 0;

        // Reads three little-endian bytes for each counter, cnt_input from positions 51 to 53 and
        // cnt_t from 54 to 56; codes 0x10, 0x27 and 0x00 at 51 to 53 give 0x002710, which is
        // 10000.
        for (int i = 0, k = 51; i < 24; i += 8) {

            cnt_input |= data.charAt(k) << i;
            cnt_t   |= data.charAt(k + 3) << i;
            k++;
        }

        setCnt_input(cnt_input);
        setCnt_t(cnt_t);
        setU_t(data.charAt(57) | (data.charAt(58) << 8));
        // The cast keeps only the low 8 bits as a signed byte, so a code of 0xFF is stored as -1
        // and getT returns -1.
        setT((byte) (data.charAt(59)));
        setBeforeFilterLevel(data.charAt(60) | (data.charAt(61) << 8));
        setAfterFilterLevel(data.charAt(62) | (data.charAt(63) << 8));

        return (true);
    }

   public String toString() {

      return(page3Data.toString() + ",\n" +
                "\tcnt_input="         + this.cnt_input          + ",\n" +
                "\tcnt_t="             + this.cnt_t              + ",\n" +
                "\tu_t="               + this.u_t                + ",\n" +
                "\tt="               + this.t                  + ",\n" +
                "\tbeforeFilterLevel=" + this.beforeFilterLevel  + ",\n" +
                "\tafterFilterLevel="   + this.afterFilterLevel);
   }

   public String writeData() {

      char[] data = new char[64];

      for (int i = 0; i < data.length; i++) {

          data[i] = 0;
      }

      // Only the 37 page 3 positions are copied; the rest of that block is replaced by this page's
      // fields or left zero.
      System.arraycopy(page3Data.writeData().toCharArray(), 0, data, 0, 37);

      data[51] = (char) (getCnt_input() & 0xFF);
      data[52] = (char) ((getCnt_input() >>> 8) & 0xFF);
      data[53] = (char) ((getCnt_input() >>> 16) & 0xFF);

      data[54] = (char) (getCnt_t() & 0xFF);
      data[55] = (char) ((getCnt_t() >>> 8) & 0xFF);
      data[56] = (char) ((getCnt_t() >>> 16) & 0xFF);

      data[57] = (char) (getU_t() & 0xFF);
      data[58] = (char) ((getU_t() >>> 8) & 0xFF);

      // Masking turns a negative t back into its byte, so -1 is written as 0xFF, which matches
      // what parseData reads.
      data[59] = (char) (getT() & 0xFF);

      data[60] = (char) (getBeforeFilterLevel() & 0xFF);
      data[61] = (char) ((getBeforeFilterLevel() >>> 8) & 0xFF);

      data[62] = (char) (getAfterFilterLevel() & 0xFF);
      data[63] = (char) ((getAfterFilterLevel() >>> 8) & 0xFF);

      return (String.copyValueOf(data));
   }
}
