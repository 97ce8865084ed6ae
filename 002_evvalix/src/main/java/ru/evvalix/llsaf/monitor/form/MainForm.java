/*
 * Runs the main window of a sensor monitor that reads and writes a device's data pages through
 * SensorHandler and reacts to each device reply in onResponseReceived. Startup (main, then
 * openPort, then startMonitoring) reads pages 0, 1 and 3 in that order, then polls page 2 about
 * once a second while the volatile monitoring flag is true. The process field selects what each
 * reply does next: plain monitoring, empty or full calibration, opening the calibration dialog, or
 * a firmware upload. Outside an upload, a successful page-3 write is followed by a page-1 stamp
 * write and a processor reset, after which reading starts again from page 0. A firmware upload
 * checks an archive's MD5, then writes 64-byte pages 10 to 72, one per acknowledgement, and ends
 * by sending the passport text.
 */
package ru.evvalix.llsaf.monitor.form;

import com.jgoodies.looks.plastic.Plastic3DLookAndFeel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.BoxLayout;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import org.slf4j.Logger;

import ru.evvalix.llsaf.monitor.form.actions.AddTabAction;
import ru.evvalix.llsaf.monitor.form.actions.BasicAction;
import ru.evvalix.llsaf.monitor.form.actions.BasicActionList;
import ru.evvalix.llsaf.monitor.form.actions.LoadVehicleProfileAction;
import ru.evvalix.llsaf.monitor.form.actions.NextTabAction;
import ru.evvalix.llsaf.monitor.form.actions.PrintTableAction;
import ru.evvalix.llsaf.monitor.form.actions.RemoveTabAction;
import ru.evvalix.llsaf.monitor.form.actions.SaveVehicleProfileAction;
import ru.evvalix.llsaf.monitor.form.actions.ShowDiagramAction;
import ru.evvalix.llsaf.monitor.form.actions.SyncOffAction;
import ru.evvalix.llsaf.monitor.form.actions.SyncOnAction;
import ru.evvalix.llsaf.monitor.form.dialogs.AboutDialog;
import ru.evvalix.llsaf.monitor.form.dialogs.AdjustmentDialog;
import ru.evvalix.llsaf.monitor.form.dialogs.ConnectionSettingsDialog;
import ru.evvalix.llsaf.monitor.form.panels.BasicPanel;
import ru.evvalix.llsaf.monitor.form.panels.ButtonsPanel;
import ru.evvalix.llsaf.monitor.form.panels.CalibrationTablePanel;
import ru.evvalix.llsaf.monitor.form.panels.ContainerPanel;
import ru.evvalix.llsaf.monitor.form.panels.HotKeysPanel;
import ru.evvalix.llsaf.monitor.form.panels.IndicatorPanel;
import ru.evvalix.llsaf.monitor.form.panels.LastChangesPanel;
import ru.evvalix.llsaf.monitor.form.panels.SensorParametersPanel;
import ru.evvalix.llsaf.monitor.form.panels.StatusBarPanel;
import ru.evvalix.llsaf.monitor.form.panels.TrafficlightsPanel;
import ru.evvalix.llsaf.monitor.form.panels.VehicleTabbedPane;
import ru.evvalix.llsaf.monitor.handler.SensorHandler;
import ru.evvalix.llsaf.monitor.handler.SensorListener;
import ru.evvalix.lls.monitor.io.BaudRate;
import ru.evvalix.llsaf.monitor.io.OutputSignalType;
import ru.evvalix.lls.monitor.io.PageNumber;
import ru.evvalix.lls.monitor.io.messages.BasicMessage;
import ru.evvalix.lls.monitor.io.messages.GetPageDataMessage;
import ru.evvalix.lls.monitor.io.messages.GetSensorDataMessage;
import ru.evvalix.llsaf.monitor.io.messages.ResetProcessorMessage;
import ru.evvalix.llsaf.monitor.io.messages.SetPageDataMessage;
import ru.evvalix.llsaf.monitor.io.messages.SetPassportMessage;
import ru.evvalix.lls.monitor.io.messages.pages.BasicDataPageMessage;
import ru.evvalix.llsaf.monitor.io.messages.pages.FirmwarePageData;
import ru.evvalix.llsaf.monitor.io.messages.pages.Page0Data;
import ru.evvalix.llsaf.monitor.io.messages.pages.Page0DataMessage;
import ru.evvalix.lls.monitor.io.messages.pages.Page1Data;
import ru.evvalix.lls.monitor.io.messages.pages.Page1DataMessage;
import ru.evvalix.llsaf.monitor.io.messages.pages.Page2Data;
import ru.evvalix.llsaf.monitor.io.messages.pages.Page2DataMessage;
import ru.evvalix.llsaf.monitor.io.messages.pages.Page3Data;
import ru.evvalix.llsaf.monitor.io.messages.pages.Page3DataMessage;
import ru.evvalix.lls.monitor.util.LanguageFile;
import ru.evvalix.lls.monitor.util.LoggerFactory;
import ru.evvalix.lls.monitor.util.MyFileChooser;
import ru.evvalix.lls.monitor.util.PropertyFile;
import ru.evvalix.lls.monitor.util.SimpleFilter;

/**
 * Класс основной формы приложения
 */
public class MainForm extends JFrame
{
	private static final Logger logger = LoggerFactory.getLogger();

    /**
     * Loaded once in the constructor; it supplies the port, baud rate, version, language file name
     * and EXPERT_MODE switch, and setLanguageFile writes the chosen language back into it.
     */
    private PropertyFile propertyFile;
    /**
     * Source of every localized caption and message; setLanguageFile replaces it and then pushes
     * the new texts through setCaptions.
     */
    private LanguageFile languageFile;

    /**
     * All device traffic goes through this handler, so every request sent in this class is
     * answered in the listener's onResponseReceived.
     */
    private SensorHandler sensor;

    /**
     * Selects how the next device reply is handled. It is volatile because button handlers, reply
     * handling and outside callers of setProcess all read or change it.
     */
    private volatile MonitorProcess process;
    
