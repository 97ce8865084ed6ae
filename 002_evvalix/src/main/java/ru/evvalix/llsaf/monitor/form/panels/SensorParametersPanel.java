/*
 * Shows and edits a sensor's parameter set (page 3 data), plus the read-only firmware version and
 * sensor name taken from pages 0 and 1. Incoming page messages go through setConnectedMode into
 * setParameters, which keeps the read set in lastReadParameters and pushes it into the controls.
 * getParameters later builds a new Page3Data from the controls, merged with those stored values.
 * The output-signal combo decides whether the level spinners hold volts (Double) or frequency
 * (Integer) and whether the pull-up resistor choice is available. The EXPERT_MODE property adds
 * extra rows, and the connecting, init-error and bootloader modes all clear and disable the panel
 * through disableAll.
 */
package ru.evvalix.llsaf.monitor.form.panels;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.slf4j.Logger;

import ru.evvalix.llsaf.monitor.form.MainForm;
import ru.evvalix.llsaf.monitor.form.dialogs.FirmwareEncryptorDialog;
import ru.evvalix.lls.monitor.io.OperationType;
import ru.evvalix.llsaf.monitor.io.OutputSignalType;
import ru.evvalix.lls.monitor.io.messages.BasicMessage;
import ru.evvalix.lls.monitor.io.messages.pages.BasicDataPageMessage;
import ru.evvalix.llsaf.monitor.io.messages.pages.Page0DataMessage;
import ru.evvalix.lls.monitor.io.messages.pages.Page1DataMessage;
import ru.evvalix.llsaf.monitor.io.messages.pages.Page3Data;
import ru.evvalix.llsaf.monitor.io.messages.pages.Page3DataMessage;
import ru.evvalix.lls.monitor.util.LanguageFile;
import ru.evvalix.lls.monitor.util.LlsSpinnerNumberModel;
import ru.evvalix.lls.monitor.util.LoggerFactory;
import ru.evvalix.lls.monitor.util.PropertyFile;

/**
 * Panel for sensor parameters.
 */
public class SensorParametersPanel extends BasicPanel {

	private static final Logger logger = LoggerFactory.getLogger();
	/**
	 * Last set passed to setParameters. getParameters copies from it the baud rate, the current
	 * voltage and frequency values, and the min/max pair of whichever output mode is not selected.
	 * The combo listeners read it to restore radio choices, and setLevelControls reads it to load
	 * the spinners.
	 */
	private Page3Data lastReadParameters = new Page3Data();
	
	private JLabel lSensorType = new JLabel();
	private JLabel lFirmwareVersion = new JLabel();
	private JLabel lOutputSignalType = new JLabel();
	private JLabel lNetworkAddress = new JLabel();
	private JLabel lMaxLevel = new JLabel();
	private JLabel lMinLevel = new JLabel();
	private JLabel lCNT1 = new JLabel();
	private JLabel lCNT2 = new JLabel();
	private JLabel lDivisionCoef = new JLabel();
	private JLabel lResistor = new JLabel();
	private JLabel lFilterLength = new JLabel();
	private JLabel lHardConditionsMode = new JLabel();
	
