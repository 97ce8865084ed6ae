/*
 * Lays out a vertical form of calibration settings, one right-aligned label and input per row, and
 * exposes each value through typed getters and setters. Spinners hold the numbers, and the getters
 * cast their values to Integer or Double, so every setter boxes to the matching type. Tables count
 * and date are disabled for the user and change only through setTableCount and setDate. Label text
 * starts in English and is replaced from the language file by setCaptions, which the constructor
 * calls last. formatSpinner makes typed text reach the spinner value while the user is still
 * typing.
 */
package ru.evvalix.llsaf.monitor.form.panels;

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

public class VehicleDetailsPanel extends BasicPanel
{

    private JLabel lVehicleId;
    private JLabel lRegNumber;
    private JLabel lApproximationBufferLength;
    private JLabel lFillThreshold;
    private JLabel lDrainThreshold;
    private JLabel lRoughFilterLength;
    private JLabel lFineFilterLength;
    private JLabel lTablesCount;
    private JLabel lDutyConsumption;
    private JLabel lDate;
    private JSpinner sVehicleId;
    private JTextField tRegNumber;
    private JSpinner sApproximationBufferLength;
    private JSpinner sFillThreshold;
    private JSpinner sDrainThreshold;
    private JSpinner sRoughFilterLength;
    private JSpinner sFineFilterLength;
    private JSpinner sTablesCount;
    private JSpinner sDutyConsumption;
    private JTextField tDate;
    /**
     * These defaults serve both as the initial spinner values and as the values restored by
     * resetToDefaultParameters; fill and drain are declared int but are handled as doubles.
     */
    private final int defaultVehicleId = 1;
    private final int defaultApproximationBufferLength = 70;
    private final int defaultFillThreshold = 20;
    private final int defaultDrainThreshold = 10;
    private final int defaultRoughFilterLength = 15;
    private final int defaultFineFilterLength = 10;
    private final int defaultTablesCount = 1;
    private final static Logger logger = LoggerFactory.getLogger();

    public VehicleDetailsPanel(PropertyFile propertyFile, LanguageFile languageFile)
    {
        super(propertyFile, languageFile);

        this.setBorder(new EmptyBorder(0, 0, 0, 0));
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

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

        sVehicleId = new JSpinner(new LlsSpinnerNumberModel(defaultVehicleId, 1, Integer.MAX_VALUE, 1));
        tRegNumber = new JTextField(0);
        tRegNumber.setDocument(new JTextFieldLimit(20));
        sApproximationBufferLength = new JSpinner(new LlsSpinnerNumberModel(defaultApproximationBufferLength, 10, 100, 1));
        // Fill and drain get decimal arguments, and their getters cast to Double, unlike the
        // integer spinners around them.
        sFillThreshold = new JSpinner(new LlsSpinnerNumberModel(defaultFillThreshold, 0.0, 1000.0, 0.1));
        sDrainThreshold = new JSpinner(new LlsSpinnerNumberModel(defaultDrainThreshold, 0.0, 1000.0, 0.1));
        sRoughFilterLength = new JSpinner(new LlsSpinnerNumberModel(defaultRoughFilterLength, 5, 50, 1));
        sFineFilterLength = new JSpinner(new LlsSpinnerNumberModel(defaultFineFilterLength, 5, 20, 1));
        sTablesCount = new JSpinner(new LlsSpinnerNumberModel(defaultTablesCount, 1, 4, 1));
        // Duty consumption gets no formatSpinner call, so it keeps its default editor and none of
        // the commit-while-typing listeners.
        sDutyConsumption = new JSpinner(new LlsSpinnerNumberModel(0.0, 0.0, 1000.0, 1.0));
        tDate = new JTextField();

        // Disabled so the user cannot edit these fields; setTableCount and setDate still update
        // them from code.
        sTablesCount.setEnabled(false);
        tDate.setEnabled(false);

        // Integer spinners use # (no decimals shown) and the two thresholds use #.# (one decimal
        // shown).
        formatSpinner(sVehicleId, "#");
        formatSpinner(sApproximationBufferLength, "#");
        formatSpinner(sFillThreshold, "#.#");
        formatSpinner(sDrainThreshold, "#.#");
        formatSpinner(sRoughFilterLength, "#");
        formatSpinner(sFineFilterLength, "#");
        formatSpinner(sTablesCount, "#");

        // The Y_AXIS BoxLayout stacks the rows from top to bottom in this order.
        this.add(new ElementPanel(lVehicleId, sVehicleId));
        this.add(new ElementPanel(lRegNumber, tRegNumber));
        this.add(new ElementPanel(lApproximationBufferLength, sApproximationBufferLength));
        this.add(new ElementPanel(lFillThreshold, sFillThreshold));
        this.add(new ElementPanel(lDrainThreshold, sDrainThreshold));
        this.add(new ElementPanel(lRoughFilterLength, sRoughFilterLength));
        this.add(new ElementPanel(lFineFilterLength, sFineFilterLength));
        this.add(new ElementPanel(lTablesCount, sTablesCount));
        this.add(new ElementPanel(lDutyConsumption, sDutyConsumption));
        this.add(new ElementPanel(lDate, tDate));

        // Runs last because it writes into the labels created above, replacing their English
        // placeholder texts.
        setCaptions();
    }

