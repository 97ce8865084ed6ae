/*
 * Hands out one shared logger, creating a DummyLogger on the first call and returning that same
 * instance afterward.
 */
package ru.evvalix.lls.monitor.util;

import org.slf4j.Logger;

public class LoggerFactory {

    private static Logger logger = null;

    public static Logger getLogger() {
        if (logger == null) {
            logger = new DummyLogger();
        }
        return logger;
    }
}
