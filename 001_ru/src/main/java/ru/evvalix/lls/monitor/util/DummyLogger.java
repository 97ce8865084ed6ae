package ru.evvalix.lls.monitor.util;

import org.slf4j.helpers.NOPLogger;

/**
 * The logger LoggerFactory hands out: it drops every message.
 */
public class DummyLogger extends NOPLogger {
}