    /**
     * The page-2 poll thread reads this flag before it asks again, so setting it false ends the
     * poll loop within about one 100 ms step.
     */
    private volatile boolean monitoring = false;
    
    private JPanel mainPanel;

    /**
     * Created once and reused for every calibration; it receives the counts read from page 2 and
     * is told when each empty or full write succeeds.
     */
    private final AdjustmentDialog adjustmentDialog = new AdjustmentDialog(this);

    /**
     * When true, each new page-2 level is copied into the selected calibration table row by
     * syncData.
     */
    private boolean            sync                = false;

    private RemoveTabAction    removeTabAction;
    private SaveVehicleProfileAction saveVehicleProfileAction;

    /**
     * Latest level, recomputed from each page-2 reply: in volts for analog output, in the units of
     * the page-3 frequency limits otherwise.
     */
    private double level = 0;

    private VehicleTabbedPane tabbedPane;

    private JMenu     mFile        = new JMenu("File");
    private JMenu     mService     = new JMenu("Service");

    private JMenuItem aExit, aSettings;

    /**
     * Firmware CRC as last read from page 3 or taken from an uploaded archive; every page-3 write
     * carries it, and setSensorParameters refuses to write when it is 0.
     */
    private int    firmwareCrc;
    
    /**
     * Firmware image from the chosen archive, 4034 bytes. Upload page n carries bytes (n-10)*64 to
     * (n-10)*64+63, so pages 10 to 72 cover the first 4032 bytes and the last two bytes hold the
     * CRC.
     */
    private byte[] firmware;

    /**
     * Page number of the firmware page being written; it starts at 10 and grows by one with each
     * acknowledged page.
     */
    private int firmwarePageIndex;

    /**
     * Keeps the sensor name and thermistor type read from page 1, so that later page-1 writes
     * preserve them while replacing the stamp text.
     */
    private Page1Data digitalPassport;

    /**
     * Text sent by SetPassportMessage after page 72. It holds 13 characters from the archive's
     * second entry, plus the tail of page 0 that is appended during the upload.
     */
    private String passport;

    /**
     * Page-3 parameters from the last read; syncData uses their output type, and the upload path
     * writes them back with the new CRC.
     */
    private Page3Data lastReadParameters;

    /**
     * Counts page-2 replies for the corrupted-application check. It restarts at 0 whenever the
     * state is non-zero, so the warning needs 21 replies in a row with state 0.
     */
    private int applicationErrorCounter = 0;