	private JTextField tfSensorType = new JTextField();
	private JTextField tfFirmwareVersion = new JTextField();
	private JComboBox cbOutputSignalType = new JComboBox();
	/**
	 * Range 0..255, starting at 255. Outside expert mode the row is not shown, but getParameters
	 * still reads this spinner and setParameters still writes it.
	 */
	private JSpinner sNetworkAddress = new JSpinner(new LlsSpinnerNumberModel(255, 0, 255, 1));
	/**
	 * Neither level spinner has a real model until setLevelControls installs one. The change
	 * listeners cast its value to Double or Integer from the combo index, so the model type must
	 * always match the selected index.
	 */
	private JSpinner sMaxLevel = new JSpinner();
	private JSpinner sMinLevel = new JSpinner();
	private JSpinner sCNT1 = new JSpinner(new LlsSpinnerNumberModel(0, 0, 3686400, 1));
	private JSpinner sCNT2 = new JSpinner(new LlsSpinnerNumberModel(0, 0, 3686400, 1));
	private JSpinner sDivisionCoef = new JSpinner(new LlsSpinnerNumberModel(0, 0, 64, 1));	
	private RadioButtonPanel rbpResistor = new RadioButtonPanel();
	private JRadioButton rbResistorOn = new JRadioButton("Вкл.");
	private JRadioButton rbResistorOff = new JRadioButton("Выкл.");
	private JComboBox cbFilterLevel = new JComboBox();
	private RadioButtonPanel rbpHardConditionsMode = new RadioButtonPanel();
	private JRadioButton rbHardConditionsModeOn = new JRadioButton("Вкл.");
	private JRadioButton rbHardConditionsModeOff = new JRadioButton("Выкл.");	
	private JButton bFirmwareEncryptor = new JButton("<html><b><font text=\"#FF0000\">Зашифровать прошивку</font></b>");
	
