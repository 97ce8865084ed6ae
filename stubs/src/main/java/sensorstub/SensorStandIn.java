/*
 * Stand-in for the fuel level sensor, a device that is not rebuilt here: a plain TCP server that
 * answers the request frames of the programs' own protocol from page memory it keeps while it runs,
 * across reconnections. Reach it through a javax.comm port set to its address (see the README).
 *
 *   java sensorstub.SensorStandIn [tcp-port [analog]]        (default 5331, digital)
 *
 * Its raw count, from which the level is worked out, is what is typed on its standard input: one
 * whole number a line.
 *
 * Requests: '1', address, operation, data, CRC8 of all before it. Replies: '>', address, operation,
 * data, CRC8. GET_LLS_DATA (0x06) gives temperature, level and frequency; GET_PAGE_DATA (0x23)
 * gives the page number and the page's 64 bytes (page 2 with the live counters laid over it);
 * SET_PAGE_DATA (0x22) stores a page and answers error code 0 (1 for page 0, and for page 1 before a
 * password was accepted on this connection); START_BOOTLOADER (0x28) answers 0 and takes firmware
 * frames. Outside the protocol: an 8-byte password frame is answered "OK" when it matches the
 * password held (00000000 at the start) and "NO" otherwise; '1' 0xFF 0xFF then 8 inverted password
 * bytes and a CRC8 sets a new password ("OK"); '1' 0xFF 0xFF CRC8 is a reboot ("OK").
 * After START_BOOTLOADER, or after page 3 is written (the sensor restarts into its bootloader), each
 * firmware frame (a 16-bit big-endian length below 0x3000, then that many bytes; a password starts
 * with a digit) is answered 0x11, until the next protocol request.
 *
 * As the analog sensor (firmware "ANALOG..."), it follows the page layouts of Siensor Monitor's
 * ru.evvalix.llsaf.monitor.io.messages.pages: page 3 ends in a CRC8, page 2 is page 3's fields with
 * the live count, level (0..65535) and application state, which is 1 while the CRC16 of firmware
 * pages 10 to 72 matches the firmware CRC in page 3. Pages 0 to 72 can be written, page 1 without
 * a password, and RESET_PROCESSOR (0x29) answers 0.
 */
