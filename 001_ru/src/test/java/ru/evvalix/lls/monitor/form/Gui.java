package ru.evvalix.lls.monitor.form;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: finds windows and components, clicks buttons the way a user does, and waits.
 */
public class Gui {

    /**
     * Polls on the calling thread every 50 ms until the condition gives neither null nor false. A
     * Boolean condition thus ends on true. On timeout the message lists the showing windows and
     * their button texts.
     */
    public static <T> T waitFor(String what, Supplier<T> condition, long millis) {
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            pause(50);
        }
        StringBuilder windows = new StringBuilder();
        for (Window window : Window.getWindows()) {
            if (window.isShowing()) {
                windows.append(" [").append(window.getClass().getSimpleName()).append(' ')
                        .append(all(window, AbstractButton.class).stream().map(AbstractButton::getText).toList()).append(']');
            }
        }
        throw new AssertionError("Timed out waiting for " + what + "; showing:" + windows);
    }

    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Searches depth first, listing each component before its children.
     */
    public static <T extends Component> List<T> all(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(all((Container) component, type));
            }
        }
        return found;
    }

    /** The showing dialog that holds a component of the given type, waited for. */
    public static JDialog dialogWith(Class<? extends Component> type) {
        return waitFor("a dialog with " + type.getSimpleName(), () -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && !all((JDialog) window, type).isEmpty()) {
                    return (JDialog) window;
                }
            }
            return null;
        }, 20000);
    }

    /** Waits for a message box whose text contains the given text, closes it and returns it. */
    public static String message(String text) {
        return waitFor("a message with '" + text + "'", () -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    for (JOptionPane pane : all((JDialog) window, JOptionPane.class)) {
                        String message = String.valueOf(pane.getMessage());
                        if (message.contains(text)) {
                            // The dispose waits on the event thread while the poll is still
                            // running.
                            onEdt(window::dispose);
                            return message;
                        }
                    }
                }
            }
            return null;
        }, 30000);
    }

    /** Clicks, on the event thread and without waiting, the button whose text contains text. */
    public static void click(Container container, String text) {
        AbstractButton button = waitFor("button " + text, () -> {
            for (AbstractButton candidate : all(container, AbstractButton.class)) {
                if (candidate.getText() != null && candidate.getText().contains(text)) {
                    return candidate;
                }
            }
            return null;
        }, 10000);
        // invokeLater keeps the test thread free when the click opens a modal dialog.
        SwingUtilities.invokeLater(button::doClick);
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        // Walks up the superclasses so private fields declared in a parent class are found. The
        // nearest class declaring the name wins.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("No field " + name);
    }

    /**
     * Waits until the form's sensor handler has no request in flight, so that what is clicked next
     * starts its own request rather than taking the reply to a poll. Where the program polls, it
     * waits for the end of a request seen in flight, which leaves the most time before the next poll.
     */
    public static void idle(Object form) {
        // Expects the form to have a "sensor" field whose "request" object has an isActive method.
        Object request = field(field(form, "sensor"), "request");
        Supplier<Boolean> inFlight = () -> {
            try {
                return (Boolean) request.getClass().getMethod("isActive").invoke(request);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        };
        // Waits up to 1.5 s for a request to start. If none starts, it goes straight to waiting,
        // up to 10 s, for no request in flight.
        long deadline = System.currentTimeMillis() + 1500;
        while (!inFlight.get() && System.currentTimeMillis() < deadline) {
            pause(5);
        }
        waitFor("no request in flight", () -> !inFlight.get(), 10000);
    }

    /**
     * Picks the file in the file chooser that is showing, once the form's sensor handler has no
     * request in flight, as a user does.
     */
    public static void choose(Object form, java.io.File file) {
        javax.swing.JFileChooser chooser = all(dialogWith(javax.swing.JFileChooser.class), javax.swing.JFileChooser.class).get(0);
        // Waiting first lets the load start its own request instead of taking the reply to a poll.
        idle(form);
        onEdt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    /** Presses the key in the component, as when the component has the focus. */
    public static void keyIn(Component component, int keyCode) {
        // Sends only KEY_PRESSED, with no typed or released event.
        onEdt(() -> component.dispatchEvent(new java.awt.event.KeyEvent(component, java.awt.event.KeyEvent.KEY_PRESSED,
                System.currentTimeMillis(), 0, keyCode, java.awt.event.KeyEvent.CHAR_UNDEFINED)));
    }

    /** Presses a hot key the way Swing does: the action bound to it in the window's layered pane. */
    public static void key(javax.swing.JFrame frame, int keyCode) {
        javax.swing.JLayeredPane pane = frame.getLayeredPane();
        // Uses the binding for the key with no modifiers. With no binding the action is null, and
        // the later call throws on the event thread.
        Object name = pane.getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW).get(javax.swing.KeyStroke.getKeyStroke(keyCode, 0));
        javax.swing.Action action = pane.getActionMap().get(name);
        SwingUtilities.invokeLater(() -> action.actionPerformed(null));
    }

    public static void onEdt(Runnable runnable) {
        try {
            SwingUtilities.invokeAndWait(runnable);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