	/**
	 * Creates the panel.
	 * @param mainForm
	 * @param propertyFile
	 * @param languageFile 
	 */
	public SensorParametersPanel(final MainForm mainForm, final PropertyFile propertyFile, final LanguageFile languageFile) {
		super(propertyFile, languageFile);
		
		/* Common panel settings */
		this.setBorder(new EmptyBorder(0, 0, 0, 0));
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));	
		
		/* Spinners format */
		formatSpinner(sCNT1, "#");
		formatSpinner(sCNT2, "#");
		
		/* Set not editable fields */
		tfSensorType.setEditable(false);
		tfFirmwareVersion.setEditable(false);
	
		/* Add elements */
		this.add(new ElementPanel(lSensorType, tfSensorType));
		this.add(new ElementPanel(lFirmwareVersion, tfFirmwareVersion));
		cbOutputSignalType.setToolTipText(languageFile.getProperty("TOOLTIP0000", "###"));
		this.add(new ElementPanel(lOutputSignalType, cbOutputSignalType));
		// Any value above 0 adds the row. Rows left out still exist as controls and keep taking
		// part in reading and writing parameters.
		if (propertyFile.getProperty("EXPERT_MODE", 0) > 0)
		    this.add(new ElementPanel(lNetworkAddress, sNetworkAddress));
		sMaxLevel.setToolTipText(languageFile.getProperty("TOOLTIP0001", "###"));
		sMinLevel.setToolTipText(languageFile.getProperty("TOOLTIP0002", "###"));
		this.add(new ElementPanel(lMaxLevel, sMaxLevel));
		this.add(new ElementPanel(lMinLevel, sMinLevel));
		if (propertyFile.getProperty("EXPERT_MODE", 0) > 0) {
		    this.add(new ElementPanel(lCNT1, sCNT1));
	        this.add(new ElementPanel(lCNT2, sCNT2));
	        this.add(new ElementPanel(lDivisionCoef, sDivisionCoef));
		}
		rbResistorOn.setToolTipText(languageFile.getProperty("TOOLTIP0003", "###"));
		rbResistorOff.setToolTipText(languageFile.getProperty("TOOLTIP0003", "###"));
		rbpResistor.add(rbResistorOn);
		rbpResistor.add(rbResistorOff);
		this.add(new ElementPanel(lResistor, rbpResistor));
		cbFilterLevel.setToolTipText(languageFile.getProperty("TOOLTIP0004", "###"));
		this.add(new ElementPanel(lFilterLength, cbFilterLevel));
		rbHardConditionsModeOn.setToolTipText(languageFile.getProperty("TOOLTIP0005", "###"));
		rbpHardConditionsMode.add(rbHardConditionsModeOn);
		rbpHardConditionsMode.add(rbHardConditionsModeOff);
		this.add(new ElementPanel(lHardConditionsMode, rbpHardConditionsMode));
		// Passing a null field makes ElementPanel give the button the full 270-pixel row width.
		if (propertyFile.getProperty("EXPERT_MODE", 0) > 0)
		    this.add(new ElementPanel(bFirmwareEncryptor, null));		

		/* Actions */
        bFirmwareEncryptor.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FirmwareEncryptorDialog.Show(mainForm, propertyFile, languageFile);
            }
        });
		// Index 0 is the analog output, matching the mapping in getParameters. Analog has no
		// resistor choice, so it is forced to Off. For frequency the choice is restored from the
		// last read type. JComboBox also fires this listener from setSelectedIndex, so
		// setParameters reaches it too. setLevelControls must run here so the spinner models
		// switch type together with the combo.
		cbOutputSignalType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (cbOutputSignalType.getSelectedIndex() == 0) {
					rbpResistor.setEnabled(false);
					rbResistorOn.setSelected(false);
					rbResistorOff.setSelected(true);
				}
				else {
					rbpResistor.setEnabled(true);
					if (lastReadParameters.getOutputSignalType() == OutputSignalType.FREQUENCY_PULLUP)
						rbResistorOn.setSelected(true);
					else rbResistorOff.setSelected(true);	
				}
				
				setLevelControls();
			}
		});
		// Index 0 means no filtering, so hard-conditions mode is locked Off. Any other level turns
		// it On only when the last read emission count is nonzero.
		cbFilterLevel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (cbFilterLevel.getSelectedIndex() == 0) {
					rbpHardConditionsMode.setEnabled(false);					
					rbHardConditionsModeOff.setSelected(true);					
				}	
				else {
					rbpHardConditionsMode.setEnabled(true);					
					if (lastReadParameters.getEmissionsCount() == 0)
						rbHardConditionsModeOff.setSelected(true);
					else
						rbHardConditionsModeOn.setSelected(true);
				}
			}
		});
		// Keeps min ≤ max by pushing max to the top of its range. Example in frequency mode: max
		// 1000, min raised to 1500, so max becomes 2000.
		sMinLevel.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (cbOutputSignalType.getSelectedIndex() == 0) {
					if (((Double) sMinLevel.getValue()) > ((Double) sMaxLevel.getValue()))
						sMaxLevel.setValue(20D);
				}
				else
					if (((Integer) sMinLevel.getValue()) > ((Integer) sMaxLevel.getValue()))
						sMaxLevel.setValue(2000);
			}
		});
		// Mirror of the min listener: when max drops below min, min falls to the bottom of its
		// range (0 V or 30).
		sMaxLevel.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (cbOutputSignalType.getSelectedIndex() == 0) {
					if (((Double) sMinLevel.getValue()) > ((Double) sMaxLevel.getValue()))
						sMinLevel.setValue(0D);
				}
				else
					if (((Integer) sMinLevel.getValue()) > ((Integer) sMaxLevel.getValue()))
						sMinLevel.setValue(30);
			}
		});
	}	
	
	/**
	 * @see ru.evvalix.llsaf.monitor.form.panels.BasicPanel#setConnectedMode(ru.evvalix.llsaf.monitor.io.messages.BasicMessage)
	 */
	public void setConnectedMode(final BasicMessage msg) {
		// Only GET_PAGE_DATA replies are handled, and pages other than 0, 1 and 3 are ignored.
		// Only page 3 turns the editing controls back on, because only it fills them.
		if (msg.getOperationType() == OperationType.GET_PAGE_DATA) {
				final BasicDataPageMessage genericMsg = (BasicDataPageMessage)msg;
				switch (genericMsg.getPageNumber()) {
	    			case PAGE_0:
	    				tfFirmwareVersion.setText(((Page0DataMessage)genericMsg).getPageData().getFirmwareVersion());
	    				break;	    				
	    			case PAGE_1:
	    				tfSensorType.setText(((Page1DataMessage)genericMsg).getPageData().getSensorName());
	    				break;	    				
	    			case PAGE_3:
	    				setParameters(((Page3DataMessage)genericMsg).getPageData());
	                    enableAll();
	    				break;
				}
		}
	}
	
	/**
	 * @param relevantFirmwareChecksum
	 * @return parameters
	 */
	public Page3Data getParameters(int relevantFirmwareChecksum) {		
		Page3Data parameters = new Page3Data();
		parameters.setNetworkAddress((Integer)sNetworkAddress.getValue());
		// No control edits the baud rate, so the last read value is sent back as it was.
		parameters.setBaudRate(lastReadParameters.getBaudRate());
		parameters.setDivKoef((Integer)sDivisionCoef.getValue());
		parameters.setCnt1(((Integer)sCNT1.getValue()).intValue());
	    parameters.setCnt2(((Integer)sCNT2.getValue()).intValue());
	    // The checksum comes from the caller rather than from the last read data.
	    parameters.setFirmwareCrc(relevantFirmwareChecksum);
		
		// Starting from the last read values means the min/max pair of the unselected mode, and
		// both current values, are returned unchanged.
		int minVoltageKoef = lastReadParameters.getMinVoltageKoef();
		int maxVoltageKoef = lastReadParameters.getMaxVoltageKoef();
		int currentVoltageKoef = lastReadParameters.getCurrentVoltageKoef();
		int minFrequency = lastReadParameters.getMinFrequency(); 
		int maxFrequency = lastReadParameters.getMaxFrequency(); 
		int currentFrequency = lastReadParameters.getCurrentFrequency();
		OutputSignalType outputType;
		if (cbOutputSignalType.getSelectedIndex() == 0) {
			outputType = OutputSignalType.ANALOG;
			// Volts are truncated to the 0..4095 scale. Example: 15.0 V gives 15*4095/20 =
			// 3071.25, which becomes 3071.
			minVoltageKoef = getVoltageKoef(((Double) sMinLevel.getValue()).doubleValue());
			maxVoltageKoef = getVoltageKoef(((Double) sMaxLevel.getValue()).doubleValue());
		}
		else {
			minFrequency = ((Integer) sMinLevel.getValue()).intValue();
			maxFrequency = ((Integer) sMaxLevel.getValue()).intValue();
			// A device that reported OFF was shown as index 0, so it is written back as ANALOG.
			if (rbResistorOn.isSelected()) 
				outputType = OutputSignalType.FREQUENCY_PULLUP;			
			else 
				outputType = OutputSignalType.FREQUENCY;			
		}
		parameters.setOutputSignalType(outputType);
		parameters.setMinVoltageKoef(minVoltageKoef);
		parameters.setMaxVoltageKoef(maxVoltageKoef);
		parameters.setCurrentVoltageKoef(currentVoltageKoef);
		parameters.setMinFrequency(minFrequency);
		parameters.setMaxFrequency(maxFrequency);
		parameters.setCurrentFrequency(currentFrequency);
		
		int filterLength = 0;
		int emissionCount = 0;
		// Mapping of filter index to (length, emission count): 1 gives (10, 3), 2 gives (20, 5), 3
		// gives (30, 8). Index 0 or no selection leaves (0, 0).
		switch (cbFilterLevel.getSelectedIndex()) {
		case 1:
			filterLength = 10;
			emissionCount = 3;
			break;
		case 2:
			filterLength = 20;
			emissionCount = 5;
			break;
		case 3:
			filterLength = 30;
			emissionCount = 8;
			break;
		}
		// Hard-conditions Off zeroes only the emission count and keeps the filter length, e.g.
		// index 2 with Off sends (20, 0).
		if (rbHardConditionsModeOff.isSelected()) 
			emissionCount = 0;
		parameters.setFilterLength(filterLength);
		parameters.setEmissionsCount(emissionCount);
		
		return parameters;
	}
	
	/**
	 * Set parameters to the controls
	 * @param parameters
	 */
	private void setParameters(Page3Data parameters) {
	    // The int casts match the Integer spinner models. Values outside a spinner's range are not
	    // clamped on this path.
	    sCNT1.setValue((int)parameters.getCnt1());
	    sCNT2.setValue((int)parameters.getCnt2());
	    sDivisionCoef.setValue(parameters.getDivKoef());
        sNetworkAddress.setValue(parameters.getNetworkAddress());
        
		// Must be assigned before the combos change, because setSelectedIndex runs the listeners,
		// and those read this field to pick radio states and to load the level spinners.
		this.lastReadParameters = parameters;		
		
		switch (parameters.getOutputSignalType()) {
		case ANALOG:
		case OFF:
			rbpResistor.setEnabled(false);
			rbResistorOn.setSelected(false);
			rbResistorOff.setSelected(false);
			cbOutputSignalType.setSelectedIndex(0);
			break;
		case FREQUENCY:
			cbOutputSignalType.setSelectedIndex(1);
			rbpResistor.setEnabled(true);
			rbResistorOff.setSelected(true);
			break;
		case FREQUENCY_PULLUP:
			cbOutputSignalType.setSelectedIndex(1);
			rbpResistor.setEnabled(true);
			rbResistorOn.setSelected(true);
			break;
		}
		
		// Lengths are bucketed back into indices: 0 gives 0, below 20 gives 1, below 30 gives 2,
		// otherwise 3. Example: 15 selects index 1, which getParameters would then send back as
		// 10.
		if (parameters.getFilterLength() == 0) {			
			cbFilterLevel.setSelectedIndex(0);
			
		}
		else if (parameters.getFilterLength() < 20)
			cbFilterLevel.setSelectedIndex(1);
		else if (parameters.getFilterLength() < 30)
			cbFilterLevel.setSelectedIndex(2);
		else cbFilterLevel.setSelectedIndex(3);				
	}

	/**
	 * @see ru.evvalix.llsaf.monitor.form.panels.BasicPanel#setConnectingMode()
	 */
	public void setConnectingMode() {	  
		disableAll();
	}

	/**
	 * @see ru.evvalix.llsaf.monitor.form.panels.BasicPanel#setInitErrorMode()
	 */
	public void setInitErrorMode() {
		disableAll();
	}
	
	/**
	 * Set label and format controls for sensor level   
	 */
	private void setLevelControls() {	    
	    // Analog uses Double models in volts with step 0.1 (max 5..20, min 0..15). Frequency uses
	    // Integer models (max 100..2000, min 30..1900). Each branch reloads both spinners from
	    // lastReadParameters, so switching modes throws away unsaved edits.
	    if (cbOutputSignalType.getSelectedIndex() == 0) {
			lMaxLevel.setText("<html><b>" + getLanguageFile().getProperty("4002", "###") + "</b>");
			lMinLevel.setText("<html><b>" + getLanguageFile().getProperty("4003", "###") + "</b>");
			sMaxLevel.setModel(new LlsSpinnerNumberModel(20D, 5D, 20D, 0.1D));
			sMinLevel.setModel(new LlsSpinnerNumberModel(0D, 0D, 15D, 0.1D));			
			// JSpinner.setModel replaces the editor, so the number format must be applied again
			// after each model change.
			formatSpinner(sMaxLevel, "#.#");
			formatSpinner(sMinLevel, "#.#");
			sMaxLevel.setValue(getVoltage(lastReadParameters.getMaxVoltageKoef()));
			sMinLevel.setValue(getVoltage(lastReadParameters.getMinVoltageKoef()));
		}
		else {
			lMaxLevel.setText("<html><b>" + getLanguageFile().getProperty("4012", "###") + "</b>");
			lMinLevel.setText("<html><b>" + getLanguageFile().getProperty("4013", "###") + "</b>");
			sMaxLevel.setModel(new LlsSpinnerNumberModel(2000, 100, 2000, 1));
			sMinLevel.setModel(new LlsSpinnerNumberModel(30, 30, 1900, 1));
			formatSpinner(sMaxLevel, "#");
			formatSpinner(sMinLevel, "#");
			sMaxLevel.setValue(lastReadParameters.getMaxFrequency());
			sMinLevel.setValue(lastReadParameters.getMinFrequency());
		}
	}
	
	/**
	 * Returns voltage value
	 * @param voltageKoef 0 .. 4095
	 * @return voltage
	 */
	private double getVoltage(int voltageKoef) {
		// Linear map of the 0..4095 scale onto 0..20. Example: 2457 gives 20*2457/4095 = 12.0.
		return 20D * voltageKoef / 4095;		
	}
	
	/**
	 * Returns voltage coefficient
	 * @param voltage 0 .. 20 V
	 * @return voltage coefficient
	 */
	private int getVoltageKoef(double voltage) {
		// Inverse of getVoltage, truncated toward zero. 12.0 round-trips exactly, but 0.1 V gives
		// 20.475, which becomes 20 and reads back as about 0.098 V.
		return (int) (voltage * 4095 / 20D);
	}
	
	/**
	 * @return sensors type string
	 */
	public String getSensorType() {
		return tfSensorType.getText();
	}
	
	/**
	 * @return output type index
	 */
	public int getOutputType() {
		// 0 is analog and 1 is frequency. It is -1 while the combo has no items.
		return cbOutputSignalType.getSelectedIndex();
	}
	
	/**
	 * @return minimum level string
	 */
	public String getMinLevel() {
		// The text follows the current model, e.g. "12.0" in analog mode or "1500" in frequency
		// mode.
		return sMinLevel.getValue().toString();
	}
	
	/**
	 * @return maximum level string
	 */
	public String getMaxLevel() {
		return sMaxLevel.getValue().toString();
	}	
	
	/**
	 * @see ru.evvalix.llsaf.monitor.form.panels.BasicPanel#setCaptions()
	 */
	public void setCaptions() {
		// Refills the combos from the language file. Item order must match the index mappings in
		// getParameters and setParameters.
		lSensorType.setText("<html><b>" + getLanguageFile().getProperty("1001", "###") + "</b>");
		lFirmwareVersion.setText("<html><b>" + getLanguageFile().getProperty("1002", "###") + "</b>");
		lOutputSignalType.setText("<html><b>" + getLanguageFile().getProperty("4001", "###") + "</b>");
		lNetworkAddress.setText("<html><b><font text=\"#FF0000\">" + getLanguageFile().getProperty("1005", "###") + "</font></b>");
		lCNT1.setText("<html><b><font text=\"#FF0000\">CNT1</font></b>");
		lCNT2.setText("<html><b><font text=\"#FF0000\">CNT2</font></b>");
		lDivisionCoef.setText("<html><b><font text=\"#FF0000\">Коэффициент деления</font></b>");
		lResistor.setText("<html><b>" + getLanguageFile().getProperty("4004", "###") + "</b>");
		lFilterLength.setText("<html><b>" + getLanguageFile().getProperty("1009", "###") + "</b>");
		lHardConditionsMode.setText("<html><b>" + getLanguageFile().getProperty("4005", "###") + "</b>");
		rbResistorOn.setText(getLanguageFile().getProperty("ON", "On"));
		rbResistorOff.setText(getLanguageFile().getProperty("OFF", "Off"));
		rbHardConditionsModeOn.setText(getLanguageFile().getProperty("ON", "On"));
		rbHardConditionsModeOff.setText(getLanguageFile().getProperty("OFF", "Off"));
		
		// Clearing and refilling changes the selection and can run the combo listeners.
		// setLevelControls runs at the end so the spinner models match the final index either way.
		cbOutputSignalType.removeAllItems();
		cbOutputSignalType.addItem(getLanguageFile().getProperty("4006", "###"));
		cbOutputSignalType.addItem(getLanguageFile().getProperty("4007", "###"));
		
		cbFilterLevel.removeAllItems();
		cbFilterLevel.addItem(getLanguageFile().getProperty("4008", "###"));
		cbFilterLevel.addItem(getLanguageFile().getProperty("4009", "###"));
		cbFilterLevel.addItem(getLanguageFile().getProperty("4010", "###"));
		cbFilterLevel.addItem(getLanguageFile().getProperty("4011", "###"));
		
		setLevelControls();
	}

	/**
	 * Disable all controls
	 */
	private void disableAll() {
		// Resets the controls and lastReadParameters to a fresh Page3Data. The listeners that runs
		// may re-enable radio panels, so the explicit disables come after it.
		setParameters(new Page3Data());
		tfSensorType.setText("");
		tfFirmwareVersion.setText("");
		cbOutputSignalType.setEnabled(false);
		sMaxLevel.setEnabled(false);
		sMinLevel.setEnabled(false);
		cbFilterLevel.setEnabled(false);
		rbpHardConditionsMode.setEnabled(false);
		rbpResistor.setEnabled(false);
	}

	/**
	 * Enable all controls
	 */
	private void enableAll() {
		// The radio panels are left alone here. The combo listeners that ran in setParameters
		// already set their enabled state.
		cbOutputSignalType.setEnabled(true);
		sMaxLevel.setEnabled(true);
		sMinLevel.setEnabled(true);
		cbFilterLevel.setEnabled(true);
	}

	/**
	 * Format spinner controls
	 * @param spinner
	 * @param format
	 */
	private void formatSpinner(JSpinner spinner, String format) {
		// Requires a SpinnerNumberModel on the spinner, because NumberEditor binds to that model
		// and its DecimalFormat pattern.
		spinner.setEditor(new JSpinner.NumberEditor(spinner, format));
	}
	
	/**
	 * Disables all controls in bootloader mode.
	 */
	protected void setBootloaderMode() {		
		disableAll();
	}
	
	/**
	 * Element panel 
	 */
	private class ElementPanel extends JPanel {
	    /**
	     * One right-aligned form row. With a field, the label is 150 wide and the field 120;
	     * without one, the label alone takes 270, the sum of both columns.
	     */
	    public ElementPanel(Component label, Component field) {
	        FlowLayout flowLayout = new FlowLayout(FlowLayout.RIGHT);
	        flowLayout.setHgap(10);
	        this.setLayout(flowLayout); 
	        this.setBorder(new EmptyBorder(0, 0, 0, 0)); 
	        if(field != null) {
	            label.setPreferredSize(new Dimension(150, 25));
		        field.setPreferredSize(new Dimension(120, 22));
	        }
	        else {
	            label.setPreferredSize(new Dimension(270, 25));
	        }
	        
	        this.add(label);
	        if(field != null) {
	            this.add(field);
	        }
	    }	
	}
	
	/**
     * Panel of radio buttons 
     */
    private class RadioButtonPanel extends JPanel {       
        /**
         * Makes the buttons added to this panel mutually exclusive.
         */
        private ButtonGroup group = new ButtonGroup();
        
        public RadioButtonPanel() {
            this.setLayout(new FlowLayout(FlowLayout.CENTER));
            this.setBorder(new EmptyBorder(0, 0, 0, 0));             
        }
        
        /**
         * Every button added here joins the group, so callers only need to call add.
         */
        public Component add(Component component) {
            if (component instanceof AbstractButton)
                group.add((AbstractButton)component);
            return super.add(component);
        }
        
        /**
         * Overridden without calling super, so only the child buttons change state; the panel
         * itself keeps its own enabled flag.
         */
        public void setEnabled(boolean enabled) {
            for (Component component: this.getComponents()) {
                if (component instanceof AbstractButton)
                    component.setEnabled(enabled);
            }
        }
    }
}