package sensorstub;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class SensorStandIn {

    static final int GET_LLS_DATA = 0x06;
    static final int SET_PAGE_DATA = 0x22;
    static final int GET_PAGE_DATA = 0x23;
    static final int START_BOOTLOADER = 0x28;
    static final int RESET_PROCESSOR = 0x29;
    static final int PAGE_SIZE = 64;

    public final byte[][] pages;
    public volatile String password = "00000000";
    public volatile int count = 20000;
    public volatile int firmwareFrames = 0;
    /** While set, as when the sensor's memory is write-protected, every page write answers 1. */
    public volatile boolean refuseWrites = false;
    boolean bootloader = false;
    public final boolean analog;

    public SensorStandIn() {
        this(false);
    }

    public SensorStandIn(boolean analog) {
        this.analog = analog;
        pages = new byte[analog ? 73 : 8][PAGE_SIZE];
        put(0, 0, analog ? "ANALOG v1.0" : "DIGIT v2.10");
        put(0, 13, "000000000001");
        put(0, 27, "(c) 2009 Test");
        pages[1][0] = 1;
        put(1, 2, "Test sensor");
        put(1, 22, "new\n\r");
        byte[] page3 = pages[3];
        page3[0] = (byte) 255;   // network address
        page3[1] = 7;            // baud rate code: 19200
        page3[3] = 1;            // data output interval
        page3[4] = 20;           // filter length
        setWord(page3, 7, 1023, 2);     // maximum level
        setWord(page3, 9, 1000, 3);     // Cnt1
        setWord(page3, 12, 50000, 3);   // Cnt2
        page3[35] = 64;          // division coefficient
        pages[2] = page3.clone();
        for (int page = 4; page < pages.length; page++) {
            for (int i = 0; i < PAGE_SIZE; i++) {
                pages[page][i] = (byte) (page * 16 + i);
            }
        }
        if (analog) {
            page3 = pages[3] = new byte[PAGE_SIZE];
            page3[0] = (byte) 255;   // network address
            page3[1] = 7;            // baud rate code: 19200
            page3[2] = 1;            // output signal: analog
            page3[5] = 64;           // division coefficient
            setWord(page3, 6, 1000, 3);     // Cnt1
            setWord(page3, 9, 50000, 3);    // Cnt2
            setWord(page3, 14, 4095, 2);    // maximum voltage coefficient: 20 V
            setWord(page3, 18, 30, 2);      // minimum frequency
            setWord(page3, 20, 2000, 2);    // maximum frequency
            setWord(page3, 24, firmwareCrc(), 2);
            page3[63] = (byte) crc8(page3, 63);
        }
    }

    /** CRC16 (polynomial 0x1021, from 0xFFFF) of the firmware in pages 10 to 72. */
    public int firmwareCrc() {
        int crc = 0xFFFF;
        for (int page = 10; page <= 72; page++) {
            for (byte b : pages[page]) {
                crc ^= (b & 0xFF) << 8;
                for (int bit = 0; bit < 8; bit++) {
                    crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
                }
                crc &= 0xFFFF;
            }
        }
        return crc;
    }

    public void put(int page, int offset, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(bytes, 0, pages[page], offset, bytes.length);
    }

    static void setWord(byte[] data, int offset, long value, int length) {
        for (int i = 0; i < length; i++) {
            data[offset + i] = (byte) (value >>> (8 * i));
        }
    }

    public static int word(byte[] data, int offset, int length) {
        int value = 0;
        for (int i = 0; i < length; i++) {
            value |= (data[offset + i] & 0xFF) << (8 * i);
        }
        return value;
    }

    private static final int[] CRC8_TABLE = {0x5E, 0xBC, 0x61, 0xC2, 0x9D, 0x23, 0x46, 0x8C};

    public static int crc8(byte[] data, int length) {
        int crc = 0;
        for (int i = 0; i < length; i++) {
            int diff = (data[i] ^ crc) & 0xFF;
            crc = 0;
            for (int bit = 0; bit < 8; bit++) {
                if ((diff & (1 << bit)) != 0) {
                    crc ^= CRC8_TABLE[bit];
                }
            }
        }
        return crc;
    }

    /** Level code from the raw count, between Cnt1 (0) and Cnt2 (the maximum level). */
    public int level() {
        byte[] parameters = pages[analog ? 3 : 2];
        int cnt1 = word(parameters, analog ? 6 : 9, 3);
        int cnt2 = word(parameters, analog ? 9 : 12, 3);
        int max = analog ? 65535 : word(parameters, 7, 2);
        if (cnt1 == cnt2) {
            return 0;
        }
        long level = Math.round((double) (count - cnt1) * max / (cnt2 - cnt1));
        return (int) Math.max(0, Math.min(max, level));
    }

    int temperature() {
        return 25;
    }

    /** Request data length of an operation, or -1 for one it does not know. */
    int requestLength(int operation) {
        switch (operation) {
            case GET_LLS_DATA:
            case START_BOOTLOADER:
            case RESET_PROCESSOR:
                return 0;
            case GET_PAGE_DATA:
                return 1;
            case SET_PAGE_DATA:
                return 1 + PAGE_SIZE;
            default:
                return -1;
        }
    }

    /** The page as read: page 2 carries the live counters from byte 51 on. */
    byte[] readPage(int page) {
        byte[] data = pages[page].clone();
        if (page == 2 && analog) {
            data = pages[3].clone();
            Arrays.fill(data, 26, PAGE_SIZE, (byte) 0);
            setWord(data, 40, count, 3);
            setWord(data, 43, level(), 2);
            data[45] = (byte) (word(pages[3], 24, 2) == firmwareCrc() ? 1 : 0);
        } else if (page == 2) {
            setWord(data, 51, count, 3);
            setWord(data, 54, 2000, 3);
            setWord(data, 57, 1500, 2);
            data[59] = (byte) temperature();
            setWord(data, 60, level(), 2);
            setWord(data, 62, level(), 2);
        }
        return data;
    }

    /** Answers one protocol request and returns the reply data, or null for no reply. */
    byte[] answer(Connection connection, int operation, byte[] data) {
        switch (operation) {
            case GET_LLS_DATA:
                byte[] reply = new byte[5];
                reply[0] = (byte) temperature();
                setWord(reply, 1, level(), 2);
                setWord(reply, 3, count, 2);
                return reply;
            case GET_PAGE_DATA:
                int page = data[0] & 0xFF;
                if (page >= pages.length) {
                    return null;
                }
                byte[] pageReply = new byte[1 + PAGE_SIZE];
                pageReply[0] = (byte) page;
                System.arraycopy(readPage(page), 0, pageReply, 1, PAGE_SIZE);
                return pageReply;
            case SET_PAGE_DATA:
                return new byte[] {(byte) writePage(connection, data[0] & 0xFF, Arrays.copyOfRange(data, 1, data.length))};
            case START_BOOTLOADER:
                bootloader = true;
                return new byte[] {0};
            case RESET_PROCESSOR:
                connection.authorized = false;
                return new byte[] {0};
            default:
                return null;
        }
    }

    /** Stores a page and returns the error code. */
    int writePage(Connection connection, int page, byte[] data) {
        if (refuseWrites || (page == 0 && !analog) || page >= pages.length || (page == 1 && !analog && !connection.authorized)) {
            return 1;
        }
        pages[page] = data;
        if (page == 3 && !analog) {
            pages[2] = data.clone();
            bootloader = true;
        }
        return 0;
    }

    /** One client connection: its byte buffer and what it has been granted. */
    class Connection {
        final ByteArrayOutputStream pending = new ByteArrayOutputStream();
        boolean authorized = false;
        final OutputStream out;

        Connection(OutputStream out) {
            this.out = out;
        }

        /**
         * Sends a reply the way the sensor does: after 20 ms of work and about as long as the bytes
         * take on a 19200 baud line.
         */
        void send(byte[] reply) throws IOException {
            try {
                Thread.sleep(20 + reply.length / 2);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            out.write(reply);
        }

        /** Handles every whole frame at the start of the buffer. */
        void process() throws IOException {
            while (true) {
                byte[] buffer = pending.toByteArray();
                int used = frame(buffer);
                if (used == 0) {
                    return;
                }
                pending.reset();
                pending.write(buffer, used, buffer.length - used);
            }
        }

        /** Handles the frame at the start of buffer; returns the bytes it took, 0 for more data. */
        int frame(byte[] b) throws IOException {
            if (b.length == 0) {
                return 0;
            }
            if ((b[0] & 0xFF) == '1') {
                if (b.length < 3) {
                    return 0;
                }
                int operation = b[2] & 0xFF;
                if (operation == 0xFF) {
                    return service(b);
                }
                int length = requestLength(operation);
                if (length >= 0) {
                    return request(b, operation, length);
                }
            }
            if (bootloader && (b[0] & 0xFF) < '0') {
                if (b.length < 2) {
                    return 0;
                }
                int length = ((b[0] & 0xFF) << 8 | (b[1] & 0xFF)) + 2;
                if (b.length < length) {
                    return 0;
                }
                synchronized (SensorStandIn.this) {
                    firmwareFrames++;
                }
                send(new byte[] {0x11});
                return length;
            }
            if (!Character.isDigit(b[0])) {
                return 1;
            }
            if (b.length < 8) {
                return 0;
            }
            String given = new String(b, 0, 8, StandardCharsets.ISO_8859_1);
            int end = given.indexOf(7);
            synchronized (SensorStandIn.this) {
                authorized = (end < 0 ? given : given.substring(0, end)).equals(password);
            }
            send((authorized ? "OK" : "NO").getBytes(StandardCharsets.ISO_8859_1));
            return 8;
        }

        /** Answers a protocol request whose data is length bytes long. */
        int request(byte[] b, int operation, int length) throws IOException {
            if (b.length < length + 4) {
                return 0;
            }
            if (crc8(b, length + 3) != (b[length + 3] & 0xFF)) {
                return 1;
            }
            byte[] data;
            synchronized (SensorStandIn.this) {
                bootloader = false;
                data = answer(this, operation, Arrays.copyOfRange(b, 3, 3 + length));
            }
            if (data != null) {
                byte[] reply = new byte[data.length + 4];
                reply[0] = '>';
                reply[1] = b[1];
                reply[2] = (byte) operation;
                System.arraycopy(data, 0, reply, 3, data.length);
                reply[reply.length - 1] = (byte) crc8(reply, reply.length - 1);
                send(reply);
            }
            return length + 4;
        }

        /** Reboot ('1' FF FF CRC) and set-password ('1' FF FF, 8 inverted bytes, CRC) frames. */
        int service(byte[] b) throws IOException {
            if (b.length < 4) {
                return 0;
            }
            if (crc8(b, 3) == (b[3] & 0xFF)) {
                authorized = false;
                send("OK".getBytes(StandardCharsets.ISO_8859_1));
                return 4;
            }
            if (b.length < 12) {
                return 0;
            }
            if (crc8(b, 11) != (b[11] & 0xFF) || !authorized) {
                send("NO".getBytes(StandardCharsets.ISO_8859_1));
                return 12;
            }
            StringBuilder newPassword = new StringBuilder();
            for (int i = 3; i < 11 && (~b[i] & 0xFF) != 7; i++) {
                newPassword.append((char) (~b[i] & 0xFF));
            }
            synchronized (SensorStandIn.this) {
                password = newPassword.toString();
            }
            send("OK".getBytes(StandardCharsets.ISO_8859_1));
            return 12;
        }
    }

    void serve(Socket socket) {
        try (Socket client = socket) {
            client.setTcpNoDelay(true);
            Connection connection = new Connection(client.getOutputStream());
            InputStream in = client.getInputStream();
            byte[] chunk = new byte[4096];
            int read;
            while ((read = in.read(chunk)) > 0) {
                connection.pending.write(chunk, 0, read);
                connection.process();
            }
        } catch (IOException e) {
            // The program closed the port.
        }
    }

    /** Accepts connections on its own thread and serves each on a thread of its own. */
    public void start(ServerSocket server) {
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread worker = new Thread(() -> serve(socket), "sensor connection");
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "sensor acceptor");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5331;
        SensorStandIn sensor = new SensorStandIn(args.length > 1 && args[1].equals("analog"));
        sensor.start(new ServerSocket(port));
        System.out.println((sensor.analog ? "Analog" : "Digital") + " sensor stand-in on port " + port + "; type a count and Enter to change it (now "
                + sensor.count + ")");
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = input.readLine()) != null) {
            try {
                sensor.count = Integer.parseInt(line.trim());
                System.out.println("count = " + sensor.count + ", level = " + sensor.level());
            } catch (NumberFormatException e) {
                System.out.println("not a number: " + line);
            }
        }
        // With no standard input left the stand-in keeps serving until it is stopped.
        while (true) {
            try {
                Thread.sleep(60000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
