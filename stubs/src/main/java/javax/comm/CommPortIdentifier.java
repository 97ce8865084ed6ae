/*
 * Stand-in for the javax.comm serial port library, which no registry serves. A port here is a
 * serial-over-TCP endpoint, as a serial server on a network offers: the bytes written to the port
 * go to the endpoint and the bytes it sends back are delivered as DATA_AVAILABLE events.
 *
 * Which port names exist, and the endpoint of each, come from the system property
 * "javax.comm.ports" (or the environment variable JAVAX_COMM_PORTS), a comma-separated list of
 * NAME=HOST:PORT, for example "COM1=localhost:5331,COM2=localhost:5332". Without either setting
 * one port, COM1, points at localhost:5331.
 */
package javax.comm;

import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class CommPortIdentifier {

    private static final String DEFAULT_PORTS = "COM1=localhost:5331";

    private static final Map<String, CommPortIdentifier> opened = new LinkedHashMap<>();

    private final String name;
    private final String host;
    private final int port;

    private CommPortIdentifier(String name, String host, int port) {
        this.name = name;
        this.host = host;
        this.port = port;
    }

    private static Map<String, CommPortIdentifier> configuredPorts() {
        // The setting is read again on every lookup, so a property set after start-up, as the
        // tests set it, still takes effect.
        String setting = System.getProperty("javax.comm.ports", System.getenv("JAVAX_COMM_PORTS"));
        if (setting == null || setting.trim().isEmpty()) {
            setting = DEFAULT_PORTS;
        }
        Map<String, CommPortIdentifier> ports = new LinkedHashMap<>();
        for (String entry : setting.split(",")) {
            int equals = entry.indexOf('=');
            int colon = entry.lastIndexOf(':');
            if (equals <= 0 || colon < equals) {
                continue;
            }
            String name = entry.substring(0, equals).trim();
            ports.put(name, new CommPortIdentifier(name, entry.substring(equals + 1, colon).trim(),
                    Integer.parseInt(entry.substring(colon + 1).trim())));
        }
        return ports;
    }

    public static Enumeration getPortIdentifiers() {
        return new Vector<>(configuredPorts().values()).elements();
    }

    public static CommPortIdentifier getPortIdentifier(String portName) throws NoSuchPortException {
        CommPortIdentifier identifier = configuredPorts().get(portName);
        if (identifier == null) {
            throw new NoSuchPortException("No such port: " + portName);
        }
        return identifier;
    }

    public String getName() {
        return name;
    }

    /**
     * Connects to the port's endpoint. While another owner holds the port this waits up to
     * timeout ms for it to be closed, then throws PortInUseException; an endpoint that cannot be
     * reached throws it too.
     */
    public SerialPort open(String appName, int timeout) throws PortInUseException {
        long deadline = System.currentTimeMillis() + timeout;
        synchronized (opened) {
            while (opened.containsKey(name)) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    throw new PortInUseException("Port " + name + " is in use");
                }
                try {
                    opened.wait(left);
                } catch (InterruptedException e) {
                    throw new PortInUseException("Interrupted while waiting for " + name);
                }
            }
            SerialPort serialPort = new SerialPort(this, host, port);
            opened.put(name, this);
            return serialPort;
        }
    }

    void release() {
        synchronized (opened) {
            opened.remove(name);
            opened.notifyAll();
        }
    }
}
