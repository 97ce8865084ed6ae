/*
 * Presents the sensor's configuration as an editable form and turns edits back into the page 3
 * data object. setConnectedMode fills the firmware version from page 0 and the sensor name from
 * page 1. On page 3 it loads every control through setParameters and only then enables them, while
 * connecting, init-error and bootloader modes disable the controls and clear both text fields.
 * getParameters writes the controls back into the same Page3Data instance kept from the last page
 * 3 load and returns it. Filter size and baud rate are translated between combo indexes and the
 * values the data object holds.
 */
package ru.evvalix.lls.monitor.form.panels;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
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

import ru.evvalix.lls.monitor.io.BaudRate;
import ru.evvalix.lls.monitor.io.DataOutputMode;
import ru.evvalix.lls.monitor.io.OperationType;
import ru.evvalix.lls.monitor.io.messages.BasicMessage;
import ru.evvalix.lls.monitor.io.messages.pages.BasicDataPageMessage;
import ru.evvalix.lls.monitor.io.messages.pages.Page0DataMessage;
import ru.evvalix.lls.monitor.io.messages.pages.Page1DataMessage;
import ru.evvalix.lls.monitor.io.messages.pages.Page3Data;
import ru.evvalix.lls.monitor.io.messages.pages.Page3DataMessage;
import ru.evvalix.lls.monitor.util.LanguageFile;
import ru.evvalix.lls.monitor.util.LlsSpinnerNumberModel;
import ru.evvalix.lls.monitor.util.LoggerFactory;
import ru.evvalix.lls.monitor.util.PropertyFile;

public class SensorParametersPanel extends BasicPanel {

	private static final Logger logger = LoggerFactory.getLogger();
	private JLabel lSensorType;
	private JLabel lFirmwareVersion;
	private JLabel lDataOutputMode;
	private JLabel lDataOutputInterval;
	private JLabel lNetworkAddress;
	private JLabel lBaudRate;
	private JLabel lMaximumValue;
	private JLabel lMinimumValue;
	private JLabel lCNT1;
	private JLabel lCNT2;
	private JLabel lDivCoef;
	private JLabel lFilterSize;
	private JLabel lHardConditionsMode;

	private JTextField tfSensorType;
	private JTextField tfFirmwareVersion;
	private JComboBox cbDataOutputMode;
	private JSpinner sDataOutputInterval;
	private JSpinner sNetworkAddress;
	private JComboBox cbBaudRate;
	private JSpinner sMaximumValue;
	private JSpinner sMinimumValue;
	private JSpinner sCNT1;
	private JSpinner sCNT2;
	private JSpinner sDivCoef;
	private JComboBox cbFilterSize;
	private JRadioButton rbHardConditionsModeOn;
	private JRadioButton rbHardConditionsModeOff;
	/**
	 * Spike count that getParameters writes out; it is derived from the filter choice and forced
	 * to 0 when the hard-conditions mode is off.
	 */
	private int spikeAmount;
	/**
	 * The last page 3 data loaded; getParameters edits this object in place rather than building a
	 * new one.
	 */
	private Page3Data parameters;

	/**
	 * One form row: caption then control, right-aligned with fixed preferred sizes so the rows
	 * stacked by the vertical BoxLayout line up.
	 */
	private class ElementPanel extends JPanel {
		public ElementPanel(final Component aData, final Component aClient) {
			FlowLayout lflowLayout = new FlowLayout(FlowLayout.RIGHT);
			lflowLayout.setHgap(10);
			setLayout(lflowLayout);
			setBorder(new EmptyBorder(0, 0, 0, 0));
			aData.setPreferredSize(new Dimension(150, 25));
			aClient.setPreferredSize(new Dimension(110, 20));
			add(aData);
			add(aClient);
		}
	}

