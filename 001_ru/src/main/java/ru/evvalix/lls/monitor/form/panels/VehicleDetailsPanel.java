/*
 * Form for a vehicle's sensor settings: ID, registration number, approximation buffer length, fill
 * and drain thresholds, rough and fine filter lengths, table count, duty consumption and
 * calibration date. Each value sits in a labeled row stacked vertically, and other code reads and
 * writes it through typed getters and setters that box and unbox the spinner values. Labels start
 * as English placeholders and are replaced from the language file by setCaptions, which the
 * constructor calls last. Table count and date are display-only and change through setTableCount
 * and setDate.
 */
package ru.evvalix.lls.monitor.form.panels;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import org.slf4j.Logger;

import ru.evvalix.lls.monitor.io.messages.BasicMessage;
import ru.evvalix.lls.monitor.util.LanguageFile;
import ru.evvalix.lls.monitor.util.LlsSpinnerNumberModel;
import ru.evvalix.lls.monitor.util.LoggerFactory;
import ru.evvalix.lls.monitor.util.PropertyFile;

public class VehicleDetailsPanel extends BasicPanel {

    private static final Logger logger = LoggerFactory.getLogger();
    // элементы пользовательского интерфейса
    // метки информационных полей
    private JLabel lVehicleId, lRegNumber, lApproximationBufferLength,
            lFillThreshold, lDrainThreshold, lRoughFilterLength,
            lFineFilterLength, lTablesCount, lDutyConsumption,
            lDate;
    // информационные поля
    private JSpinner sVehicleId,
            sApproximationBufferLength, sFillThreshold,
            sDrainThreshold, sRoughFilterLength, sFineFilterLength,
            sTablesCount, sDutyConsumption;
    private JTextField tRegNumber, tDate;
    // значения, устанавливаемые по умолчанию для различных свойств ДУТов
    private final int defaultVehicleId = 1;
    /**
     * These defaults feed both the constructor and resetToDefaultParameters, except
     * defaultTablesCount, which only the constructor uses.
     */
    private final int defaultApproximationBufferLength = 70;
    private final int defaultFillThreshold = 19;
    private final int defaultDrainThreshold = 19;
    private final int defaultRoughFilterLength = 15;
    private final int defaultFineFilterLength = 10;
    private final int defaultTablesCount = 1;