    // Applies the number format and commits edits on focus loss and on every key release
    @SuppressWarnings("ValueOfIncrementOrDecrementUsed")
    private void formatSpinner(final JSpinner spin, String format)
    {

        // The editor must be replaced first, because the listeners below have to go on the text
        // field of the editor actually installed; a later setEditor would drop them.
        spin.setEditor(new JSpinner.NumberEditor(spin, format));

        final JFormattedTextField textField = ((JSpinner.DefaultEditor) spin.getEditor()).getTextField();

        textField.addFocusListener(new FocusListener()
        {

            public void focusGained(FocusEvent e)
            {
            }

            public void focusLost(FocusEvent e)
            {
                try
                {
                    // Commits when focus leaves; text that fails to parse is replaced with the
                    // spinner's current value, so invalid input does not stay after focus moves
                    // away.
                    textField.commitEdit();
                }
                catch (ParseException ex)
                {
                    textField.setText(spin.getValue().toString());
                }
            }
        });

        textField.addKeyListener(new KeyAdapter()
        {

            @Override
            public void keyReleased(KeyEvent e)
            {
                int caretPosition = 0;
                try
                {
                    // Committing can make the spinner rewrite the text in its own format, which
                    // moves the caret, so the position is saved first and put back after the
                    // commit.
                    caretPosition = textField.getCaretPosition();
                    textField.commitEdit();
                    try
                    {
                        // If the rewritten text is shorter than the saved position, this throws
                        // and the exception is only logged; for example, 1.25 in a #.# field can
                        // be redisplayed as 1.2, leaving caret 4 beyond length 3.
                        textField.setCaretPosition(caretPosition);
                    }
                    catch (IllegalArgumentException ex)
                    {
                        logger.warn("", ex);
                    }
                }
                catch (ParseException ex)
                {
                    // Partial text such as a lone minus sign fails to parse; it is logged and left
                    // as typed until focus loss resets it.
                    logger.warn("", ex);
                }

            }
        });

    }

    @Override
    public synchronized void addKeyListener(KeyListener l)
    {
        sVehicleId.addInputMethodListener(new InputMethodListener()
        {

            public void inputMethodTextChanged(InputMethodEvent event)
            {
            }

            public void caretPositionChanged(InputMethodEvent event)
            {
            }
        });

    }

    /**
     * Restores the six editable tuning values; the registration number, duty consumption, tables
     * count and date are left unchanged.
     */
    public void resetToDefaultParameters()
    {
        sVehicleId.setValue(new Integer(defaultVehicleId));
        sApproximationBufferLength.setValue(new Integer(defaultApproximationBufferLength));
        // Boxed as Double because getFillThreshold and getDrainThreshold cast to Double.
        sFillThreshold.setValue(new Double(defaultFillThreshold));
        sDrainThreshold.setValue(new Double(defaultDrainThreshold));
        sRoughFilterLength.setValue(new Integer(defaultRoughFilterLength));
        sFineFilterLength.setValue(new Integer(defaultFineFilterLength));
    }

    public int getVehicleId()
    {
        // Throws ClassCastException if the spinner holds any other Number type, which is why every
        // setter boxes explicitly as Integer.
        return (Integer) sVehicleId.getValue();
    }

    public String getRegNumber()
    {
        return tRegNumber.getText();
    }