	public SensorParametersPanel(final PropertyFile propertyFile,
			final LanguageFile languageFile) {
		super(propertyFile, languageFile);

		lSensorType = new JLabel();
		lFirmwareVersion = new JLabel();
		lDataOutputMode = new JLabel();
		lDataOutputInterval = new JLabel();
		lNetworkAddress = new JLabel();
		lBaudRate = new JLabel();
		lMaximumValue = new JLabel();
		lMinimumValue = new JLabel();
		lCNT1 = new JLabel();
		lCNT2  = new JLabel();
		lDivCoef = new JLabel();
		lFilterSize = new JLabel();
		lHardConditionsMode = new JLabel();
		tfSensorType = new JTextField();
		tfFirmwareVersion = new JTextField();
		cbDataOutputMode = new JComboBox();
		sDataOutputInterval = new JSpinner(new LlsSpinnerNumberModel(255, 0, 255, 1));
		sNetworkAddress = new JSpinner(new LlsSpinnerNumberModel(255, 0, 255, 1));
		cbBaudRate = new JComboBox();
		sMaximumValue = new JSpinner(new LlsSpinnerNumberModel(1, 1, 4095, 1));
		sMinimumValue = new JSpinner(new LlsSpinnerNumberModel(0, 0, 4095, 1));
		sCNT1 = new JSpinner(new LlsSpinnerNumberModel(0, 0, 3686400, 1));
		sCNT2 = new JSpinner(new LlsSpinnerNumberModel(0, 0, 3686400, 1));
		sDivCoef = new JSpinner(new LlsSpinnerNumberModel(64, 1, 255, 1));
		cbFilterSize = new JComboBox();
		// Placeholder captions; setCaptions replaces them with text from the language file.
		rbHardConditionsModeOn = new JRadioButton("Вкл.");
		rbHardConditionsModeOff = new JRadioButton("Выкл.");

		setBorder(new EmptyBorder(0, 0, 0, 0));
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		// Sensor type and firmware version are display-only, filled from page 1 and page 0 data.
		tfSensorType.setEditable(false);
		tfFirmwareVersion.setEditable(false);


		this.add(new ElementPanel(lSensorType, tfSensorType));
		this.add(new ElementPanel(lFirmwareVersion, tfFirmwareVersion));
		this.add(new ElementPanel(lDataOutputMode, cbDataOutputMode));
		this.add(new ElementPanel(lDataOutputInterval, sDataOutputInterval));
		this.add(new ElementPanel(lNetworkAddress, sNetworkAddress));
		this.add(new ElementPanel(lBaudRate, cbBaudRate));
		this.add(new ElementPanel(lMaximumValue, sMaximumValue));
		this.add(new ElementPanel(lMinimumValue, sMinimumValue));
		// The CNT1, CNT2 and divider rows are shown only in expert mode, but those spinners exist
		// either way and are still loaded by setParameters and read by getParameters.
		if (propertyFile.getProperty("EXPERT_MODE", 0) > 0) {
			this.add(new ElementPanel(lCNT1, sCNT1));
			this.add(new ElementPanel(lCNT2, sCNT2));
			this.add(new ElementPanel(lDivCoef, sDivCoef));
		}
		this.add(new ElementPanel(lFilterSize, cbFilterSize));

		final JPanel hardMode = new JPanel();
		hardMode.add(rbHardConditionsModeOff);
		hardMode.add(rbHardConditionsModeOn);
		this.add(new ElementPanel(lHardConditionsMode, hardMode));

		// Eight rates in ascending order, with index 4 (19200) as the initial choice. The index
		// conversions in setParameters and getParameters depend on this order.
		cbBaudRate.addItem(1200);
		cbBaudRate.addItem(2400);
		cbBaudRate.addItem(4800);
		cbBaudRate.addItem(9600);
		cbBaudRate.addItem(19200);
		cbBaudRate.addItem(38400);
		cbBaudRate.addItem(57600);
		cbBaudRate.addItem(115200);
		cbBaudRate.setSelectedIndex(4);

		// The "#" pattern shows plain whole numbers without grouping separators.
		this.formatSpinner(sDataOutputInterval, "#");
		this.formatSpinner(sNetworkAddress, "#");
		this.formatSpinner(sMaximumValue, "#");
		this.formatSpinner(sMinimumValue, "#");
		this.formatSpinner(sCNT1, "#");
		this.formatSpinner(sCNT2, "#");
		this.formatSpinner(sDivCoef, "#");

		// Grouping makes the on and off buttons mutually exclusive.
		final ButtonGroup result_bg = new ButtonGroup();
		result_bg.add(rbHardConditionsModeOff);
		result_bg.add(rbHardConditionsModeOn);
		rbHardConditionsModeOn.setToolTipText(languageFile.getProperty("TOOLTIP0005", "###"));

		// Keeps the maximum at or above the minimum: with minimum 100, entering 50 as the maximum
		// snaps it back to 100. The setValue call fires this listener again, but the check then
		// passes.
		sMaximumValue.addChangeListener(new ChangeListener() {
			public void stateChanged(final ChangeEvent e) {
				final int valMax = ((Integer) sMaximumValue.getValue()).intValue();
				final int valMin = ((Integer) sMinimumValue.getValue()).intValue();

				if (valMax < valMin) {
					sMaximumValue.setValue(valMin);
				}
			}
		});

		// Mirror of the rule above: a minimum above the maximum is pulled down to the maximum.
		sMinimumValue.addChangeListener(new ChangeListener() {
			public void stateChanged(final ChangeEvent e) {
				final int valMax = ((Integer) sMaximumValue.getValue()).intValue();
				final int valMin = ((Integer) sMinimumValue.getValue()).intValue();

				if (valMin > valMax) {
					sMinimumValue.setValue(valMax);
				}
			}
		});

	}