    public VehicleDetailsPanel(PropertyFile pf, LanguageFile lf) {
        super(pf, lf);

        setBorder(new EmptyBorder(0, 0, 0, 0));

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        lVehicleId = new JLabel("<html><b>Vehicle ID</b>");
        lRegNumber = new JLabel("<html><b>Reg. Number</b>");
        lApproximationBufferLength = new JLabel("<html><b>Appr. Buffer Length</b>");
        lFillThreshold = new JLabel("<html><b>Fill Threshold</b>");
        lDrainThreshold = new JLabel("<html><b>Drain Threshold</b>");
        lRoughFilterLength = new JLabel("<html><b>Rough Filter</b>");
        lFineFilterLength = new JLabel("<html><b>Fine Filter</b>");
        lTablesCount = new JLabel("<html><b>Tables Count</b>");
        lDutyConsumption = new JLabel("<html><b>Duty Consumption</b>");
        lDate = new JLabel("<html><b>Calibration Date</b>");

        // Vehicle ID is the one spinner built from Long arguments, capped at 4294967295, the
        // largest unsigned 32-bit value; getVehicleId and setVehicleId also work in Long.
        sVehicleId = new JSpinner(new LlsSpinnerNumberModel(new Long(defaultVehicleId), new Long(1), new Long(4294967295L), new Long(1)));

        // A column count of 0 leaves the width to the preferred size that ElementPanel sets. The
        // JTextFieldLimit document is installed before the initial text, so that text goes into
        // it.
        tRegNumber = new JTextField(0);
        tRegNumber.setDocument(new JTextFieldLimit(20));
        tRegNumber.setText("New Vehicle");

        // Buffer and filter spinners are read back as Integer, and thresholds and duty consumption
        // as Double. A value stored as another type makes the matching getter throw
        // ClassCastException.
        sApproximationBufferLength = new JSpinner(new LlsSpinnerNumberModel(defaultApproximationBufferLength, 10, 100, 1));
        sFillThreshold = new JSpinner(new LlsSpinnerNumberModel(defaultFillThreshold, 0.0, 1000.0, 0.1));
        sDrainThreshold = new JSpinner(new LlsSpinnerNumberModel(defaultDrainThreshold, 0.0, 1000.0, 0.1));
        sRoughFilterLength = new JSpinner(new LlsSpinnerNumberModel(defaultRoughFilterLength, 5, 50, 1));
        sFineFilterLength = new JSpinner(new LlsSpinnerNumberModel(defaultFineFilterLength, 5, 20, 1));
        sTablesCount = new JSpinner(new LlsSpinnerNumberModel(defaultTablesCount, 1, 4, 1));
        sDutyConsumption = new JSpinner(new LlsSpinnerNumberModel(0.0, 0.0, 1000.0, 1.0));

        // формат поля Date: год-месяц-день
        tDate = new JTextField();


        // The user cannot edit these two fields.
        sTablesCount.setEnabled(false);
        tDate.setEnabled(false);

        // вставляем все элементы UI в панель
        add(new ElementPanel(lVehicleId, sVehicleId));
        add(new ElementPanel(lRegNumber, tRegNumber));
        add(new ElementPanel(lApproximationBufferLength, sApproximationBufferLength));
        add(new ElementPanel(lFillThreshold, sFillThreshold));
        add(new ElementPanel(lDrainThreshold, sDrainThreshold));
        add(new ElementPanel(lRoughFilterLength, sRoughFilterLength));
        add(new ElementPanel(lFineFilterLength, sFineFilterLength));
        add(new ElementPanel(lTablesCount, sTablesCount));
        add(new ElementPanel(lDutyConsumption, sDutyConsumption));
        add(new ElementPanel(lDate, tDate));

        // Must come after every label is built, since it sets each label's text and replaces the
        // English placeholders above.
        setCaptions();
    }

    private void formatSpinner(final JSpinner spinner, String format) {
        spinner.setEditor(new JSpinner.NumberEditor(spinner, format));
        final JFormattedTextField textField = ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();

        textField.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
            }

