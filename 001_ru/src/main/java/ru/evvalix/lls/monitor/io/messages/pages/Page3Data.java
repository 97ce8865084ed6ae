/*
 * Holds the page 3 configuration of the sensor and maps it to a 64-character block in which
 * positions 0 to 36 are used and the rest stays zero. Single-byte settings take one position, the
 * levels and u_t values take two and the counters take three, always low byte first. parseData and
 * writeData use the same offsets. The no-argument constructor sets defaults such as address 255,
 * 19200 baud, filter length 20, a level range of 0 to 1023 and divKoef 64.
 */
package ru.evvalix.lls.monitor.io.messages.pages;

import ru.evvalix.lls.monitor.io.BaudRate;
import ru.evvalix.lls.monitor.io.DataOutputMode;

/**
 * Класс данных страницы 3 LLS.
 */
public class Page3Data extends PageData {

   private int             networkAddress;
   private BaudRate         baudRate;
   private DataOutputMode    dataOutputMode;
   private int             dataOutputInterval;
   private int             filterLength;
   private int             minLevel;
   private int             maxLevel;
   private long            cnt1;
   private long            cnt2;
   private int             u_t1;
   private int             u_t2;
   /**
    * Four 16-bit values stored as char so they stay unsigned; they occupy positions 19 to 26.
    */
   private char[]           k_t;
   /**
    * Four values read as unsigned 16-bit numbers; they occupy positions 27 to 34.
    */
   private int[]           u_t;
   private int             divKoef;
   private int             spikeAmount;

   public Page3Data() {

      setNetworkAddress(255);
      setBaudRate(BaudRate.BR19200);
      setDataOutputMode(DataOutputMode.NO_OUTPUT);
      setDataOutputInterval(1);
      setFilterLength(20);
      setMinLevel(0);
      setMaxLevel(1023);
      setCnt1(0);
      setCnt2(0);
      setU_t1(0);
      setU_t2(0);
      setK_t(new char[4]);
      setU_t(new int[4]);
      // spikeAmount is not set here and keeps the int default of 0.
      setDivKoef(64);
   }

   public void setNetworkAddress(int networkAddress) {

      this.networkAddress = networkAddress;
   }

   public void setBaudRate(BaudRate baudRate) {

      this.baudRate = baudRate;
   }

   public void setDataOutputMode(DataOutputMode dataOutputMode) {

      this.dataOutputMode = dataOutputMode;
   }

   public void setDataOutputInterval(int dataOutputInterval) {

      this.dataOutputInterval = dataOutputInterval;
   }

   public void setFilterLength(int filterLength) {

      this.filterLength = filterLength;
   }

   public void setMinLevel(int minLevel) {

      this.minLevel = minLevel;
   }

   public void setMaxLevel(int maxLevel) {

      this.maxLevel = maxLevel;
   }

   public void setCnt1(long cnt1) {

      this.cnt1 = cnt1;
   }

   public void setCnt2(long cnt2) {

      this.cnt2 = cnt2;
   }

   public void setU_t1(int u_t1) {

      this.u_t1 = u_t1;
   }

   public void setU_t2(int u_t2) {

      this.u_t2 = u_t2;
   }

   public void setK_t(char[] k_t) {

      this.k_t = k_t;
   }

   public void setU_t(int[] u_t) {

      this.u_t = u_t;
   }

   public void setDivKoef(int divKoef) {

      this.divKoef = divKoef;
   }

   public void setSpikeAmount(int spikeAmount) {

      this.spikeAmount = spikeAmount;
   }

   public int getNetworkAddress() {

       return (this.networkAddress);
   }

   public BaudRate getBaudRate() {

       return (this.baudRate);
   }

   public DataOutputMode getDataOutputMode() {

       return (this.dataOutputMode);
   }

   public int getDataOutputInterval() {

       return (this.dataOutputInterval);
   }

   public int getFilterLength() {

       return (this.filterLength);
   }

   public int getMinLevel() {

       return (this.minLevel);
   }

   public int getMaxLevel() {

       return (this.maxLevel);
   }

   public long getCnt1() {

       return (this.cnt1);
   }

   public long getCnt2() {

       return (this.cnt2);
   }

   public int getU_t1() {

       return (this.u_t1);
   }

   public int getU_t2() {

       return (this.u_t2);
   }

   public char[] getK_t() {

       return (this.k_t);
   }

   public int[] getU_t() {

       return (this.u_t);
   }

   public int getDivKoef() {

       return (this.divKoef);
   }

   public int getSpikeAmount() {

      return (this.spikeAmount);
   }