	@Override
	public void setConnectedMode(final BasicMessage message) {
		if (message.getOperationType() == OperationType.GET_PAGE_DATA) {
			switch (((BasicDataPageMessage) message).getPageNumber()) {
			case PAGE_0:
				tfFirmwareVersion.setText(((Page0DataMessage) message).getPageData()
						.getFirmwareVersion());
				break;

			case PAGE_1:
				tfSensorType.setText(((Page1DataMessage) message).getPageData()
						.getSensorName());
				break;

			case PAGE_3:
				// Controls are filled first and enabled only once the page 3 values are in them.
				this.setParameters(((Page3DataMessage) message).getPageData());
				this.enableAll();
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void setConnectingMode() {
		this.disableAll();
	}

	@Override
	public void setInitErrorMode() {
		this.disableAll();
	}

	/**
	 * Clearing and refilling the lists leaves the first entry selected, so a selection made by
	 * setParameters survives only if setCaptions ran before it.
	 */
	@Override
	public void setCaptions() {
		lSensorType.setText("<html><b>" + this.getLanguageFile().getProperty("1001", "###")
				+ "</b>");
		lFirmwareVersion.setText("<html><b>" + this.getLanguageFile().getProperty("1002", "###")
				+ "</b>");
		lDataOutputMode.setText("<html><b>"
				+ this.getLanguageFile().getProperty("1003", "###") + "</b>");
		lDataOutputInterval.setText("<html><b>"
				+ this.getLanguageFile().getProperty("1004", "###") + "</b>");
		lNetworkAddress.setText("<html><b>" + this.getLanguageFile().getProperty("1005", "###")
				+ "</b>");
		lBaudRate.setText("<html><b>" + this.getLanguageFile().getProperty("1006", "###")
				+ "</b>");
		lMaximumValue.setText("<html><b>"
				+ this.getLanguageFile().getProperty("1007", "###") + "</b>");
		lMinimumValue.setText("<html><b>"
				+ this.getLanguageFile().getProperty("1008", "###") + "</b>");
		lCNT1.setText("<html><b><font text=\"#FF0000\">CNT1" + "</font></b>");
		lCNT2.setText("<html><b><font text=\"#FF0000\">CNT2" + "</font></b>");
		lDivCoef.setText("<html><b><font text=\"#FF0000\">"
				+ this.getLanguageFile().getProperty("0113", "###")
				+ "</font></b>");
		lFilterSize.setText("<html><b>"
				+ this.getLanguageFile().getProperty("1009", "###") + "</b>");
		lHardConditionsMode.setText("<html><b>"
				+ this.getLanguageFile().getProperty("4005", "###") + "</b>");

		// Item order matters: each entry's index is the DataOutputMode code used by setParameters
		// and getParameters.
		cbDataOutputMode.removeAllItems();
		cbDataOutputMode.addItem(this.getLanguageFile().getProperty("0081", "###"));
		cbDataOutputMode.addItem(this.getLanguageFile().getProperty("0082", "###"));
		cbDataOutputMode.addItem(this.getLanguageFile().getProperty("0083", "###"));

		cbFilterSize.removeAllItems();
		// Four entries matching indexes 0 to 3 of the filter-length bands in setParameters and
		// getParameters.
		cbFilterSize.addItem(this.getLanguageFile().getProperty("4008", "###"));
		cbFilterSize.addItem(this.getLanguageFile().getProperty("4009", "###"));
		cbFilterSize.addItem(this.getLanguageFile().getProperty("4010", "###"));
		cbFilterSize.addItem(this.getLanguageFile().getProperty("4011", "###"));

		rbHardConditionsModeOn.setText(this.getLanguageFile().getProperty("ON", "On"));
		rbHardConditionsModeOff.setText(this.getLanguageFile().getProperty("OFF", "Off"));
	}

	private void setParameters(final Page3Data parameters) {
		this.parameters = parameters;
		sDataOutputInterval.setValue(parameters.getDataOutputInterval());
		sNetworkAddress.setValue(parameters.getNetworkAddress());
		// The minimum is lowered first, so that the maximum's clamp does not hold the new maximum
		// at the minimum shown before.
		sMinimumValue.setValue(0);
		sMaximumValue.setValue(parameters.getMaxLevel());
		sMinimumValue.setValue(parameters.getMinLevel());

		// Maps the device filter length into one of four bands of width 10. For example, 25 falls
		// in the third band, index 2, and 30 or more gives index 3.
		int index;
		final int fl = parameters.getFilterLength();
		if (fl < 10) {
			this.spikeAmount = 0;
			index = 0;
		} else if (fl < 20) {
			this.spikeAmount = 2;
			index = 1;
		} else if (fl < 30) {
			this.spikeAmount = 5;
			index = 2;
		} else {
			this.spikeAmount = 7;
			index = 3;
		}
		cbFilterSize.setSelectedIndex(index);

		// Codes are shifted to combo indexes: codes 1 to 3 give indexes 0 to 2, code 5 gives 3,
		// and codes 7 to 10 give 4 to 7. Code 4 (index 3) and code 6 (index 5) are logged as
		// unsupported and shown as 9600 and 38400.
		int baudRate = parameters.getBaudRate().getCode() - 1;
		if ((baudRate == 3) || (baudRate == 5)) {
			logger.warn("Warning! Unsupported baud rate: "
					+ parameters.getBaudRate());
		}
		if (baudRate == 4) {
			baudRate = 3;
		}
		if (baudRate >= 6) {
			baudRate -= 2;
		}
		cbBaudRate.setSelectedIndex(baudRate);
		cbDataOutputMode.setSelectedIndex(parameters.getDataOutputMode().getCode());
		sCNT1.setValue((int) parameters.getCnt1());
		sCNT2.setValue((int) parameters.getCnt2());
		sDivCoef.setValue(parameters.getDivKoef());

		// The device's own spike amount decides the radio: any non-zero value selects on.
		this.spikeAmount = parameters.getSpikeAmount();
		if (this.spikeAmount != 0) {
			rbHardConditionsModeOn.setSelected(true);
		} else {
			rbHardConditionsModeOff.setSelected(true);
		}
	}

	/**
	 * Reads every control back into the stored page 3 object and returns that same object. The
	 * parameters field is set only by a page 3 load, so one must have happened first.
	 */
	public Page3Data getParameters() {
		parameters.setDataOutputInterval(((Integer) sDataOutputInterval.getValue()).intValue());
		parameters.setNetworkAddress(((Integer) sNetworkAddress.getValue()).intValue());
		parameters.setMaxLevel(((Integer) sMaximumValue.getValue()).intValue());
		parameters.setMinLevel(((Integer) sMinimumValue.getValue()).intValue());
		// The band index is turned back into the lowest filter length of its band, so a loaded
		// length of 25 is written back as 20.
		int index = cbFilterSize.getSelectedIndex();
		switch (index) {
		case 0:
			index = 0;
			this.spikeAmount = 0;
			break;
		case 1:
			index = 10;
			this.spikeAmount = 2;
			break;
		case 2:
			index = 20;
			this.spikeAmount = 5;
			break;
		case 3:
			index = 30;
			this.spikeAmount = 7;
			break;

		default:
			break;
		}

		// Off wins over the filter choice: the spike count is zeroed whatever band is picked.
		if (rbHardConditionsModeOff.isSelected()) {
			this.spikeAmount = 0;
		}

		parameters.setFilterLength(index);
		parameters.setDataOutputMode(DataOutputMode.lookup(cbDataOutputMode.getSelectedIndex()));

		// Inverse of the mapping in setParameters: indexes 0 to 2 become codes 1 to 3, index 3
		// becomes 5, and index 4 becomes 4 + 2 + 1 = 7.
		int baudRate = cbBaudRate.getSelectedIndex();
		if (baudRate == 3) {
			baudRate = 4;
		} else if (baudRate >= 4) {
			baudRate += 2;
		}
		baudRate += 1;
		parameters.setBaudRate(BaudRate.lookup(baudRate));

		parameters.setCnt1(((Integer) sCNT1.getValue()).intValue());
		parameters.setCnt2(((Integer) sCNT2.getValue()).intValue());
		parameters.setDivKoef(((Integer) sDivCoef.getValue()).intValue());
    parameters.setSpikeAmount(this.spikeAmount);
		return parameters;
	}

	/**
	 * Clears the two read-only text fields and disables the editable controls; spinner and combo
	 * values stay as they were until the next page 3 load.
	 */
	private void disableAll() {
		tfSensorType.setText("");
		tfFirmwareVersion.setText("");
		sDataOutputInterval.setEnabled(false);
		sNetworkAddress.setEnabled(false);
		sMaximumValue.setEnabled(false);
		sMinimumValue.setEnabled(false);
		sCNT1.setEnabled(false);
		sCNT2.setEnabled(false);
		sDivCoef.setEnabled(false);
		cbFilterSize.setEnabled(false);
		cbBaudRate.setEnabled(false);
		cbDataOutputMode.setEnabled(false);
	}

	private void enableAll() {
		sDataOutputInterval.setEnabled(true);
		sNetworkAddress.setEnabled(true);
		sMaximumValue.setEnabled(true);
		sMinimumValue.setEnabled(true);
		sCNT1.setEnabled(true);
		sCNT2.setEnabled(true);
		sDivCoef.setEnabled(true);
		cbFilterSize.setEnabled(true);
		cbBaudRate.setEnabled(true);
		cbDataOutputMode.setEnabled(true);
	}

	/**
	 * Replaces the spinner's editor with a number editor that uses the given DecimalFormat
	 * pattern.
	 */
	private void formatSpinner(final JSpinner sp, final String pattern) {

		JSpinner.NumberEditor ne = new JSpinner.NumberEditor(sp, pattern);
		sp.setEditor(ne);

	}

	@Override
	protected void setBootloaderMode() {
		this.disableAll();
	}
}