            @Override
            public void focusLost(FocusEvent e) {
                try {
                    textField.commitEdit();
                } catch (ParseException ex) {
                    textField.setText(spinner.getValue().toString());
                }
            }
        });
        textField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                try {

                    int pos = textField.getCaretPosition();
                    textField.commitEdit();
                    try {
                        textField.setCaretPosition(pos);
                    } catch (IllegalArgumentException iae) {
                        logger.warn("", iae);
                    }
                } catch (ParseException ex) {
                    logger.warn("", ex);
                }
            }
        });
    }

    @Override
    public synchronized void addKeyListener(KeyListener kl) {
        sVehicleId.addInputMethodListener(new InputMethodListener() {
            @Override
            public void inputMethodTextChanged(InputMethodEvent evt) {
            }

            @Override
            public void caretPositionChanged(InputMethodEvent evt) {
            }
        });
    }

    // сбрасывание всех значений полей на значения по умолчанию
    public void resetToDefaultParameters() {
        // Only these six fields are reset; registration number, table count, duty consumption and
        // date keep their current values. Each value is boxed to the type its getter casts to.
        sVehicleId.setValue(new Long(defaultVehicleId));
        sApproximationBufferLength.setValue(new Integer(defaultApproximationBufferLength));
        sFillThreshold.setValue(new Double(defaultFillThreshold));
        sDrainThreshold.setValue(new Double(defaultDrainThreshold));
        sRoughFilterLength.setValue(new Integer(defaultRoughFilterLength));
        sFineFilterLength.setValue(new Integer(defaultFineFilterLength));
    }

    // методы для доступа к значениям параметров
    public long getVehicleId() {
        // Throws ClassCastException if the spinner holds anything other than a Long.
        return (((Long) sVehicleId.getValue()).longValue());
    }

    public String getRegNumber() {
        return tRegNumber.getText();
    }

    public int getApproximationBufferLength() {
        return ((Integer) sApproximationBufferLength.getValue()).intValue();
    }

    public double getFillThreshold() {
        return ((Double) sFillThreshold.getValue()).doubleValue();
    }

    public double getDrainThreshold() {
        return ((Double) sDrainThreshold.getValue()).doubleValue();
    }

    public int getRoughFilterLength() {
        return ((Integer) sRoughFilterLength.getValue()).intValue();
    }

    public int getFineFilterLength() {
        return ((Integer) sFineFilterLength.getValue()).intValue();
    }

    public double getDutyConsumption() {

        // Unboxes the value directly, relying on it being a Double, which setDutyConsumption
        // supplies.
        return (Double) sDutyConsumption.getValue();
    }

    public void setVehicleId(long value) {
        sVehicleId.setValue(new Long(value));
    }

    public void setRegNumber(String value) {
        tRegNumber.setText(value);
    }

    public void setApproximationBufferLength(int value) {
        sApproximationBufferLength.setValue(new Integer(value));
    }

    public void setFillThreshold(double value) {
        sFillThreshold.setValue(new Double(value));
    }

    public void setDrainThreshold(double value) {
        sDrainThreshold.setValue(new Double(value));
    }

    public void setRoughFilterLength(int value) {
        sRoughFilterLength.setValue(new Integer(value));
    }

    public void setFineFilterLength(int value) {
        sFineFilterLength.setValue(new Integer(value));
    }

    public void setDutyConsumption(double value) {
        sDutyConsumption.setValue(new Double(value));
    }

    /**
     * Formats as year, month and day joined by hyphens, in the default time zone. Each call builds
     * its own formatter, so no formatter state is shared between calls.
     */
    public void setDate(Date date) {
        tDate.setText(new SimpleDateFormat("yyyy-MM-dd").format(date));
    }

    /**
     * Shows the string as given, without checking it against the yyyy-MM-dd pattern.
     */
    public void setDate(String date) {
        tDate.setText(date);
    }

    /**
     * Within this class, only the constructor and this setter give the disabled table-count
     * spinner a value, boxed as Integer.
     */
    public void setTableCount(int value) {
        sTablesCount.setValue(new Integer(value));
    }

    @Override
    protected void setConnectedMode(BasicMessage bm) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void setConnectingMode() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void setInitErrorMode() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void setBootloaderMode() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Wraps each translated caption in bold HTML like the constructor's placeholders, with ###
     * passed as the fallback. Because it reads getLanguageFile() on each call, calling it again
     * refreshes every label.
     */
    @Override
    public void setCaptions() {
        LanguageFile lf = getLanguageFile();

        lVehicleId.setText("<html><b>" + lf.getProperty("0026", "###") + "</b>");
        lRegNumber.setText("<html><b>" + lf.getProperty("0104", "###") + "</b>");
        lApproximationBufferLength.setText("<html><b>" + lf.getProperty("0027", "###") + "</b>");
        lFillThreshold.setText("<html><b>" + lf.getProperty("0029", "###") + "</b>");
        lDrainThreshold.setText("<html><b>" + lf.getProperty("0030", "###") + "</b>");
        lRoughFilterLength.setText("<html><b>" + lf.getProperty("0031", "###") + "</b>");
        lFineFilterLength.setText("<html><b>" + lf.getProperty("0032", "###") + "</b>");
        lTablesCount.setText("<html><b>" + lf.getProperty("0033", "###") + "</b>");
        lDutyConsumption.setText("<html><b>" + lf.getProperty("0107", "###") + "</b>");
        lDate.setText("<html><b>" + lf.getProperty("0034", "###") + "</b>");
    }

    /**
     * Form row with label and editor right-aligned and a 20-pixel gap between them. The label is
     * fixed at 200x25 and the editor at 80x20 preferred size, so all rows line up on the right
     * edge.
     */
    private class ElementPanel extends JPanel {

        public ElementPanel(Component label, Component component) {
            FlowLayout layout = new FlowLayout(FlowLayout.RIGHT);
            layout.setHgap(20);

            setLayout(layout);
            setBorder(new EmptyBorder(0, 0, 0, 0));
            label.setPreferredSize(new Dimension(200, 25));
            component.setPreferredSize(new Dimension(80, 20));

            add(label);
            add(component);
        }
    }
}