   public boolean parseData(String data) {

      // The layout ends at position 36, so 37 characters are the minimum; longer strings are
      // accepted and their extra characters are ignored.
      if (data.length() < 37) {

          return (false);
      }

      setNetworkAddress(data.charAt(0));
      // Baud rate and output mode are turned into enum values from their one-character codes
      // through each enum's lookup method.
      setBaudRate(BaudRate.lookup(data.charAt(1)));
      setDataOutputMode(DataOutputMode.lookup(data.charAt(2)));
      setDataOutputInterval(data.charAt(3));
      setFilterLength(data.charAt(4));
      // Two-byte fields combine the low byte with the high byte shifted up, so codes 0xFF and 0x03
      // at positions 7 and 8 give maxLevel 0x03FF, which is 1023.
      setMinLevel(data.charAt(5) | (data.charAt(6) << 8));
      setMaxLevel(data.charAt(7) | (data.charAt(8) << 8));

      long cnt1 = 0, cnt2 = 0;

      int j = 9;

      // j walks 9, 10 and 11, so cnt1 comes from positions 9 to 11 and cnt2 from three further
      // along, 12 to 14, each as a 24-bit little-endian value.
      for (int i = 0; i < 24; i += 8) {

            cnt1 |= data.charAt(j) << i;
            cnt2 |= data.charAt(j + 3) << i;
            j++;
      }

      setCnt1(cnt1);
      setCnt2(cnt2);

      setU_t1(data.charAt(15) | (data.charAt(16) << 8));
      setU_t2(data.charAt(17) | (data.charAt(18) << 8));

      char[] k_t = new char[4];
      int[] u_t = new int[4];

      // Каждое значение занимает два байта (младший, затем старший).
      for (int i = 0; i < 4; i++) {

         k_t[i] = (char) (data.charAt(19 + 2 * i) | (data.charAt(20 + 2 * i) << 8));
         // The char cast keeps the combined value in the range 0 to 65535 before it is stored in
         // the int array.
         u_t[i] = (char) (data.charAt(27 + 2 * i) | (data.charAt(28 + 2 * i) << 8));
      }

      setK_t(k_t);
      setU_t(u_t);

      setDivKoef(data.charAt(35));
      setSpikeAmount(data.charAt(36));

      return true;
   }

   public String writeData() {

      char[] data = new char[64];

      for (int i = 0; i < data.length; i++) {

          data[i] = 0;
      }

      // These five settings are written with a char cast and no mask, unlike the two- and
      // three-byte fields below.
      data[0] = (char) getNetworkAddress();
      data[1] = (char) getBaudRate().getCode();
      data[2] = (char) getDataOutputMode().getCode();
      data[3] = (char) getDataOutputInterval();
      data[4] = (char) getFilterLength();

      data[5] = (char) (getMinLevel() & 0xFF);
      data[6] = (char) ((getMinLevel() >>> 8) & 0xFF);

      data[7] = (char) (getMaxLevel() & 0xFF);
      data[8] = (char) ((getMaxLevel() >>> 8) & 0xFF);

      // Counters are written as three bytes, so bits above 24 are dropped: cnt1 = 0x1002710 writes
      // 0x10, 0x27 and 0x00.
      data[9] = (char) (getCnt1() & 0xFF);
      data[10] = (char) ((getCnt1() >>> 8) & 0xFF);
      data[11] = (char) ((getCnt1() >>> 16) & 0xFF);

      data[12] = (char) (getCnt2() & 0xFF);
      data[13] = (char) ((getCnt2() >>> 8) & 0xFF);
      data[14] = (char) ((getCnt2() >>> 16) & 0xFF);

      data[15] = (char) (getU_t1() & 0xFF);
      data[16] = (char) ((getU_t1() >>> 8) & 0xFF);

      data[17] = (char) (getU_t2() & 0xFF);
      data[18] = (char) ((getU_t2() >>> 8) & 0xFF);

      // The loop follows the array length, so k_t must hold no more than four values to stay
      // within positions 19 to 26; four is what the constructor and parseData supply.
      for (int j = 19, i = 0; i < getK_t().length; i++, j += 2) {

         data[j] = (char) (getK_t()[i] & 0xFF);
         data[j + 1] = (char) ((getK_t()[i] >>> 8) & 0xFF);
      }

      // The same rule holds for u_t, which must fit positions 27 to 34.
      for (int j = 27, i = 0; i < getU_t().length; i++, j += 2) {

         data[j] = (char) (getU_t()[i] & 0xFF);
         data[j + 1] = (char) ((getU_t()[i] >>> 8) & 0xFF);
      }

      data[35] = (char) getDivKoef();
      data[36] = (char) getSpikeAmount();

      return (String.copyValueOf(data));
   }

    @Override
    public String toString() {

        String key = "[";
        String val = "[";

        // The loop runs over k_t's length and indexes u_t with the same i, so u_t must be at least
        // as long as k_t.
        for (int i = 0; i < this.k_t.length; ++i) {

            key += String.format(" %d", (int) this.k_t[i]);
            val += String.format(" %d", this.u_t[i]);
        }

        return("\n\tnetworkAddress="       + this.networkAddress  + ",\n" +
                "\tbaudRate="              + this.baudRate     + ",\n" +
                "\tdataOutputMode="         + this.dataOutputMode+ ",\n" +
                "\tdataOutputInterval="      + this.dataOutputInterval + ",\n" +
                "\tfilterLength="             + this.filterLength   + ",\n" +
                "\tminLevel="                  + this.minLevel     + ",\n" +
                "\tmaxLevel="                 + this.maxLevel     + ",\n" +
                "\tcnt1="                     + this.cnt1          + ",\n" +
                "\tcnt2="                      + this.cnt2            + ",\n" +
                "\tu_t1="                       + this.u_t1            + ",\n" +
                "\tu_t2="                        + this.u_t2            + ",\n" +
                "\tK_t="                         + key + "]"           + ",\n" +
                "\tU_t="                          + val + "]"          + ",\n" +
                "\tdivKoef="                     + this.divKoef);
    }
}