    public int getApproximationBufferLength()
    {
        return (Integer) sApproximationBufferLength.getValue();
    }

    public double getFillThreshold()
    {
        return (Double) sFillThreshold.getValue();
    }

    public double getDrainThreshold()
    {
        return (Double) sDrainThreshold.getValue();
    }

    public int getRoughFilterLength()
    {
        return (Integer) sRoughFilterLength.getValue();
    }

    public int getFineFilterLength()
    {
        return (Integer) sFineFilterLength.getValue();
    }

    public double getDutyConsumption()
    {
        // The cast to Double matches the 0.0 start value and the boxing done in
        // setDutyConsumption.
        return (Double) sDutyConsumption.getValue();
    }

    public void setVehicleId(int value)
    {
        sVehicleId.setValue(new Integer(value));
    }

    public void setRegNumber(String value)
    {
        tRegNumber.setText(value);
    }

    public void setApproximationBufferLength(int value)
    {
        sApproximationBufferLength.setValue(new Integer(value));
    }

    public void setFillThreshold(double value)
    {
        sFillThreshold.setValue(new Double(value));
    }

    public void setDrainThreshold(double value)
    {
        sDrainThreshold.setValue(new Double(value));
    }

    public void setRoughFilterLength(int value)
    {
        sRoughFilterLength.setValue(new Integer(value));
    }

    public void setFineFilterLength(int value)
    {
        sFineFilterLength.setValue(new Integer(value));
    }

    public void setDutyConsumption(double value)
    {
        sDutyConsumption.setValue(new Double(value));
    }

    public void setDate(Date date)
    {
        // Formats as year, month and day joined by hyphens in the default time zone; a new
        // formatter per call leaves no formatter state shared between calls.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = sdf.format(date);

        tDate.setText(dateString);

    }

    /**
     * Shows the string exactly as given, with no format check, unlike the Date overload.
     */
    public void setDate(String date)
    {
        tDate.setText(date);
    }

    /**
     * The only way to change the tables count, since its spinner is disabled for the user.
     */
    public void setTableCount(int count)
    {
        sTablesCount.setValue(new Integer(count));
    }

    protected void setConnectedMode(BasicMessage msg)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    protected void setConnectingMode()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    protected void setInitErrorMode()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    protected void setBootloaderMode()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Reads the language file on each call, so calling it again relabels every row without
     * touching any entered value; the text keeps the HTML bold wrapper used at construction.
     */
    public void setCaptions()
    {
        LanguageFile languageFile = getLanguageFile();

        lVehicleId.setText("<html><b>" + languageFile.getProperty("0026", "###") + "</b>");
        lRegNumber.setText("<html><b>" + languageFile.getProperty("0104", "###") + "</b>");
        lApproximationBufferLength.setText("<html><b>" + languageFile.getProperty("0027", "###") + "</b>");
        lFillThreshold.setText("<html><b>" + languageFile.getProperty("0029", "###") + "</b>");
        lDrainThreshold.setText("<html><b>" + languageFile.getProperty("0030", "###") + "</b>");
        lRoughFilterLength.setText("<html><b>" + languageFile.getProperty("0031", "###") + "</b>");
        lFineFilterLength.setText("<html><b>" + languageFile.getProperty("0032", "###") + "</b>");
        lTablesCount.setText("<html><b>" + languageFile.getProperty("0033", "###") + "</b>");
        lDutyConsumption.setText("<html><b>" + languageFile.getProperty("0107", "###") + "</b>");
        lDate.setText("<html><b>" + languageFile.getProperty("0034", "###") + "</b>");
    }

    /**
     * One form row: a right-aligned FlowLayout with a 20-pixel gap puts the label and the input
     * against the right edge. It sets preferred sizes on the passed components themselves, 200x25
     * for the label and 80x20 for the input.
     */
    private class ElementPanel extends JPanel
    {

        public ElementPanel(Component element1, Component element2)
        {
            super();
            FlowLayout fl = new FlowLayout(FlowLayout.RIGHT);
            fl.setHgap(20);
            this.setLayout(fl);
            this.setBorder(new EmptyBorder(0, 0, 0, 0));
            element1.setPreferredSize(new Dimension(200, 25));
            element2.setPreferredSize(new Dimension(80, 20));
            this.add(element1);
            this.add(element2);
        }
    }
}