	/**
	 * Конструктор.
	 */
	public MainForm()
	{
        super("LLSAF Monitor");
		process = MonitorProcess.MONITORING;

        digitalPassport = new Page1Data();
        lastReadParameters = new Page3Data();

		sensor = new SensorHandler();
		sensor.addSensorListener(new SensorListener()
		{
			@Override
			public void onInitError(EventObject e)
			{
                // A failed initialization stops polling and puts every top-level BasicPanel into
                // its error look.
                setMonitoring(false);

				for(Component c: mainPanel.getComponents())
				{
					if(c instanceof BasicPanel)
                    {
						((BasicPanel) c).setInitErrorModeTS();
                    }
				}
			}

			@Override
			public void onRequestTimedOut(EventObject e)
			{
                // On a timeout the tables fall back to no output signal with the 0..4095 range,
                // and the read chain restarts from page 0.
                tabbedPane.changeOutputSignalType(OutputSignalType.OFF, 4095, 0);
                startMonitoring();
			}

			@Override
			public void onResponseReceived(EventObject e, BasicMessage message)
			{
                // Panels switch to connected mode on every reply except during a firmware upload,
                // where they keep the bootloader mode set when the upload began.
                for(Component c: mainPanel.getComponents())
				{
					if(c instanceof BasicPanel && process != MonitorProcess.UPDATING_FIRMWARE)
                    {
						((BasicPanel) c).setConnectedModeTS(message);
                    }
				}

                // Replies are dispatched by operation type; types not listed here are ignored.
                switch(message.getOperationType())
                {
                    case RESET_PROCESSOR:
                    {
                        try
                        {
                            // Gives the device two seconds after a reset acknowledgement before
                            // the next request; the sleep blocks whatever thread delivered the
                            // reply.
                            Thread.sleep(2000);
                        }
                        catch(InterruptedException ex)
                        {
                            logger.error("", ex);
                        }
                        finally
                        {
                            // During an upload the reset is followed by the page at
                            // firmwarePageIndex (page 10, bytes 0..63, at the start); otherwise
                            // monitoring restarts from page 0.
                            if(process == MonitorProcess.UPDATING_FIRMWARE)
                            {
                                byte[] page = new byte[64];
                                System.arraycopy(firmware, (firmwarePageIndex - 10) * 64, page, 0, 64);
                                sensor.sendMessage(new SetPageDataMessage(firmwarePageIndex, new FirmwarePageData(page)));
                            }
                            else
                            {
                                startMonitoring();
                            }
                        }
                        break;
                    }
                    case SET_PAGE_DATA:
                    {
                        // A non-zero error code stops the write chain with an error message, and
                        // no further request is sent.
                        if(((SetPageDataMessage) message).getErrorCode() > 0)
                        {
                            showMessage(languageFile.getProperty("0063", "###"), "Siensor Monitor", JOptionPane.ERROR_MESSAGE);
                            logger.warn("Parameters Saving Error: " + ((SetPageDataMessage) message).getErrorCode());
                        }
                        else
                        {
                            // Pages 0, 1 and 3 are steps of the write chain, and numbers 10 to 72
                            // belong to a firmware upload; any other page number sends nothing.
                            int pageNumber = ((SetPageDataMessage) message).getPageNumber();

                            switch(pageNumber)
                            {
                                case 0:
                                {
                                    // A page-0 acknowledgement continues only during an upload,
                                    // where it leads to the page-1 stamp write.
                                    if(process == MonitorProcess.UPDATING_FIRMWARE)
                                    {
                                        setMonitoring(false);

                                        // Page 1 is rewritten with the stored thermistor type and
                                        // sensor name plus a text made of the program version and
                                        // the current date and time.
                                        sensor.sendMessage(new SetPageDataMessage(1, new Page1Data(digitalPassport.getTermistorType(), digitalPassport.getSensorName(), "Siensor Monitor " + propertyFile.getProperty("version", "0.0.0.0") + " " + new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date()))));
                                    }
                                    break;
                                }
                                case 1:
                                {
                                    // A page-1 acknowledgement ends every write chain: the device
                                    // is reset, and because process is back to MONITORING, the
                                    // reset reply restarts reading.
                                    sensor.sendMessage(new ResetProcessorMessage());
                                    process = MonitorProcess.MONITORING;
                                    break;
                                }
                                case 3:
                                {
                                    // SET_EMPTY and SET_FULL tell the dialog that its point was
                                    // stored. During an upload the parameters write is followed
                                    // directly by a reset, which then starts the firmware pages.
                                    // Every other process falls through to the stamp write.
                                    switch(process)
                                    {
                                        case SET_EMPTY:
                                            adjustmentDialog.setEmptySet();
                                            break;
                                        case SET_FULL:
                                            adjustmentDialog.setFullSet();
                                            break;
                                        case UPDATING_FIRMWARE:
                                            sensor.sendMessage(new ResetProcessorMessage());
                                            return;
                                    }

                                    // Polling stays off until the page-1 write and the reset have
                                    // finished.
                                    setMonitoring(false);

                                    sensor.sendMessage(new SetPageDataMessage(1, new Page1Data(digitalPassport.getTermistorType(), digitalPassport.getSensorName(), "Siensor Monitor " + propertyFile.getProperty("version", "0.0.0.0") + " " + new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date()))));
                                    break;
                                }
                                default:
                                {
                                    // сохраняем прошивку
                                    if(pageNumber >= 10 && pageNumber < 72)
                                    {
                                        // Each acknowledged firmware page n from 10 to 71 triggers
                                        // page n+1. For example, page 10 acknowledged sends page
                                        // 11 with bytes 64..127, and page 71 leads to page 72 with
                                        // bytes 3968..4031.
                                        firmwarePageIndex = pageNumber + 1;
                                        setMonitoring(false);

                                        // Set again here so that every following reply stays on
                                        // the upload path.
                                        process = MonitorProcess.UPDATING_FIRMWARE;

                                        byte[] page = new byte[64];
                                        System.arraycopy(firmware, (firmwarePageIndex - 10) * 64, page, 0, 64);
                                        sensor.sendMessage(new SetPageDataMessage(firmwarePageIndex, new FirmwarePageData(page)));
                                    }
                                    else if(pageNumber == 72) // данные паспорта
                                    {
                                        // After page 72 is acknowledged, the passport text goes
                                        // out as the last upload step.
                                        sensor.sendMessage(new SetPassportMessage(passport));
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case GET_PAGE_DATA:
                    {
                        // Pages are read in the order 0, 1, 3 and then 2 repeatedly; each case
                        // sends the next request.
                        switch(((BasicDataPageMessage) message).getPageNumber())
                        {
                            case PAGE_0:
                            {
                                Page0Data data = ((Page0DataMessage) message).getPageData();

                                // During an upload, page 0 is read only to append its text after
                                // position 14 to passport. The stored parameters are then
                                // rewritten with the new firmware CRC, and that write leads on to
                                // the reset.
                                if(process == MonitorProcess.UPDATING_FIRMWARE)
                                {
                                    passport += data.getFullPage().substring(14);

                                    lastReadParameters.setFirmwareCrc(firmwareCrc);

                                    setSensorParameters(lastReadParameters);
                                }
                                else
                                {
                                    // A firmware version that does not start with ANALO is
                                    // rejected: the port is closed and the panels show the init
                                    // error, which ends the chain.
                                    if(!data.getFirmwareVersion().startsWith("ANALO"))
                                    {
                                        showMessage("Неправильный тип датчика. Убедитесь, что подключен аналоговый датчик.");
                                        setMonitoring(false);
                                        sensor.closePort();
                                        for(Component c: mainPanel.getComponents())
                                        {
                                            if(c instanceof BasicPanel)
                                            {
                                                ((BasicPanel) c).setInitErrorModeTS();
                                            }
                                        }
                                        break;
                                    }
                                    // Page 0 is accepted, so the chain continues with page 1, and
                                    // polling stays off until page 3 arrives.
                                    setMonitoring(false);
                                    sensor.sendMessage(new GetPageDataMessage(PageNumber.PAGE_1));
                                }
                                break;
                            }
                            case PAGE_1:
                            {
                                // Only the name and thermistor type are kept, in digitalPassport,
                                // for later page-1 writes.
                                setMonitoring(false);
                                Page1Data dp = ((Page1DataMessage) message).getPageData();
                                digitalPassport.setSensorName(dp.getSensorName());
                                digitalPassport.setTermistorType(dp.getTermistorType());
                                sensor.sendMessage(new GetPageDataMessage(PageNumber.PAGE_3));
                                break;
                            }
                            case PAGE_3:
                            {
                                setMonitoring(true);
                                lastReadParameters = ((Page3DataMessage) message).getPageData();
                                firmwareCrc = lastReadParameters.getFirmwareCrc();
                                // A failed parameter CRC returns before page 2 is requested, so no
                                // poll loop starts from this reply.
                                if(!lastReadParameters.checkCRC())
                                {
                                    applicationErrorCounter = 0;
                                    showMessage(languageFile.getProperty("LLIPAR0016", "CRC Parameters error!"));
                                    return;
                                }

                                OutputSignalType ot = lastReadParameters.getOutputSignalType();

                                // The 0..4095 defaults remain for output types other than ANALOG
                                // and the two frequency types.
                                double maxValue = 4095;
                                double minValue = 0;

                                switch(ot)
                                {
                                    case ANALOG:
                                        // Analog limits arrive as coefficients, are turned into
                                        // volts and are rounded to 0.01 V. For example, a
                                        // coefficient of 2048 gives 20*2048/4095 = 10.0024, which
                                        // is kept as 10.0.
                                        maxValue = roundResult(getVoltage(lastReadParameters.getMaxVoltageKoef()), 100);
                                        minValue = roundResult(getVoltage(lastReadParameters.getMinVoltageKoef()), 100);
                                        break;
                                    case FREQUENCY:
                                    case FREQUENCY_PULLUP:
                                        maxValue = lastReadParameters.getMaxFrequency();
                                        minValue = lastReadParameters.getMinFrequency();
                                        break;
                                }

                                // The tables learn the signal type and its range before page-2
                                // polling begins.
                                tabbedPane.changeOutputSignalType(ot, maxValue, minValue);
                                
                                sensor.sendMessage(new GetPageDataMessage(PageNumber.PAGE_2));

                                break;
                            }
                            case PAGE_2:
                            {
                                applicationErrorCounter++;
                                Page2Data data = ((Page2DataMessage) message).getPageData();

                                // Once the count passes 20 it restarts, and the warning appears
                                // only if this reply still reports state 0.
                                if(applicationErrorCounter > 20)
                                {
                                    applicationErrorCounter = 0;

                                    if(data.getAppState() == 0)
                                    {
                                        showMessage(languageFile.getProperty("LLIPAR0017", "Application is corrupted"));
                                    }
                                }
                                else if(data.getAppState() != 0)
                                {
                                    applicationErrorCounter = 0;
                                }

                                // currentLevel is a 16-bit fraction of the configured span: level
                                // = min + (max - min) * currentLevel / 65535. For example, with
                                // analog coefficients 0 and 4095 (0..20 V), a currentLevel of
                                // 32768 gives about 10.0 V.
                                double scale = data.getCurrentLevel() / 65535d;
                                
                                if(data.getPage3Data().getOutputSignalType() == OutputSignalType.ANALOG)
                                {
                                    double range = getVoltage(data.getPage3Data().getMaxVoltageKoef()) - getVoltage(data.getPage3Data().getMinVoltageKoef());
                                    level = getVoltage(data.getPage3Data().getMinVoltageKoef()) + range * scale;
                                }
                                else
                                {
                                    // Every non-analog type, OFF included, is scaled between the
                                    // page's frequency limits.
                                    double range = data.getPage3Data().getMaxFrequency() - data.getPage3Data().getMinFrequency();
                                    level = data.getPage3Data().getMinFrequency() + range * scale;
                                }

                                // The adjustment buttons are enabled only while the current count
                                // is non-zero.
                                if(data.getCurrentCNT() == 0)
                                {
                                    adjustmentDialog.disableButtons();
                                }
                                else
                                {
                                    adjustmentDialog.enableButtons();
                                }
                                                                
                                // syncData runs before the process switch, so a synchronized table
                                // row receives the level just computed.
                                syncData();

                                switch(process)
                                {
                                    case SET_EMPTY:
                                    {
                                        // The current count becomes the empty point: it is stored
                                        // in the dialog and in the page-3 data carried by this
                                        // reply, then written back with the known firmware CRC.
                                        // Returning here stops polling, and the write
                                        // acknowledgement continues the chain.
                                        Page3Data page3Data        = ((Page2DataMessage) message).getPageData().getPage3Data();
                                        Page2Data dataForAdjustment = ((Page2DataMessage) message).getPageData();

                                        page3Data.setFirmwareCrc(firmwareCrc);
                                        adjustmentDialog.setCnt1(dataForAdjustment.getCurrentCNT());
                                        page3Data.setCnt1(dataForAdjustment.getCurrentCNT());
                                        
                                        setSensorParameters(page3Data);
                                        return;
                                    }
                                    case SET_FULL:
                                    {
                                        // Works like SET_EMPTY but stores the full point as cnt2.
                                        Page3Data page3Data        = ((Page2DataMessage) message).getPageData().getPage3Data();
                                        Page2Data dataForAdjustment = ((Page2DataMessage) message).getPageData();

                                        page3Data.setFirmwareCrc(firmwareCrc);
                                        adjustmentDialog.setCnt2(dataForAdjustment.getCurrentCNT());
                                        page3Data.setCnt2(dataForAdjustment.getCurrentCNT());
                                        
                                        setSensorParameters(page3Data);
                                        return;
                                    }
                                    case UPDATING_FIRMWARE:
                                        // No polling takes place during an upload.
                                        return;
                                    case START_CALIBRATION:
                                    {
                                        // The dialog is prepared and shown later on the event
                                        // thread, using the counts stored in the device's page 3,
                                        // while this handler carries on without waiting for it.
                                        EventQueue.invokeLater(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                adjustmentDialog.pack();
                                                adjustmentDialog.setLocationRelativeTo(null);
                                                // The closing handler is added at the first
                                                // calibration only, as the dialog is reused.
                                                if(adjustmentDialog.getWindowListeners().length == 0)
                                                    adjustmentDialog.addWindowListener(new WindowAdapter()
                                                    {
                                                        @Override
                                                        public void windowClosing(WindowEvent e)
                                                        {
                                                            if(adjustmentDialog.finishAdjustment())
                                                                adjustmentDialog.dispose();
                                                        }
                                                    });

                                                adjustmentDialog.resetAdjustment();
                                                adjustmentDialog.setCnt1(((Page2DataMessage) message).getPageData().getPage3Data().getCnt1());
                                                adjustmentDialog.setCnt2(((Page2DataMessage) message).getPageData().getPage3Data().getCnt2());
                                                adjustmentDialog.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
                                                adjustmentDialog.setCaptions(languageFile);
                                                adjustmentDialog.setVisible(true);
                                            }
                                        });

                                        // Calibration start happens once: process returns to
                                        // MONITORING and a sensor data request is sent before the
                                        // poll thread below starts.
                                        process = MonitorProcess.MONITORING;
                                        setMonitoring(true);
                                        
                                        sensor.sendMessage(new GetSensorDataMessage());
                                        break;
                                    }
                                }

                                // повторный запрос текущих данных не ранее чем через секунду
                                new Thread()
                                {
                                    @Override
                                    public void run()
                                    {
                                        try
                                        {
                                            // Waits up to ten 100 ms steps and stops early once
                                            // monitoring is cleared, so turning monitoring off
                                            // ends the loop without a further request.
                                            for(int i = 0; i < 10; i++)
                                            {
                                                sleep(100);
                                                if(!monitoring)
                                                    return;
                                            }
                                        }
                                        catch(InterruptedException ex)
                                        {
                                            logger.warn("", ex);
                                        }
                                        finally
                                        {

                                            // Page 2 is requested again only if monitoring is
                                            // still true after the wait, and this check also runs
                                            // after an interruption.
                                            if(monitoring)
                                            {
                                                sensor.sendMessage(new GetPageDataMessage(PageNumber.PAGE_2));
                                            }
                                        }
                                    }
                                }.start();
                                
                                break;
                            }
                        }
                        break;
                    }
                }
			}
            

            @Override
            public void onFirmwareUploaded(EventObject e, int packetCount)
            {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            @Override
            public void onFirmwareFrameSent(EventObject e, int packetNumber)
            {
                throw new UnsupportedOperationException("Not supported yet.");
            }
		});

		propertyFile = null;
		try
		{
			// The settings file is required: if it cannot be opened, an error is shown and the
			// program exits with code 1 before the window is built.
			propertyFile = new PropertyFile("LLSMonitor.properties");
		}
		catch(IOException ex)
		{
			logger.warn("Error", ex);
			JOptionPane.showMessageDialog(null, "SiensorMonitor.properties couldn't be opened\n" + ex.toString(), "Siensor Monitor", JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}

		languageFile = null;
		try
		{
			// The language file is looked up in the language folder by the langfile property; a
			// failure here also exits with code 1.
			languageFile = new LanguageFile("language/" + propertyFile.getProperty("langfile", "LLS_RUS.lng"));
		}
		catch(IOException ex)
		{
			logger.warn("Error", ex);
			JOptionPane.showMessageDialog(null, "language/" + propertyFile.getProperty("langfile", "LLS_RUS.lng") + " couldn't be opened\n" + ex.toString(), "Siensor Monitor", JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}
		
        setTitle("Siensor Monitor " + propertyFile.getProperty("version", "0.0.0.0"));
                
        // Меню        
        JMenuBar menuBar = new JMenuBar();

        mFile = new JMenu("File");
        mService = new JMenu("Service");
        
        aExit = new JMenuItem("Exit");
        aExit.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Exit ends the whole JVM at once with status 0.
                System.exit(0);
            }
        });
        
        aSettings = new JMenuItem("Settings");
        aSettings.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Settings opens the connection dialog with the shared settings and language
                // files.
                ConnectionSettingsDialog.Show(MainForm.this, propertyFile, languageFile);
            }
        });
        
        mFile.add(aExit);
        mService.add(aSettings);
        
        menuBar.add(mFile);
        menuBar.add(mService);

        setJMenuBar(menuBar);
        
		// Таблица
        tabbedPane = new VehicleTabbedPane(this, propertyFile, languageFile);

        // Actions are registered on the frame's layered pane; the two instances kept in fields are
        // exposed through getters.
        BasicActionList actions = new BasicActionList(this.getLayeredPane());

        actions.addAction(new ShowDiagramAction(tabbedPane));

		actions.addAction(saveVehicleProfileAction = new SaveVehicleProfileAction(this));

		actions.addAction(new LoadVehicleProfileAction(tabbedPane, this));
		actions.addAction(new SyncOnAction(tabbedPane));
		actions.addAction(new SyncOffAction(tabbedPane));
		actions.addAction(new NextTabAction(tabbedPane));
		actions.addAction(new AddTabAction(tabbedPane));

		actions.addAction(removeTabAction = new RemoveTabAction(tabbedPane));

		final SensorParametersPanel sensorParametersPanel = new SensorParametersPanel(this, propertyFile, languageFile);
		
		final StatusBarPanel statusBarPanel = new StatusBarPanel(propertyFile, languageFile);

		mainPanel = new JPanel(new BorderLayout());

		// An EXPERT_MODE value above 0 adds a red banner at the top and announces the mode at
		// startup.
		if(propertyFile.getProperty("EXPERT_MODE", 0) > 0)
		{
			JPanel warningPanel = new JPanel();
			warningPanel.add(new JLabel("<html><b><u><font text=\"#FF0000\">"
										+ "ИНЖЕНЕРНЫЙ РЕЖИМ"
										+ "</font></u></b>"));
			mainPanel.add(warningPanel, BorderLayout.NORTH);

			showMessage("Внимание!\nSiensor Monitor запущен в Инженерном режиме. ", "Siensor Monitor", JOptionPane.INFORMATION_MESSAGE);
		}

		// Layout: parameters and last changes on the west; the indicator, tabs and hot keys in the
		// center; the traffic lights, buttons and status bar at the south.
		ContainerPanel leftPanel = new ContainerPanel(propertyFile, languageFile);
		leftPanel.setLayout(new BorderLayout());
		leftPanel.add(sensorParametersPanel, BorderLayout.CENTER);
		leftPanel.add(new LastChangesPanel(propertyFile, languageFile), BorderLayout.SOUTH);

		mainPanel.add(leftPanel, BorderLayout.WEST);


		// Центральный блок
		ContainerPanel centralPanel = new ContainerPanel(propertyFile, languageFile);
		centralPanel.setLayout(new BorderLayout());
		centralPanel.add(new IndicatorPanel(propertyFile, languageFile), BorderLayout.WEST);
		centralPanel.add(tabbedPane, BorderLayout.CENTER);
		centralPanel.add(new HotKeysPanel(propertyFile, languageFile), BorderLayout.SOUTH);

		mainPanel.add(centralPanel, BorderLayout.CENTER);

        // Нижняя часть формы
		ContainerPanel rightPanel = new ContainerPanel(propertyFile, languageFile);
		rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
		rightPanel.setBorder(new EmptyBorder(0, 0, 0, 0));

        rightPanel.add(new JSeparator(SwingConstants.HORIZONTAL));
        rightPanel.add(new TrafficlightsPanel(propertyFile, languageFile));
        rightPanel.add(new JSeparator(SwingConstants.HORIZONTAL));

        ButtonsPanel buttonsPanel = new ButtonsPanel(propertyFile, languageFile);
        
		rightPanel.add(buttonsPanel);
		rightPanel.add(statusBarPanel);

		mainPanel.add(rightPanel, BorderLayout.SOUTH);
		
        // Обработчики событий
        buttonsPanel.addListenerToSetParameters(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The parameters panel builds page-3 data stamped with the current firmwareCrc,
                // and setSensorParameters writes it, which starts the write, stamp and reset
                // chain.
                setSensorParameters(sensorParametersPanel.getParameters(firmwareCrc));
            }
        });

        buttonsPanel.addListenerToLoadParameters(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Re-reading restarts the page 0, 1, 3 chain.
                startMonitoring();
            }
        });

        buttonsPanel.addListenerToAdjustment(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Only marks the process; the calibration dialog opens when the next page-2 reply
                // arrives.
                process = MonitorProcess.START_CALIBRATION;
            }
        });
        
        buttonsPanel.addListenerToUploadFirmware(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The chosen .omz file is read as a ZIP archive. Its first entry is the firmware
                // image, with the expected MD5 in the entry comment, and its second entry is the
                // spec text.
                JFileChooser ch = new JFileChooser();

                ch.setFileFilter(new SimpleFilter("omz", "Evvalix Firmware (*.omz)"));
                ch.setCurrentDirectory(new File(propertyFile.getProperty("firmware", "")));
                ch.setDialogTitle("Choose firmware file");

                // Any result above APPROVE_OPTION (0), such as cancel, leaves without reading a
                // file.
                if(ch.showOpenDialog(MainForm.this) > 0)
                    return;

                try
                {
                    File f = ch.getSelectedFile();

                    if(f == null)
                        return;

                    ZipFile zFile = new ZipFile(f);

                    Enumeration entries;
                    ZipEntry zipEntry;

                    // Entries are collected in archive order and their names printed; elements 0
                    // and 1 are then used by position.
                    Vector<ZipEntry> zEnt = new Vector<ZipEntry>();

                    entries = zFile.entries();
                    while(entries.hasMoreElements())
                    {
                        zipEntry = (ZipEntry) entries.nextElement();
                        zEnt.addElement(zipEntry);
                    }

                    for(int i = 0; i < zEnt.size(); i++)
                    {
                        System.out.println(zEnt.elementAt(i).getName());
                    }

                    System.out.println("");

                    // читаем прошивку
                    zipEntry = zEnt.elementAt(0);

                    // The expected MD5 is stored as hex text in the entry comment.
                    String md5 = zipEntry.getComment();

                    InputStream in = zFile.getInputStream(zipEntry);

                    int iOffset = 0;
                    // общее число прочитанных байт прошивки и спецификации
                    int offset = 0;

                    // Reads accumulate into outBuf, so the firmware entry must fit in 4034 bytes;
                    // offset ends as the firmware length.
                    byte[] outBuf = new byte[4034];
                    byte[] inBuf  = new byte[4034];

                    while((iOffset = in.read(inBuf)) >= 0)
                    {
                        System.arraycopy(inBuf, 0, outBuf, offset, iOffset);
                        offset += iOffset;
                    }

                    in.close();

                    // читаем cпецификацию
                    zipEntry = zEnt.elementAt(1);

                    in = zFile.getInputStream(zipEntry);

                    iOffset = 0;
                    int passportOffset = 0;

                    // The spec entry is copied into a 29-byte buffer, while offset keeps growing
                    // so that it ends as the firmware length plus the spec length.
                    byte[] passportBuf = new byte[29];
                    inBuf = new byte[4034];

                    while((iOffset = in.read(inBuf)) >= 0)
                    {
                        System.arraycopy(inBuf, 0, passportBuf, passportOffset, iOffset);
                        offset += iOffset;
                        passportOffset += iOffset;
                    }

                    in.close();
                    zFile.close();

                    // check md5
                    byte[] sumBuf = new byte[offset];
                    
                    // The digest covers all 4034 bytes of outBuf followed by the spec bytes, so
                    // sumBuf must be at least 4034 long. A shorter total makes this copy throw,
                    // and the last catch reports that as the load error message.
                    for(int i = 0; i < outBuf.length; i++)
                    {
                        sumBuf[i] = outBuf[i];
                    }
                    
                    for(int i = outBuf.length; i < sumBuf.length; i++)
                    {
                        sumBuf[i] = passportBuf[i - outBuf.length];
                    }
                    
                    MessageDigest md = MessageDigest.getInstance("MD5");
                    byte[] array = md.digest(sumBuf);

                    StringBuilder sb = new StringBuilder();
                    for(int i = 0; i < array.length; ++i)
                    {
                        // OR-ing with 0x100 forces three hex digits, and substring(1, 3) keeps the
                        // last two, which gives a zero-padded byte: 0x0A becomes 10a and then 0a.
                        sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
                    }

                    String calculatedHash = sb.toString();

                    System.out.println("calculatedHash= " + calculatedHash);

                    // A mismatch returns before firmware, passport or process are touched.
                    if(!md5.equalsIgnoreCase(calculatedHash))
                    {
                        showMessage(languageFile.getProperty("0114", "###"));
                        return;
                    }
                    
                    // завершили проверку

                    firmware = new byte[outBuf.length];

                    for(int i = 0; i < outBuf.length; i++)
                    {
                        firmware[i] = outBuf[i];
                    }

                    passport = new String();

                    // The passport text is spec bytes 16 to 28, 13 characters, with each byte
                    // taken as one char.
                    for(int i = 16; i < passportBuf.length; i++)
                    {
                        passport += String.valueOf((char) passportBuf[i]);
                    }

                    // The CRC is the last two firmware bytes, low byte first: 0x34 then 0x12 give
                    // 0x1234 (4660).
                    firmwareCrc = firmware[firmware.length - 2] & 0xFF | (firmware[firmware.length - 1] & 0xFF) << 8;
                    System.out.println("!!! firmwareCrc=" + firmwareCrc);

                    // The upload starts at page 10. Polling stops, the panels switch to bootloader
                    // mode and page 0 is requested, and that reply starts the upload chain in
                    // onResponseReceived.
                    firmwarePageIndex = 10;
                    setMonitoring(false);
                    
                    process = MonitorProcess.UPDATING_FIRMWARE;
                    
                    for(Component c: mainPanel.getComponents())
                    {
                        if(c instanceof BasicPanel)
                        {
                            ((BasicPanel) c).setBootloaderModeTS();
                        }
                    }

					process = MonitorProcess.UPDATING_FIRMWARE;

					sensor.sendMessage(new GetPageDataMessage(PageNumber.PAGE_0));
                }
                catch(FileNotFoundException ex)
                {
                    showMessage(languageFile.getProperty("0114", "###"));
                    logger.warn("", ex);
                }
                catch(IOException ex)
                {
                    showMessage(languageFile.getProperty("0114", "###"));
                    logger.warn("", ex);
                }
                catch(NoSuchAlgorithmException nsae)
                {
                    System.out.println("NoSuchAlgorithmException");
                }
                catch(Exception ex)
                {
                    showMessage(languageFile.getProperty("0114", "###"));
                }
            }
        });
       
        buttonsPanel.addListenerToAbout(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                AboutDialog.Show(MainForm.this);
            }
        });
        
		buttonsPanel.addListenerToPrint(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				new PrintTableAction(tabbedPane, sensorParametersPanel, languageFile);
			}
		});
		// Printing is available from the button and from F9, and both create a PrintTableAction
		// with the current tabs and parameters panel.
		actions.addAction(new BasicAction("Print", KeyEvent.VK_F9)
		{
			@Override
			public void doAction()
			{
				new PrintTableAction(tabbedPane, sensorParametersPanel, languageFile);
			}
		});

		// Captions are applied only after every panel exists, since setCaptions walks mainPanel's
		// children.
		setCaptions();
		add(mainPanel);

		pack();
        setLocationRelativeTo(null);
		setResizable(false);
        repaint();
	}

	/**
	 * Reapplies the captions from languageFile to the menu titles, to the tab pane and to each
	 * direct child of mainPanel that is a BasicPanel.
	 */
	public void setCaptions()
	{
		// Меню	
		mFile.setText(languageFile.getProperty("0001", "###"));
		mService.setText(languageFile.getProperty("0002", "###"));
        
		aExit.setText(languageFile.getProperty("0004", "###"));
		aSettings.setText(languageFile.getProperty("0005", "###"));
            
		// Таблица с текущми значениями
		tabbedPane.setCaptions(languageFile);

		for(Component c: mainPanel.getComponents())
		{
			if(c instanceof BasicPanel)
			{
				((BasicPanel) c).setCaptions(languageFile);
			}
		}
	}

    private int getCrc(byte data[])
    {
        int crc = 0xFFFF;
        int len = data.length;
        int p = 0;
        while(len-- > 0)
        {
            crc ^= (data[p++] << 8);
            for(int i = 0; i < 8; i++)
            {
                crc = ((crc & 0x8000) != 0) ? ((crc << 1) ^ 0x1021) : (crc << 1);
            }
        }
        return crc;
    }
   
    private void syncData()
    {
		// Does nothing unless sync is on, and only a selected CalibrationTablePanel receives the
		// value.
		if(!sync)
			return;

        Component c = tabbedPane.getSelectedComponent();

        if(c instanceof CalibrationTablePanel)
        {
            // Analog levels are entered rounded to 0.01; the other types are rounded to whole
            // numbers.
            if(lastReadParameters.getOutputSignalType() == OutputSignalType.ANALOG)
            {
                ((CalibrationTablePanel) c).setValueOnSelectedRow(roundResult(getLevel(), 100));
            }
            else
            {
                ((CalibrationTablePanel) c).setValueOnSelectedRow(roundResult(getLevel(), 1));
            }
        }
    }

	public MonitorProcess getProcess()
	{
		return process;
	}

	/**
	 * Lets other parts of the program change how the next reply is handled.
	 */
	public void setProcess(MonitorProcess process)
	{
		this.process = process;
	}

	public RemoveTabAction getRemoveTabAction()
	{
		return removeTabAction;
	}
    
    public SaveVehicleProfileAction getSaveVehicleProfileAction()
	{
		return saveVehicleProfileAction;
	}

    /**
     * Clearing the flag stops the page-2 poll loop; setting it does not send a request by itself.
     */
    public void setMonitoring(boolean monitoring)
    {
        this.monitoring = monitoring;
    }

    /**
     * Restarts the read chain from page 0: process returns to MONITORING, the panels show
     * connecting mode and polling stays off until page 3 is read.
     */
    public void startMonitoring()
    {
        process = MonitorProcess.MONITORING;
		
        for(Component c: mainPanel.getComponents())
		{
			if(c instanceof BasicPanel)
			{
				((BasicPanel) c).setConnectingModeTS();
			}
		}

        setMonitoring(false);

        sensor.sendMessage(new GetPageDataMessage(PageNumber.PAGE_0));
    }

    /**
     * Writes page 3 unless its firmware CRC is 0, in which case only a message is shown. Polling
     * stops first, and the acknowledgement continues in onResponseReceived.
     */
    public void setSensorParameters(Page3Data page3)
    {
        setMonitoring(false);
        
		if(page3.getFirmwareCrc() == 0)
		{
			showMessage("Application crc error!!!");
			return;
		}
		
        sensor.sendMessage(new SetPageDataMessage(3, page3));
    }
    
	/**
	 * Открывает ранее настроенный порт.
	 */
	public void openPort()
	{
        // Closing first lets this reopen with changed settings; the port defaults to COM1 and the
        // rate to 19200. The read chain starts only if opening succeeds.
        sensor.closePort();
        setMonitoring(false);

        BaudRate baud = BaudRate.lookupByValue(propertyFile.getProperty("baudRate", 19200));

		if(sensor.openPort(propertyFile.getProperty("port", "COM1"), baud))
		{
            startMonitoring();
		}		
	}
	
	/**
	 * Выводит сообщение на экран.
	 * @param text Текст.
	 * @param caption Заголовок.
	 * @param type Тип сообщения.
	 */
	public void showMessage(final String text, final String caption, final int type)
	{
		// The dialog runs on its own thread, so the caller does not wait for the user to close it.
		new Thread()
		{
			@Override
			public void run()
			{
				JOptionPane.showMessageDialog(null, text, caption, type);
			}
		}.start();
	}

	/**
	 * Переводит код напряжения в вольты
	 * @param value коэффициент
	 * @return напряжение в вольтах
	 */
	private double getVoltage(int value)
    {
		// Maps a code of 0..4095 linearly onto 0..20 V: 4095 gives 20.0 and 2048 about 10.0.
		return 20d * value / 4095d;
	}

	/**
	 * Выводит сообщение на экран.
	 * @param text Текст.
	 */
	public void showMessage(final String text)
	{
		// Uses the same thread approach with a fixed title and the information icon.
		new Thread()
		{
			@Override
			public void run()
			{
				JOptionPane.showMessageDialog(null, text, "Siensor Monitor", JOptionPane.INFORMATION_MESSAGE);
			}
		}.start();
	}
    
    private boolean showConfirmOkCancelDialog(String message)
	{
		String okButtonText = languageFile.getProperty("ok", "OK");
		String cancelButtonText = languageFile.getProperty("cancel", "Cancel");
		Object[] options = {okButtonText, cancelButtonText};

		int result = JOptionPane.showOptionDialog(null,
							message,
                            "Siensor Monitor",
							JOptionPane.YES_NO_OPTION,
							JOptionPane.INFORMATION_MESSAGE,
							null, // don't use a custom Icon
							options, // the titles of buttons
							okButtonText); // default button's title

		return (result == JOptionPane.YES_OPTION);
	}

	public void setLanguageFile(String fileName)
	{
		try
		{
			languageFile = new LanguageFile("language/" + fileName);
		}
		catch(IOException ex)
		{
			// The captions and the stored name stay as they were.
			logger.warn("", ex);
			return;
		}
		
		// The new name is stored only after its file has loaded.
		propertyFile.setProperty("langfile", fileName);

		setCaptions();
	}

	public LanguageFile getLanguageFile()
	{
		return languageFile;
	}

	public PropertyFile getPropertyFile()
	{
		return propertyFile;
	}

	public boolean getSyncValue()
	{
		return sync;
	}

	public void setSyncValue(boolean sync)
	{
		this.sync = sync;
	}

    public double getLevel()
    {
        return level;
    }
   
    private double roundResult(double l, double v)
    {
        // Rounds to a step of 1/v: with v = 100, 3.14159 becomes 314.159, rounds to 314 and
        // returns 3.14; with v = 1 the result is a whole number.
        double val = l * v;
        long iPart = Math.round(val);
        return iPart / v;
    }
	
    public void saveProfile()
	{
		// Writes the tabs to a text file; a dialog closed without a file or without approval does
		// nothing.
		MyFileChooser ch = new MyFileChooser();

		ch.setFileFilter(new SimpleFilter("txt", "(*.txt)"));
		ch.setDialogTitle("Save Calibration Table");
		ch.showSaveDialog(this);

		File f = ch.getSelectedFile();

		if(f == null)
			return;

		if(!ch.isSelectionApproved())
		{
			return;
		}

        // преобразуем имя файла - добавим точку и расширение, если на конце нет
		String fileName = f.getAbsolutePath();

		// index equals 4 exactly when the path ends in .txt in any letter case; for example, b.TXT
		// has length 5 with .txt at 1. Otherwise .txt is appended, so b.txt.bak becomes
		// b.txt.bak.txt.
		int index = fileName.length()
					- fileName.toLowerCase().lastIndexOf(".txt");
		// меняем имя файла, если на конце не было расширения
		if(index != 4)
		{
			fileName = fileName + ".txt";
		}

		f = new File(fileName);

		try
		{
			tabbedPane.saveToFile(f);
		}
		catch(Exception ex)
		{
			// Any save failure is shown in an error dialog together with its message.
			showMessage(languageFile.getProperty("0060", "###")
						+ ": " + ex.getMessage(), "Siensor Monitor", JOptionPane.ERROR_MESSAGE);
		}
	}
    
	/**
	 * Точка входа приложения.
	 * @param args параметры командной строки
	 */
	public static void main(String[] args)
	{
		// Everything runs on the event thread. The look and feel is set first, and a failure is
		// reported while the current one is kept. Then the window is built and shown, and openPort
		// starts the first read.
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				try
				{
					UIManager.setLookAndFeel(new Plastic3DLookAndFeel());
				}
				catch(Exception ex)
				{
					logger.error("", ex);
                    JOptionPane.showMessageDialog(null, "Error: " + ex.toString(), "Siensor Monitor", JOptionPane.ERROR_MESSAGE);
				}

				MainForm mainForm = new MainForm();

				mainForm.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				mainForm.setVisible(true);

				mainForm.openPort();
			}
		});		
	}
}
