/*
 * Mutable holder for mobile unit settings; reset restores every field to its default, and the
 * constructor calls it so each new instance starts from those defaults. The server address is kept
 * as an unsigned 32-bit value in a long. The string getter and setter convert it to and from
 * dotted notation through the two private helpers.
 */
package ru.evvalix.lls.monitor.util;

import java.util.Date;
import java.util.StringTokenizer;

public class MobileDeviceParameters {

    private int vehicleId;
    private int levToConnLocal;
    private int levToConnRoaming;
    private int timeOutConn;
    private int tmrPeriod;
    private int llsQuantity;
    private byte alwaysActive;
    private byte turnInputPullUp;
    private byte sirenTurnOn;
    private SpeedInputType speedInputType;
    private int speedInputRange;
    private byte speedInputPullUp;
    /**
     * Holds four octets packed into the low 32 bits with the first octet highest. It is 0 both by
     * default and after an unparsable string.
     */
    private long serverIp;
    private int serverPort;
    private String apn;
    private Date dateTime;

    public MobileDeviceParameters() {
        reset();
    }

    /**
     * Overwrites every field; dateTime gets a fresh Date rather than reusing an earlier one.
     */
    public void reset() {
        vehicleId = 1;
        levToConnLocal = 1;
        levToConnRoaming = 0;
        timeOutConn = 10080;
        tmrPeriod = 15;
        llsQuantity = 0;
        alwaysActive = 0;
        turnInputPullUp = 0;
        sirenTurnOn = 1;
        // Code 0 maps to THREE_PHASE.
        speedInputType = SpeedInputType.lookup(0);
        speedInputRange = 2;
        speedInputPullUp = 0;
        serverIp = 0;
        serverPort = 80;
        apn = "";
        dateTime = new Date(0);
    }

    public int getVehicleId() {
        return vehicleId;
    }

    public int getLevToConnLocal() {
        return levToConnLocal;
    }

    public int getLevToConnRoaming() {
        return levToConnRoaming;
    }

    public int getTimeOutConn() {
        return timeOutConn;
    }

    public int getTmrPeriod() {
        return tmrPeriod;
    }

    public int getLlsQuantity() {
        return llsQuantity;
    }

    public byte getAlwaysActive() {
        return alwaysActive;
    }

    public byte getTurnInputPullUp() {
        return turnInputPullUp;
    }

    public byte getSirenTurnOn() {
        return sirenTurnOn;
    }

    public SpeedInputType getSpeedInputType() {
        return speedInputType;
    }

    public int getSpeedInputRange() {
        return speedInputRange;
    }

    public byte getSpeedInputPullUp() {
        return speedInputPullUp;
    }

    public long getServerIp() {
        return serverIp;
    }

    public String getServerIpAsString() {
        return longIpToStr(serverIp);
    }

    public int getServerPort() {
        return serverPort;
    }

    public String getApn() {
        return apn;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setVehicleId(int vehicleId) {
        this.vehicleId = vehicleId;
    }

    public void setLevToConnLocal(int levToConnLocal) {
        this.levToConnLocal = levToConnLocal;
    }

    public void setLevToConnRoaming(int levToConnRoaming) {
        this.levToConnRoaming = levToConnRoaming;
    }

    public void setTimeOutConn(int timeOutConn) {
        this.timeOutConn = timeOutConn;
    }

    public void setTmrPeriod(int tmrPeriod) {
        this.tmrPeriod = tmrPeriod;
    }

    public void setLlsQuantity(int llsQuantity) {
        this.llsQuantity = llsQuantity;
    }

    public void setAlwaysActive(byte alwaysActive) {
        this.alwaysActive = alwaysActive;
    }

    public void setTurnInputPullUp(byte turnInputPullUp) {
        this.turnInputPullUp = turnInputPullUp;
    }

    public void setSirenTurnOn(byte sirenTurnOn) {
        this.sirenTurnOn = sirenTurnOn;
    }

    public void setSpeedInputType(SpeedInputType speedInputType) {
        this.speedInputType = speedInputType;
    }

    public void setSpeedInputRange(int speedInputRange) {
        this.speedInputRange = speedInputRange;
    }

    public void setSpeedInputPullUp(byte speedInputPullUp) {
        this.speedInputPullUp = speedInputPullUp;
    }

    public void setServerIp(long serverIp) {
        this.serverIp = serverIp;
    }

    /**
     * Any string that is not exactly four dot-separated integers stores 0, so a bad entry clears
     * the address without an error.
     */
    public void setServerIp(String serverIp) {
        this.serverIp = strIpToLong(serverIp);
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public void setApn(String apn) {
        this.apn = apn;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    private long strIpToLong(String ip) {
        long longIp = 0;
        long b = 1l << 24;
        int tokensNumber = 0;
        StringTokenizer sTokenizer = new StringTokenizer(ip, ".");
        while (sTokenizer.hasMoreTokens()) {
            tokensNumber++;
            if (tokensNumber > 4)
                return 0;
            String toToken = sTokenizer.nextToken().trim();
            try {
                // The int part is widened to long before being multiplied by b, so 255 * 2^24 does
                // not overflow int.
                longIp += Integer.parseInt(toToken) * b;
            } catch (NumberFormatException e) {
                return 0;
            }
            b >>= 8;
        }
        if (tokensNumber != 4)
            return 0;
        return longIp;
    }

    private String longIpToStr(long ip) {
        String strIp = "";
        long octetTmp;
        int octetNum = 3;
        while (octetNum >= 0) {
            octetTmp = (long) (0xFF & (ip >>> 8 * octetNum));
            strIp += octetTmp;
            // A dot is added only between octets, never after the last one.
            if (octetNum > 0)
                strIp += ".";
            octetNum--;
        }
        return strIp;
    }

}
