/*
 * Builds the main window of a tool that talks to a sensor reporting a level code, and runs every
 * exchange with that sensor as a chain of request and reply steps driven by a SensorListener. A
 * button press or startMonitoring starts a chain by sending one page read or write. Each reply in
 * onResponseReceived then picks the next message from the operation type, the page number and the
 * shared process field, so the same page reply leads to different steps during monitoring,
 * calibration, parameter writing or firmware update. The flags monitoring, startingBootloader and
 * savingToFile, together with process, are the state that replies and timeouts consult. While
 * monitoring is true, a short-lived thread spaces level reads about one second apart.
 */
package ru.evvalix.lls.monitor.form;

import com.jgoodies.looks.plastic.Plastic3DLookAndFeel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.StringTokenizer;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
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

import root.AuthSensorHandler;
import root.PatchedConnectionSettingsDialog;

import ru.evvalix.lls.monitor.form.actions.AddTabAction;
import ru.evvalix.lls.monitor.form.actions.BasicActionList;
import ru.evvalix.lls.monitor.form.actions.LoadVehicleProfileAction;
import ru.evvalix.lls.monitor.form.actions.NextTabAction;
import ru.evvalix.lls.monitor.form.actions.RemoveTabAction;
import ru.evvalix.lls.monitor.form.actions.SaveVehicleProfileAction;
import ru.evvalix.lls.monitor.form.actions.ShowDiagramAction;
import ru.evvalix.lls.monitor.form.actions.SyncOffAction;
import ru.evvalix.lls.monitor.form.actions.SyncOnAction;
import ru.evvalix.lls.monitor.form.dialogs.AboutDialog;
import ru.evvalix.lls.monitor.form.dialogs.AdjustmentDialog;
import ru.evvalix.lls.monitor.form.panels.BasicPanel;
import ru.evvalix.lls.monitor.form.panels.ButtonsPanel;
import ru.evvalix.lls.monitor.form.panels.CalibrationTablePanel;
import ru.evvalix.lls.monitor.form.panels.ContainerPanel;
import ru.evvalix.lls.monitor.form.panels.HotKeysPanel;
import ru.evvalix.lls.monitor.form.panels.IndicatorPanel;
import ru.evvalix.lls.monitor.form.panels.LastChangesPanel;
import ru.evvalix.lls.monitor.form.panels.SensorParametersPanel;
import ru.evvalix.lls.monitor.form.panels.StatusBarPanel;
import ru.evvalix.lls.monitor.form.panels.TrafficlightsPanel;
import ru.evvalix.lls.monitor.form.panels.VehicleTabbedPane;
import ru.evvalix.lls.monitor.handler.SensorHandler;
import ru.evvalix.lls.monitor.handler.SensorListener;
import ru.evvalix.lls.monitor.io.BaudRate;
import ru.evvalix.lls.monitor.io.DataOutputMode;
import ru.evvalix.lls.monitor.io.PageNumber;
import ru.evvalix.lls.monitor.io.messages.BasicMessage;
import ru.evvalix.lls.monitor.io.messages.GetPageDataMessage;
import ru.evvalix.lls.monitor.io.messages.GetSensorDataMessage;
import ru.evvalix.lls.monitor.io.messages.SetPageDataMessage;
import ru.evvalix.lls.monitor.io.messages.StartBootloaderMessage;
import ru.evvalix.lls.monitor.io.messages.pages.BasicDataPageMessage;
import ru.evvalix.lls.monitor.io.messages.pages.Page0DataMessage;
import ru.evvalix.lls.monitor.io.messages.pages.Page1Data;
import ru.evvalix.lls.monitor.io.messages.pages.Page1DataMessage;
import ru.evvalix.lls.monitor.io.messages.pages.Page2Data;
import ru.evvalix.lls.monitor.io.messages.pages.Page2DataMessage;
import ru.evvalix.lls.monitor.io.messages.pages.Page3Data;
import ru.evvalix.lls.monitor.io.messages.pages.Page3DataMessage;
import ru.evvalix.lls.monitor.io.messages.pages.TempProfilePageData;
import ru.evvalix.lls.monitor.io.messages.pages.TempProfilePageDataMessage;
import ru.evvalix.lls.monitor.util.LanguageFile;
import ru.evvalix.lls.monitor.util.LoggerFactory;
import ru.evvalix.lls.monitor.util.MyFileChooser;
import ru.evvalix.lls.monitor.util.PropertyFile;
import ru.evvalix.lls.monitor.util.SimpleFilter;
import ru.evvalix.lls.monitor.util.SystemConfiguration;

public class MainForm extends JFrame 
{
	private static final Logger logger = LoggerFactory.getLogger();
	
	private PropertyFile propertyFile;
	private LanguageFile languageFile;
	private SensorHandler sensor;
	/**
	 * Volatile because the delay thread started for each level reply reads it. Setting it to false
	 * stops that thread from sending the next page-2 read, which is how every other chain takes
	 * over the port from polling.
	 */
	private volatile boolean monitoring;
	/**
	 * Names the multi-step job that the next page-2 or page-3 reply belongs to. It is volatile
	 * because the listener callbacks and the Swing handlers both read and write it.
	 */
	private volatile MonitorProcess process;
	/**
	 * Set when a firmware upload starts. If the page-2 request then times out, the timeout handler
	 * sends StartBootloaderMessage instead of restarting monitoring. It is cleared by that
	 * handler, by startMonitoring and after a successful upload.
	 */
	private boolean startingBootloader = false; 
	/**
	 * Set from outside through setSavingToFile. A request timeout while it is true saves the
	 * vehicle profile and then restarts monitoring.
	 */
	private boolean savingToFile = false;
	private JPanel mainPanel;
	/**
	 * Created once and reused for every calibration. For that reason the window listener is added
	 * only when the dialog has none.
	 */
	private final AdjustmentDialog adjustmentDialog = new AdjustmentDialog(this);
	/**
	 * Holds the sensor parameters read before a firmware update. After the update, its values are
	 * overwritten from the stored properties and written back to the sensor.
	 */
	private Page3Data tmpParameters;
	/**
	 * Page-1 data read at each monitoring start; null until the first page-1 reply. After
	 * parameters are written to page 3, it is written back to page 1 with the program version and
	 * a time stamp in place of its third field.
	 */
	private Page1Data digitalPassport = null;
	/**
	 * Four pages that go to sensor pages 4 to 7 in order, one slot per page. Slot 0 goes first and
	 * the reply for each page sends the next slot.
	 */
	private TempProfilePageData[] temperatureProfile = new TempProfilePageData[4];
	private SystemConfiguration systemConfiguration;
	/**
	 * When true, every level reply is copied into the selected row of the calibration table; see
	 * syncData.
	 */
	private boolean sync = false;
	private RemoveTabAction removeTabAction;
	private SaveVehicleProfileAction saveVehicleProfileAction;
	/**
	 * Last level code from a GET_LLS_DATA reply. It is read by syncData through getLevel.
	 */
	private int level = 0;
	private VehicleTabbedPane tabbedPane;
	private JMenu mFile = new JMenu("File");
	private JMenu mService = new JMenu("Service");
	private JMenuItem aExit, aSettings;
	/**
	 * Path of a temperature-profile text file, chosen from the thermistor type in page 1. It is
	 * non-null only when a profile should be uploaded after a successful firmware update, and it
	 * is reset to null after one attempt.
	 */
	private String tempProfileFileName = null;
	private ButtonsPanel buttonsPanel;
	
    public MainForm()
    {
        super("LLS Monitor");

        // Init variables;
        process = MonitorProcess.MONITORING;
        systemConfiguration = new SystemConfiguration();
        tmpParameters = new Page3Data();
        // Every slot is filled now, so that setData during a profile upload never meets a null
        // entry.
        for(int i = 0; i < temperatureProfile.length; i++)
        	temperatureProfile[i] = new TempProfilePageData();

        // Init property file manager for getting settings from *.properties
        try
        {
            // Without the properties file the program stops with exit code 1, since the language
            // file, port, baud rate and stored parameters are all read from it.
            propertyFile = new PropertyFile("LLSMonitor.properties");
        }
        catch(IOException exc)
        {
        	logger.warn("Error", exc);
        	JOptionPane.showMessageDialog(null, "LLSMonitor.properties couldn't be opened\n" + exc.toString(), "LLS Monitor", JOptionPane.ERROR_MESSAGE);
            System.exit(1);
        }
     
        // Init language file manager
        // Translating available phrases from dictionary
        try
        {
            // The language file name comes from the "langfile" property, with a fixed default. A
            // failure here also ends the program, because every caption is read from this file.
            languageFile = new LanguageFile("language/" + propertyFile.getProperty("langfile", "LLS_RUS.lng"));
        }
        catch(IOException exc)
        {
            logger.warn("Error", exc);
        	JOptionPane.showMessageDialog(null, "language/" + propertyFile.getProperty("langfile", "LLS_RUS.lng") + 
        			" couldn't be opened\n" + exc.toString(), "LLS Monitor", JOptionPane.ERROR_MESSAGE);
            System.exit(1);
        }
               
        // Menu Bar
        setTitle("LLS Monitor " + propertyFile.getProperty("version", "0.0.0.0"));  
        
        JMenuBar menuBar = new JMenuBar();
       
        mFile = new JMenu("File");
        mService = new JMenu("Service");
      
        aExit = new JMenuItem("Exit");
        // Exit ends the JVM at once, without closing the sensor port first.
        aExit.addActionListener(new ActionListener() 
        {
        	public void actionPerformed(ActionEvent evt) 
        	{
        		System.exit(0);
        	}
        });
        
        aSettings = new JMenuItem("Settings");
        aSettings.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent evt) 
            {
            	PatchedConnectionSettingsDialog.Show(MainForm.this, propertyFile, languageFile);
            }
        });
        
        mFile.add(aExit);
        mService.add(aSettings);
        
        menuBar.add(mFile);
        menuBar.add(mService);
        
        setJMenuBar(menuBar);
    
        // Inititalize the main tabbed panel 
        tabbedPane = new VehicleTabbedPane(this, propertyFile, languageFile);
        
        // Initialize the toolbar
      	BasicActionList actionList = new BasicActionList(getLayeredPane());
      	actionList.addAction(new ShowDiagramAction(tabbedPane));
      	actionList.addAction(saveVehicleProfileAction = new SaveVehicleProfileAction(this));
      	actionList.addAction(new LoadVehicleProfileAction(tabbedPane, this));
      	actionList.addAction(new SyncOnAction(tabbedPane));
      	actionList.addAction(new SyncOffAction(tabbedPane));
      	actionList.addAction(new NextTabAction(tabbedPane));
      	actionList.addAction(new AddTabAction(tabbedPane));
      	actionList.addAction(removeTabAction = new RemoveTabAction(tabbedPane));

      	// Final because the anonymous listeners below read the panel's current parameters when
      	// they build page-3 writes.
      	final SensorParametersPanel sensorParametersPanel = new SensorParametersPanel(propertyFile, languageFile);
    	final StatusBarPanel statusBarPanel = new StatusBarPanel(propertyFile, languageFile);
        // Creating the handler sends nothing. The first message goes out only when openPort calls
        // startMonitoring, after main has finished building the frame, so the callbacks below find
        // mainPanel already set.
        sensor = new AuthSensorHandler(this);
        sensor.addSensorListener(new SensorListener() 
        {
            // An initialisation error stops polling and puts each direct child of mainPanel that
            // is a BasicPanel into its init-error state. No retry is started here.
            public void onInitError(EventObject event) 
            {
            	setMonitoring(false);
            	
            	for(Component comp : mainPanel.getComponents())
            	{
            		if(comp instanceof BasicPanel) 
            			((BasicPanel)comp).setInitErrorModeTS();
            	}
            }

            // Timeouts are resolved in a fixed order: a pending profile save first, then a pending
            // bootloader start, then a firmware update in progress. In every other case monitoring
            // starts over from page 0.
            public void onRequestTimedOut(EventObject event) 
            {
                if(savingToFile)
                {
                	// The profile is saved from whatever pages were already read into
                	// systemConfiguration before the timeout.
                	saveProfile();
                   	setMonitoring(false);
                   	startMonitoring();
                }
                else if(startingBootloader)
                {
                	// The flag is cleared before sending, so a second timeout falls through to the
                	// branches below instead of sending StartBootloaderMessage again.
                	startingBootloader = false;
                	setMonitoring(false);
                	sensor.sendMessage(new StartBootloaderMessage());
                }
                else
                {
                    if(process == MonitorProcess.UPDATING_FIRMWARE)
                    {
                      	// Asks the user before flashing. On OK the firmware is sent without
                      	// another bootloader request; on Cancel or when the dialog is closed,
                      	// monitoring restarts.
                      	if(showConfirmOkCancelDialog(languageFile.getProperty("0105", "###")))
                      	{
                      		for(Component comp : mainPanel.getComponents())
                        	{
                        		if(comp instanceof BasicPanel) 
                        			((BasicPanel)comp).setBootloaderModeTS();
                        	}
                      		
                      		statusBarPanel.setStartBootloaderMode(sensor.getFirmwareFramesCount());
                	    	sensor.updateFirmware();
                      	}
                      	else
                      		startMonitoring();
                    }
                    else
                    	startMonitoring();
                }
            }

			// Every reply first switches the top-level panels to their connected state with that
			// reply, and only then is dispatched by operation type.
			public void onResponseReceived(EventObject event, BasicMessage response)
            {
            	for(Component comp : mainPanel.getComponents())
            	{
            		if(comp instanceof BasicPanel) 
            			((BasicPanel)comp).setConnectedModeTS(response);
            	}
            	
                switch(response.getOperationType())
                {
                    case GET_LLS_DATA:
                                    	
                    	level = ((GetSensorDataMessage)response).getLevelCode();
                    	
                    	// Copies the new level into the calibration table, but only when sync is
                    	// on.
                    	syncData();
                    	
                        // Spaces level reads apart: it sleeps in ten 100 ms steps, which is about
                        // one second, and leaves early once monitoring turns false. For example,
                        // if a button clears monitoring 300 ms in, the loop ends after the third
                        // step.
                        new Thread()
                        {
                            public void run()
                            {
                            	try
                            	{                                    
                                    int time = 0;
                                    while(time < 10)
                                    {
                                        Thread.sleep(100);
                                        time += 1;
                                       
                                        if(!monitoring)
                                            break;
                                    }
                                }
                                catch(InterruptedException exc)
                                {
                                	logger.warn("", exc);
                                }
                                finally
                                {
                                   // The finally block runs even after an interrupt. The next
                                   // read, page 2, is sent only if monitoring is still true, so a
                                   // chain that cleared the flag is not interleaved with polling.
                                   if(monitoring)
                                	   sensor.sendMessage(new GetPageDataMessage(PageNumber.PAGE_2));
                                } 
                            }
                        }.start();
                        
                        break;
                    case GET_PAGE_DATA:
                        BasicDataPageMessage pageDataMessage = (BasicDataPageMessage)response;
                        switch(pageDataMessage.getPageNumber())
                        {
                            // First step of the start-up chain from startMonitoring: page 0
                            // carries the firmware version string.
                            case PAGE_0:
                            	setMonitoring(false);
                            	String firmVersion = ((Page0DataMessage)response).getPageData().getFirmwareVersion();
                            	// Only firmware versions beginning with "DIGIT" are accepted. Any
                            	// other prefix shows a message, closes the port and marks the
                            	// panels with an init error, and the chain ends there.
                            	if(!(firmVersion.startsWith("DIGIT")))
                            	{
                            		showMessage("Неправильный тип датчика. Убедитесь, что подключен цифровой датчик.");
                            		setMonitoring(false);
                            		sensor.closePort();
                                	
                                	for(Component comp : mainPanel.getComponents())
                                	{
                                		if(comp instanceof BasicPanel) 
                                			((BasicPanel)comp).setInitErrorModeTS();
                                	}	
                                	break;
                            	}
                            	
                                // Next start-up step: read page 1.
                                sensor.sendMessage(new GetPageDataMessage(PageNumber.PAGE_1));
                                break;
                                
                            case PAGE_1:
                            	setMonitoring(false);
                                digitalPassport = ((Page1DataMessage)response).getPageData();
 
                                // Thermistor type 0 and type 2 each select a profile file. Any
                                // other type clears tempProfileFileName, so no profile upload
                                // follows a firmware update.
                                switch(digitalPassport.getTermistorType())
                                {
                                	case 0:
                                		tempProfileFileName = "tempprofiles/90030-03.txt";
                                		break;
                                	case 2:
                                		tempProfileFileName = "tempprofiles/90030-04.txt";
                                		break;
                                	default:
                                		tempProfileFileName = null;
                                }
                                
                                // Next start-up step: read page 3.
                                sensor.sendMessage(new GetPageDataMessage(PageNumber.PAGE_3));
                                break;
                            
                            case PAGE_3:
                            	setMonitoring(false);
                                // Fifteen fields of page 3 are copied into a new Page3Data, which
                                // is then written to page 2. The success reply for that page-2
                                // write turns monitoring on.
                                Page3Data page3Data = new Page3Data();
                                page3Data.setNetworkAddress(((Page3DataMessage)response).getPageData().getNetworkAddress());
                                page3Data.setBaudRate(((Page3DataMessage)response).getPageData().getBaudRate());
                                page3Data.setDataOutputMode(((Page3DataMessage)response).getPageData().getDataOutputMode());
                                page3Data.setDataOutputInterval(((Page3DataMessage)response).getPageData().getDataOutputInterval());
                                page3Data.setFilterLength(((Page3DataMessage)response).getPageData().getFilterLength());
                                page3Data.setMinLevel(((Page3DataMessage)response).getPageData().getMinLevel());
                                page3Data.setMaxLevel(((Page3DataMessage)response).getPageData().getMaxLevel());
                                page3Data.setCnt1(((Page3DataMessage)response).getPageData().getCnt1());
                                page3Data.setCnt2(((Page3DataMessage)response).getPageData().getCnt2());
                                page3Data.setU_t1(((Page3DataMessage)response).getPageData().getU_t1());
                                page3Data.setU_t2(((Page3DataMessage)response).getPageData().getU_t2());
                                page3Data.setK_t(((Page3DataMessage)response).getPageData().getK_t());
                                page3Data.setU_t(((Page3DataMessage)response).getPageData().getU_t());
                                page3Data.setDivKoef(((Page3DataMessage)response).getPageData().getDivKoef());
                                page3Data.setSpikeAmount(((Page3DataMessage)response).getPageData().getSpikeAmount());
                                
                                sensor.sendMessage(new SetPageDataMessage(PageNumber.PAGE_2, page3Data));
                                break;
                            // Page-2 replies come from the polling loop and from the calibration,
                            // set-empty, set-full and firmware-update chains. In every case eight
                            // of its parameters are first mirrored into the properties file, where
                            // they are read back after a firmware update.
                            case PAGE_2:
                                propertyFile.setProperty("DataOutputMode", ((Page2DataMessage)response).getPageData().getPage3Data().getDataOutputMode().getCode());
                                propertyFile.setProperty("DataOutputInterval", ((Page2DataMessage)response).getPageData().getPage3Data().getDataOutputInterval());
                                propertyFile.setProperty("NetworkAddress", ((Page2DataMessage)response).getPageData().getPage3Data().getNetworkAddress());
                                propertyFile.setProperty("MaxLevel", ((Page2DataMessage)response).getPageData().getPage3Data().getMaxLevel());
                                propertyFile.setProperty("MinLevel", ((Page2DataMessage)response).getPageData().getPage3Data().getMinLevel());
                                propertyFile.setProperty("DivKoef", ((Page2DataMessage)response).getPageData().getPage3Data().getDivKoef());
                                propertyFile.setProperty("CNT1", (int) ((Page2DataMessage)response).getPageData().getPage3Data().getCnt1());
                                propertyFile.setProperty("CNT2", (int) ((Page2DataMessage)response).getPageData().getPage3Data().getCnt2());
                                switch(process)
                                {
                                    case MONITORING:
                                        sensor.sendMessage(new GetSensorDataMessage());
                                        break;
                                    case START_CALIBRATION:
                                    	// The dialog is prepared and shown through invokeLater, so
                                    	// this work runs on the Swing event thread. The code after
                                    	// this call goes on at once without waiting for it.
                                    	EventQueue.invokeLater(new Runnable()
                                        {
                                            public void run() 
                                            {
                                            	adjustmentDialog.pack();
                                            	adjustmentDialog.setLocationRelativeTo(null);
                                            	// The closing handler is added at the first
                                            	// calibration only, as the dialog is reused.
                                            	if(adjustmentDialog.getWindowListeners().length == 0)
                                            		adjustmentDialog.addWindowListener(new WindowAdapter()
                                    				{
                                    					public void windowClosing(WindowEvent e)
                                    					{
                                    						// With DO_NOTHING_ON_CLOSE set below, the close
                                    						// button disposes the dialog only when
                                    						// finishAdjustment returns true.
                                    						if(adjustmentDialog.finishAdjustment())
                                    							adjustmentDialog.dispose();
                                    					}
                                    				});
                                            	
                                            	// Reset first and then load the counts from this
                                            	// page-2 reply, so a reused dialog shows the current
                                            	// sensor values and not those from the previous
                                            	// calibration.
                                            	adjustmentDialog.resetAdjustment();
                                            	adjustmentDialog.setCnt1(((Page2DataMessage)response).getPageData().getPage3Data().getCnt1());
                                            	adjustmentDialog.setCnt2(((Page2DataMessage)response).getPageData().getPage3Data().getCnt2());
                                            	
                                            	adjustmentDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
                                            	adjustmentDialog.setCaptions(languageFile);
                                            	adjustmentDialog.setVisible(true);
                                            }
                                        });
                                    	
                                    	// Polling resumes straight away, while the calibration
                                    	// dialog is still being shown.
                                    	process = MonitorProcess.MONITORING;
                                        setMonitoring(true);
                                        sensor.sendMessage(new GetSensorDataMessage());
                                    	break;
                                    case SET_EMPTY:
                                        // Set-empty takes the current page-3 values from page 2,
                                        // replaces CNT1 and U_t1 with the live input count and
                                        // U_t, and takes the filter length and spike amount from
                                        // the panel. The result is then written to page 3.
                                        page3Data = ((Page2DataMessage)response).getPageData().getPage3Data();
                                        Page2Data page2Data = ((Page2DataMessage)response).getPageData();
                                        page3Data.setCnt1(page2Data.getCnt_input());
                                        page3Data.setU_t1(page2Data.getU_t());
                                        page3Data.setFilterLength(sensorParametersPanel.getParameters().getFilterLength());
                                        page3Data.setSpikeAmount(sensorParametersPanel.getParameters().getSpikeAmount());
                                        
                                        adjustmentDialog.setCnt1(page2Data.getCnt_input());
                                        setSensorParameters(page3Data);
                                        break;
                                    case SET_FULL:
                                        // Mirror of SET_EMPTY for the full point: the live count
                                        // and U_t go into CNT2 and U_t2.
                                        page3Data = ((Page2DataMessage)response).getPageData().getPage3Data();
                                        page2Data = ((Page2DataMessage)response).getPageData();
                                        page3Data.setCnt2(page2Data.getCnt_input());
                                        page3Data.setU_t2(page2Data.getU_t());
                                        page3Data.setFilterLength(sensorParametersPanel.getParameters().getFilterLength());
                                        page3Data.setSpikeAmount(sensorParametersPanel.getParameters().getSpikeAmount());
                                        
                                        adjustmentDialog.setCnt2(page2Data.getCnt_input());
                                        setSensorParameters(page3Data);
                                        break;
                                    case UPDATING_FIRMWARE:
                                    	// Keeps the current parameters for the firmware update and
                                    	// writes them back to page 3. The page-3 write reply for
                                    	// UPDATING_FIRMWARE then starts flashing.
                                    	tmpParameters = ((Page2DataMessage)response).getPageData().getPage3Data();
                                        tmpParameters.setFilterLength(sensorParametersPanel.getParameters().getFilterLength());
                                        
                                        // The baud rate is stored before flashing, so the port can
                                        // be reopened at the sensor's rate once the update is
                                        // done.
                                        propertyFile.setProperty("baudRate", tmpParameters.getBaudRate().getValue());
                                        setSensorParameters(tmpParameters);
                                        break;
                                }
                                break;
                                
                            // Pages 4 to 7 are read one after another into temperature-table slots
                            // 0 to 3 of systemConfiguration. Each reply requests the next page.
                            case PAGE_4:
                            	setMonitoring(false);
                            	systemConfiguration.setTemperatureTablePage(0, ((TempProfilePageDataMessage)response).getPageData().getData());
                            	sensor.sendMessage(new GetPageDataMessage(PageNumber.PAGE_5));
                            	break;
                            	
                            case PAGE_5:
                            	setMonitoring(false);
                            	systemConfiguration.setTemperatureTablePage(1, ((TempProfilePageDataMessage)response).getPageData().getData());
                            	sensor.sendMessage(new GetPageDataMessage(PageNumber.PAGE_6));
                            	break;
                            	
                            case PAGE_6:
                            	setMonitoring(false);
                            	systemConfiguration.setTemperatureTablePage(2, ((TempProfilePageDataMessage)response).getPageData().getData());
                            	sensor.sendMessage(new GetPageDataMessage(PageNumber.PAGE_7));
                            	break;
                            	
                            case PAGE_7:
                            	systemConfiguration.setTemperatureTablePage(3, ((TempProfilePageDataMessage)response).getPageData().getData());
                            	// The last table page has arrived, so the profile is saved and
                            	// monitoring starts again from page 0.
                            	saveProfile();
                            	setMonitoring(false);
                            	startMonitoring();
                            	break;
                        }
                        break;

                    case SET_PAGE_DATA:
                    	// Any error code above zero shows an error and logs it. No next message is
                    	// sent, so the current chain stops there.
                    	if(((SetPageDataMessage)response).getErrorCode() > 0)
                    	{
                            showMessage(languageFile.getProperty("0063", "###"), "LLS Monitor", JOptionPane.ERROR_MESSAGE);
                            logger.warn("Parameters Saving Error: " + ((SetPageDataMessage)response).getErrorCode());
                    	}
                    	else
                    	{
                            switch(((SetPageDataMessage)response).getPageNumber())
                            {
                                case PAGE_1:
                                	// A page-1 write is the last step after parameters are
                                	// written, so monitoring starts over from page 0.
                                	startMonitoring();
                                	break;
                                
                                case PAGE_2:
                                	// A page-2 write is the last step of the start-up chain, so
                                	// the polling loop starts here.
                                	process = MonitorProcess.MONITORING;
                                    setMonitoring(true);
                                    sensor.sendMessage(new GetSensorDataMessage());
                                	break;
                                	
                                case PAGE_3:
                                	switch(process)
                                	{
                                    	case SET_EMPTY:
                                    		// Marks the point as set in the calibration dialog.
                                    		// After the switch, the port is still reopened and
                                    		// page 1 is stamped.
                                    		adjustmentDialog.setEmptySet();
                                    		break;
                                    	case SET_FULL:
                                    		adjustmentDialog.setFullSet();
                                    		break;
                                    	case UPDATING_FIRMWARE:
                                    		// For a firmware update, the port is reopened at a
                                    		// fixed 19200 baud instead of the stored rate. If that
                                    		// fails, only a message is shown.
                                    		sensor.closePort();
                                    		if(!sensor.openPort(propertyFile.getProperty("port", "COM1"), BaudRate.BR19200)) 
                        					{
                        						showMessage("Error");
                        						return;
                        					}
                                    		
                                    		try
                                    		{
                                    			// Waits 2.5 s before flashing. The catch block
                                    			// repeats the same steps, so an interrupt only
                                    			// shortens the wait.
                                    			Thread.sleep(2500);
                                    			
                                    			for(Component comp : mainPanel.getComponents())
                                            	{
                                            		if(comp instanceof BasicPanel) 
                                            			((BasicPanel)comp).setBootloaderModeTS();
                                            	}
                                    			
                                    			statusBarPanel.setStartBootloaderMode(sensor.getFirmwareFramesCount());
                                        		sensor.updateFirmware();
                                    		}
                                    		catch(InterruptedException exc)
                                    		{
                                    			logger.warn("", exc);

                                    			for(Component comp : mainPanel.getComponents())
                                            	{
                                            		if(comp instanceof BasicPanel) 
                                            			((BasicPanel)comp).setBootloaderModeTS();
                                            	}
                                    			
                                    			statusBarPanel.setStartBootloaderMode(sensor.getFirmwareFramesCount());
                                        		sensor.updateFirmware();
                                    		}

                                    		// The return skips the reopen and page-1 stamp below;
                                    		// onFirmwareUploaded takes over after flashing.
                                    		return;
                                    	default:
                                    		break;
                                	}
                                	
                                	try
                                	{
                                		// Stores the panel's baud rate, or 19200 when reading it
                                		// throws a NullPointerException. That value is then used
                                		// when the port is reopened.
                                		propertyFile.setProperty("baudRate", sensorParametersPanel.getParameters().getBaudRate().getValue());
                                	}
                                	catch(NullPointerException exc)
                                	{
                                		propertyFile.setProperty("baudRate", 19200);
                                	}
                                	sensor.closePort();

                                	setMonitoring(false);
                                	startingBootloader = false;
                                	process = MonitorProcess.MONITORING;
                                	// Panels show the connecting state while the port is closed
                                	// and reopened at the stored baud rate.
                                	for(Component comp : mainPanel.getComponents())
                                	{
                                		if(comp instanceof BasicPanel) 
                                			((BasicPanel)comp).setConnectingModeTS();
                                	}
                                	
                                	sensor.closePort();
                                	if(sensor.openPort(propertyFile.getProperty("port", "COM1"), BaudRate.lookupByValue(propertyFile.getProperty("baudRate", 19200)))) 
                                	{
                                		// Allocate some time for LLS sensor to initialize
                                		try
                                		{
                                			// Gives the sensor 3 s after the port opens before any
                                			// message is sent. If the port fails to open, nothing
                                			// further happens.
                                			Thread.sleep(3000);
                                		}
                                		catch(InterruptedException exc)
                                		{
                                			logger.warn("", exc);
                                		}
                                		
                                	    // The time stamp uses day.month.year hour:minute and is
                                	    // put into the page-1 write together with the program
                                	    // version.
                                	    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                                		String md = sdf.format(new Date());
                                		
                                		if(digitalPassport != null)
                                			sensor.sendMessage(new SetPageDataMessage(PageNumber.PAGE_1, 
                                					new Page1Data(digitalPassport.getTermistorType(), 
                                					digitalPassport.getSensorName(), "LLS Monitor " + propertyFile.getProperty("version", "0.0.0.0") + " " + md)));
                                		else
                                			startMonitoring();
                                	}
                                	break;
                                
                                case PAGE_4:
                                	// Profile upload chain: each successful table-page write sends
                                	// the next slot, so page 4 leads to slot 1 on page 5, and so
                                	// on up to page 7.
                                	sensor.sendMessage(new SetPageDataMessage(PageNumber.PAGE_5, temperatureProfile[1]));
                                	break;
                                	
                                case PAGE_5:
                                	sensor.sendMessage(new SetPageDataMessage(PageNumber.PAGE_6, temperatureProfile[2]));
                                	break;
                                	
                                case PAGE_6:
                                	sensor.sendMessage(new SetPageDataMessage(PageNumber.PAGE_7, temperatureProfile[3]));
                                	break;
                                	
                                case PAGE_7:
                                    // After the last profile page, the eight parameters saved in
                                    // the properties file replace those in tmpParameters, falling
                                    // back to tmpParameters' own values when a key is missing. The
                                    // result is then written to page 3.
                                    tmpParameters.setDataOutputMode(DataOutputMode.lookup(propertyFile.getProperty("DataOutputMode", tmpParameters.getDataOutputMode().getCode())));
                                    tmpParameters.setDataOutputInterval(propertyFile.getProperty("DataOutputInterval", tmpParameters.getDataOutputInterval()));
                                    tmpParameters.setNetworkAddress(propertyFile.getProperty("NetworkAddress", tmpParameters.getNetworkAddress()));
                                    tmpParameters.setMaxLevel(propertyFile.getProperty("MaxLevel",tmpParameters.getMaxLevel()));
                                    tmpParameters.setMinLevel(propertyFile.getProperty("MinLevel",tmpParameters.getMinLevel()));
                                    tmpParameters.setDivKoef(propertyFile.getProperty("DivKoef",tmpParameters.getDivKoef()));
                                    tmpParameters.setCnt1(propertyFile.getProperty("CNT1",(int) tmpParameters.getCnt1()));
                                    tmpParameters.setCnt2(propertyFile.getProperty("CNT2",(int) tmpParameters.getCnt2()));
                                    setSensorParameters(tmpParameters);
                                	break;
                                
                                default:
                                	logger.warn("Unexpected pageDataNumber: " + ((SetPageDataMessage)response).getPageNumber());
                            	}
                    	}
                    	break;
                   
                    case START_BOOTLOADER:
                    	// An error code above zero is shown and logged, but flashing still starts
                    	// below.
                    	if(((StartBootloaderMessage)response).getErrorCode() > 0)
                    	{
                            showMessage(languageFile.getProperty("0062", "###"), "LLS Monitor", JOptionPane.ERROR_MESSAGE);
                            logger.warn("Sensor Error: " + ((StartBootloaderMessage)response).getErrorCode());
                    	}
                    	
            			// Waits 500 ms. The finally block starts flashing even if the sleep is
            			// interrupted.
            			try
            			{
            				Thread.sleep(500);
            			}
            			catch(InterruptedException exc)
            			{
            				logger.warn("", exc);
            			}
            			finally
            			{
            				for(Component comp : mainPanel.getComponents())
                        	{
                        		if(comp instanceof BasicPanel) 
                        			((BasicPanel)comp).setBootloaderModeTS();
                        	}
            				
            				statusBarPanel.setStartBootloaderMode(sensor.getFirmwareFramesCount());
                    		sensor.updateFirmware();
            			}
        
                    	break;
                }
            }

            // A firmware error above zero shows a message and restarts monitoring, and neither the
            // temperature profile nor the parameters are restored.
            public void onFirmwareUploaded(EventObject event, int firmwareError)
            {
            	if(firmwareError > 0)
				{
					showMessage(languageFile.getProperty("0106", "###"), "LLS Monitor", JOptionPane.ERROR_MESSAGE);
					startMonitoring();
					return;
				}
            	
            	// Sets the progress bar to the total frame count, so it shows full.
            	statusBarPanel.setPbValue(sensor.getFirmwareFramesCount());
            	
            	showMessage(languageFile.getProperty("0065", "###"));
            	process = MonitorProcess.MONITORING;
            	startingBootloader = false;

				// Waits 4 s so the sensor can restart before the profile or the parameters are
				// written.
				try
				{
					// Некоторые задержки, чтобы дать время датчику перезагрузиться
					Thread.sleep(4000);
				}
				catch(InterruptedException exc)
				{
					logger.warn("", exc);
				}
				
				// Если таблица темп. профиля подлежить загрузке в датчик, делаем это)
				if(tempProfileFileName != null)
				{
					File file = new File(tempProfileFileName);
					
					if(file.exists() && file.isFile())
					{
						// Each token is one byte value; every 64 tokens fill one profile page, and
						// four pages (256 values) complete the profile. Fewer values end in "Wrong
						// file format".
						try (RandomAccessFile fileStream = new RandomAccessFile(file, "r"))
						{
							
							String str;
							
							StringTokenizer tokenizer;
							int pageNumber = 0;
							int i = 0;
							String page = "";
							boolean success = false;
							
							while((str = fileStream.readLine()) != null)
							{
								tokenizer = new StringTokenizer(str, " ");
								
								while(tokenizer.hasMoreTokens())
								{
									str = tokenizer.nextToken();
									
									try
									{
										// Tokens must fit a signed byte, from -128 to 127. Masking
										// maps negatives onto 128 to 255: "-1" becomes char 255,
										// "5" stays 5, and "200" throws NumberFormatException.
										page += (char)(Byte.parseByte(str.trim()) & 0xff);
										
										i += 1;
										if(i == 64)
										{
											// Сохраним 64-байтную строку в соответствующей странице temperatureProfile
											temperatureProfile[pageNumber].setData(page);
											page = "";
											i = 0;
											
											pageNumber += 1;
											
											if(pageNumber == temperatureProfile.length)
											{
												success = true;
												// The break leaves only the token loop for the
												// current line; the outer loop still reads any
												// remaining lines.
												break;
											}
										}
									}
									catch(NumberFormatException exc)
									{
										// Rethrown as a plain Exception so that the catch below
										// reports it together with the file-format errors.
										throw new Exception("Wrong input string: " + str);
									}
								}
							}
							
							if(success)
							{
								String infoBuffer = "Updating temperature profile:\n";
								for(int j = 0; j < temperatureProfile.length; j++)
									infoBuffer += temperatureProfile[j] + "\n";
								
								logger.info(infoBuffer);
								
								tempProfileFileName = null;
								// Starts the page-4 to page-7 write chain. The return skips the
								// parameter restore below, because the page-7 reply does it.
								sensor.sendMessage(new SetPageDataMessage(PageNumber.PAGE_4, temperatureProfile[0]));
								return;
							}
							else
							{
								throw new Exception("Wrong file format");
							}	
						}
						catch(Exception exc)
						{
							// A read or format error is logged and shown. The code then falls
							// through to the parameter restore, so the sensor still gets its
							// parameters back without a profile.
							logger.warn("", exc);
							showMessage(languageFile.getProperty("0109", "###") + "\n" + exc, "LLS Monitor", JOptionPane.ERROR_MESSAGE);
						}
					}
					else
						showMessage(languageFile.getProperty("0109", "###") + "\n" + tempProfileFileName + " " + 
								languageFile.getProperty("0108", "###"), "LLS Monitor", JOptionPane.ERROR_MESSAGE);
				}

				// Cleared so a later firmware update does not upload the profile again unless page
				// 1 selects it anew.
				tempProfileFileName = null;
            	// Same restore as in the page-7 write reply: stored properties override the saved
            	// parameters, which are then written to page 3.
            	tmpParameters.setDataOutputMode(DataOutputMode.lookup(propertyFile.getProperty("DataOutputMode", tmpParameters.getDataOutputMode().getCode())));
                tmpParameters.setDataOutputInterval(propertyFile.getProperty("DataOutputInterval", tmpParameters.getDataOutputInterval()));
                tmpParameters.setNetworkAddress(propertyFile.getProperty("NetworkAddress", tmpParameters.getNetworkAddress()));
                tmpParameters.setMaxLevel(propertyFile.getProperty("MaxLevel",tmpParameters.getMaxLevel()));
                tmpParameters.setMinLevel(propertyFile.getProperty("MinLevel",tmpParameters.getMinLevel()));
                tmpParameters.setDivKoef(propertyFile.getProperty("DivKoef",tmpParameters.getDivKoef()));
                tmpParameters.setCnt1(propertyFile.getProperty("CNT1",(int) tmpParameters.getCnt1()));
                tmpParameters.setCnt2(propertyFile.getProperty("CNT2",(int) tmpParameters.getCnt2()));
                setSensorParameters(tmpParameters);
            }
            
            public void onFirmwareFrameSent(EventObject event, int pbValue) 
            {
            	// Progress updates are passed straight through to the status bar.
            	statusBarPanel.setPbValue(pbValue);
			}
        });

        // Composing the main panel for monitoring
        mainPanel = new JPanel(new BorderLayout());
        
        // First part: settings panel and panel with last changed LLS data
        ContainerPanel panel = new ContainerPanel(propertyFile, languageFile);
        panel.setLayout(new BorderLayout());
        
        panel.add(sensorParametersPanel, BorderLayout.CENTER);
        panel.add(new LastChangesPanel(propertyFile, languageFile), BorderLayout.SOUTH);
        
        mainPanel.add(panel, BorderLayout.WEST);
        
        // Second part: panel with level indicator, table with calibration data, 
        ContainerPanel panel2 = new ContainerPanel(propertyFile, languageFile);
        panel2.setLayout(new BorderLayout());
        
        panel2.add(new IndicatorPanel(propertyFile, languageFile), BorderLayout.WEST);
        ContainerPanel panel2Sub = new ContainerPanel(propertyFile, languageFile); 
        panel2Sub.setLayout(new BorderLayout());
        panel2Sub.add(tabbedPane, BorderLayout.CENTER);
        panel2.add(panel2Sub, BorderLayout.CENTER);
        
        panel2.add(new HotKeysPanel(propertyFile, languageFile), BorderLayout.SOUTH);
        
        mainPanel.add(panel2, BorderLayout.CENTER);
        
        // Third part: panel with LLS status, buttons' panel 
        ContainerPanel panel3 = new ContainerPanel(propertyFile, languageFile);
        panel3.setLayout(new BoxLayout(panel3, BoxLayout.Y_AXIS));
        panel3.setBorder(new EmptyBorder(0, 0, 0, 0));
        panel3.add(new JSeparator(SwingConstants.HORIZONTAL));
        panel3.add(new TrafficlightsPanel(propertyFile, languageFile));
        panel3.add(new JSeparator(SwingConstants.HORIZONTAL));
        
        buttonsPanel = new ButtonsPanel(propertyFile, languageFile);
        panel3.add(buttonsPanel);
        
        panel3.add(statusBarPanel);
        
        mainPanel.add(panel3, BorderLayout.SOUTH);
        
        // Writes the panel's parameters to page 3. In the MONITORING process, the reply goes to
        // the default branch, which reopens the port and stamps page 1.
        buttonsPanel.addListenerToSetParameters(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
            	setSensorParameters(sensorParametersPanel.getParameters());
            }
        });
        
        buttonsPanel.addListenerToLoadParameters(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
            	// Reloading parameters restarts the page-0 chain, which reads pages 0, 1 and 3
            	// again.
            	startMonitoring();
            }
        });
        
        buttonsPanel.addListenerToAdjustment(new ActionListener() 
        {
            public void actionPerformed(ActionEvent event) 
            {
            	// The process is set before the page-2 read, so that reply opens the calibration
            	// dialog instead of continuing to poll.
            	process = MonitorProcess.START_CALIBRATION;
            	setMonitoring(false);
            	sensor.sendMessage(new GetPageDataMessage(PageNumber.PAGE_2));
            }
        });
        
        buttonsPanel.addListenerToUploadFirmware(new ActionListener() 
        {
            public void actionPerformed(ActionEvent event) 
            {
            	// Nothing happens unless the user confirms with the first option of the dialog.
            	if(showConfirmOkCancelDialog(languageFile.getProperty("0112", "###")))
            	{
            		JFileChooser fileDialog = new JFileChooser();
            		fileDialog.setFileFilter(new SimpleFilter("enc", "LLS Firmware (*.enc)"));
            		fileDialog.setCurrentDirectory(new File(propertyFile.getProperty("firmware", "")));
            		fileDialog.setDialogTitle("Choose firmware file");
            		// showOpenDialog returns 0 on approve and 1 on cancel, so cancelling leaves
            		// the handler.
            		if(fileDialog.showOpenDialog(MainForm.this) > 0)
            			return;
            		
            		File selectedFile = fileDialog.getSelectedFile();
            		if(selectedFile == null)
            			return;
            		
            		String fileData;
            		try (RandomAccessFile file = new RandomAccessFile(selectedFile, "r"))
            		{
                		// Only the first line of the file is read and passed to loadFirmware. An
                		// empty file shows a message and stops the upload.
                		if(file.length() > 0)
                			fileData = file.readLine();
                		else
                		{
                			showMessage(languageFile.getProperty("0066", "###"));
                			return;
                		}
            		}
            		catch(FileNotFoundException exc)
            		{
            			showMessage(languageFile.getProperty("0060", "###") + ": " + exc.getMessage());
            			return;
            		}
            		catch(IOException exc)
            		{
            			showMessage(languageFile.getProperty("0060", "###") + ": " + exc.getMessage());
            			return;
            		}
            		
            		// When the handler accepts the firmware, the current parameters are read
            		// through page 2 first. That page-2 reply, or a timeout with
            		// startingBootloader set, leads to flashing.
            		if(sensor.loadFirmware(fileData))
            		{
            			propertyFile.setProperty("firmware", selectedFile.getAbsolutePath());
            			setMonitoring(false);
            			process = MonitorProcess.UPDATING_FIRMWARE;
            			startingBootloader = true;
            			sensor.sendMessage(new GetPageDataMessage(PageNumber.PAGE_2));
            		}
            		else
            			showMessage(languageFile.getProperty("0067", "###"));
            	}
            }
        });
        
        buttonsPanel.addListenerToAbout(new ActionListener()
    	{
        	public void actionPerformed(ActionEvent evt)
        	{
        		AboutDialog.Show(MainForm.this);
        	}
    	});
        
        // Captions are set before the panel is added and packed, so pack sizes the window for the
        // translated texts.
        setCaptions();
        
        this.add(mainPanel);
        pack();
        setLocationRelativeTo(null);
        setResizable(false);
        
        this.repaint();
    }

    /**
     * Reads every caption from the current language file, for the menus, the tabs and each direct
     * BasicPanel child of mainPanel. It needs mainPanel to be built, and setLanguageFile calls it
     * again after a language change.
     */
    public void setCaptions()
    {
    	mFile.setText(languageFile.getProperty("0001", "###"));  
      	mService.setText(languageFile.getProperty("0002", "###"));  
        aExit.setText(languageFile.getProperty("0004", "###"));
        aSettings.setText(languageFile.getProperty("0005", "###"));
        
        tabbedPane.setCaptions(languageFile);
        
        for(Component comp : mainPanel.getComponents())
        {
        	if(comp instanceof BasicPanel) 
        		((BasicPanel)comp).setCaptions(languageFile);
        }
    }
    
    /**
     * This only changes the flag. The polling thread notices it at its next 100 ms check or in its
     * finally block.
     */
    public void setMonitoring(boolean monitoring)
    {
        this.monitoring = monitoring;
    }

    /**
     * Stops polling first, so no page-2 read is sent in the middle of the write. The page-3 reply
     * is then handled according to the current process.
     */
    public void setSensorParameters(Page3Data parameters)
    {
        setMonitoring(false);
        sensor.sendMessage(new SetPageDataMessage(PageNumber.PAGE_3, parameters));
    }
    
    public void setSavingToFile(boolean savingToFile) 
    {
		this.savingToFile = savingToFile;
	}

    /**
     * Clears both pending flags and resets the process so that no timeout or reply continues an
     * older chain. It then starts the read chain at page 0, which ends with polling turned on.
     */
    public void startMonitoring()
    {
    	savingToFile = false;
    	startingBootloader = false;
        process = MonitorProcess.MONITORING;
        
    	for(Component comp : mainPanel.getComponents())
    	{
    		if(comp instanceof BasicPanel) 
    			((BasicPanel)comp).setConnectingModeTS();
    	}
    	
        setMonitoring(false);
        sensor.sendMessage(new GetPageDataMessage(PageNumber.PAGE_0));
    }

	public SensorHandler getSensor() {
		return sensor;
	}
	
	/**
	 * Does nothing unless sync is on and the selected tab is a calibration table. In that case the
	 * last level code is written into its selected row.
	 */
	private void syncData()
	{
		if(!sync) return;
		
		Component component = tabbedPane.getSelectedComponent();
		if(component instanceof CalibrationTablePanel)
		{
			((CalibrationTablePanel)component).setValueOnSelectedRow(getLevel());
		}
	}

	public MonitorProcess getProcess() {
		return process;
	}

	public void setProcess(MonitorProcess process) {
		this.process = process;
	}
	
	  /**
	   * The port is closed before it is reopened with the stored port name and baud rate,
	   * defaulting to COM1 and 19200. If opening fails, nothing more is done and no message is
	   * shown.
	   */
	  public void openPort()
	    {
	        sensor.closePort();
	        setMonitoring(false);
	        if(sensor.openPort(propertyFile.getProperty("port", "COM1"), BaudRate.lookupByValue(propertyFile.getProperty("baudRate", 19200)))) 
	        {
	        	startMonitoring();
	        }
	    }
	  
	  /**
	   * The dialog is shown from a new thread, so this call returns at once and the caller, for
	   * example a sensor reply handler, goes on without waiting for the user.
	   */
	  public void showMessage(final String message, final String title, final int messageType)
	    {
	    	(new Thread()
			{
	    		public void run()
	    		{
	    			JOptionPane.showMessageDialog(null, message, title, messageType);
	    		}
			}).start();
	    }
	    
	    /**
	     * Same as the three-argument form, with a fixed title and the information icon.
	     */
	    public void showMessage(final String message)
	    {
	    	(new Thread()
			{
	    		public void run()
	    		{
	    			JOptionPane.showMessageDialog(null, message, "Siensor Monitor", JOptionPane.INFORMATION_MESSAGE);
	    		}
			}).start();
	    }
	    
	    /**
	     * Returns true only when the first option, OK, is chosen. Cancel returns 1 and closing the
	     * dialog returns -1, both giving false.
	     */
	    private boolean showConfirmOkCancelDialog(String message)
	    {
	    	String option0 = languageFile.getProperty("ok", "OK");
	    	String option1 = languageFile.getProperty("cancel", "Cancel");
	    	
	    	return JOptionPane.showOptionDialog(null, message, "Siensor Monitor", JOptionPane.YES_NO_OPTION, 
	    			JOptionPane.INFORMATION_MESSAGE, null, new Object[] {option0, option1}, option0) == 0;
	    }
	    
	    private String getTemperatureTable(String input, int pageNumber) throws Exception
		{
	    	String str;
	    	String page = "";
	    	
	    	StringTokenizer tokenizer = new StringTokenizer(input, " ");
	    	while(tokenizer.hasMoreTokens())
			{
				str = tokenizer.nextToken();
				
				try
				{
					page += (char)(Byte.parseByte(str) & 0xff);
				}
				catch(NumberFormatException exc)
				{
					throw new Exception("Wrong input string: " + str);
				}
			}
	    	
	    	return page;
	    }
	    
	    /**
	     * When the language file fails to load, the captions and the stored name stay as they were.
	     */
	    public void setLanguageFile(String fileName)
	    {
            try
            {
                languageFile = new LanguageFile("language/" + fileName);
            }
            catch(IOException exc)
            {
                logger.warn("", exc);
                return;
            }
            
            propertyFile.setProperty("langfile", fileName);
            setCaptions();
	    }

		public LanguageFile getLanguageFile() {
			return languageFile;
		}

		public PropertyFile getPropertyFile() {
			return propertyFile;
		}
		
		public boolean getSyncValue()
		{
			return this.sync;
		}
		
		public void setSyncValue(boolean value)
		{
			this.sync = value;
		}

		public int getLevel() {
			return level;
		}

		public SystemConfiguration getSystemConfiguration() {
			return systemConfiguration;
		}
		
		/**
		 * Asks for an XML file and saves the open tabs with the temperature profile stored in
		 * systemConfiguration. Settings are read and written through the form returned by
		 * tabbedPane.getMainForm().
		 */
		public void saveProfile()
		{
			MyFileChooser fileDialog = new MyFileChooser();	
			fileDialog.setFileFilter(new SimpleFilter("xml", languageFile.getProperty("VDDIALOG2", "###") + " (*.xml)"));
			// The "vehicleConfig" property holds the last saved file path. When given a file,
			// JFileChooser opens in that file's parent directory.
			fileDialog.setCurrentDirectory(new File(tabbedPane.getMainForm().getPropertyFile().getProperty("vehicleConfig", "")));
			fileDialog.setDialogTitle(languageFile.getProperty("VDDIALOG1", "###"));
			
			fileDialog.setAcceptAllFileFilterUsed(false);
			// The chooser texts are put into UIManager and then updateUI is called, so this
			// chooser picks up the translated labels.
			UIManager.put("FileChooser.fileNameLabelText", languageFile.getProperty("DIAL0000", "#") + ":");
			UIManager.put("FileChooser.lookInLabelText", languageFile.getProperty("DIAL0001", "#") + ":");
			UIManager.put("FileChooser.filesOfTypeLabelText", languageFile.getProperty("DIAL0002", "#") + ":");
	        UIManager.put("FileChooser.saveButtonText", languageFile.getProperty("DIAL0003", "#"));
	        UIManager.put("FileChooser.openButtonText", languageFile.getProperty("DIAL0004", "#"));
	        UIManager.put("FileChooser.cancelButtonText", languageFile.getProperty("DIAL0005", "#"));
	        UIManager.put("FileChooser.lookInLabelText", languageFile.getProperty("DIAL0006", "#") + ":");
	        UIManager.put("FileChooser.saveInLabelText", languageFile.getProperty("DIAL0001", "#") + ":");
	        UIManager.put("FileChooser.directoryOpenButtonText", languageFile.getProperty("DIAL0004", "#"));
	        fileDialog.updateUI();
	        
			// With no stored name, the file is suggested as "vehicle" followed by the vehicle id
			// and ".xml".
			String buffer = tabbedPane.getMainForm().getPropertyFile().getProperty("vehicleFileName", "");
			if(buffer.equals(""))
				fileDialog.setSelectedFile(new File("vehicle" + tabbedPane.getVehicleId() + ".xml"));
			else
				fileDialog.setSelectedFile(new File(buffer));
			
			fileDialog.showSaveDialog(tabbedPane.getMainForm());
			File fileName = fileDialog.getSelectedFile();
			// Stops when the dialog was cancelled or nothing was chosen.
			if(fileName == null || !fileDialog.isSelectionApproved())
				return;
			
			String curFileName = fileName.getAbsolutePath();
			// Adds ".xml" unless the name already ends with it in any case. For "a.XML", the
			// length 5 minus the index 1 is 4, so the name is kept; for "a", 1 minus -1 is 2, so
			// it becomes "a.xml".
			if(curFileName.length() - curFileName.toLowerCase().lastIndexOf(".xml") != 4)
				curFileName += ".xml";
			
			fileName = new File(curFileName);
			tabbedPane.getMainForm().getPropertyFile().setProperty("vehicleConfig", fileName.getAbsolutePath());
			
			try
			{
				// saveToFile returning false shows a message, and the stored vehicleFileName stays
				// unchanged.
				if(tabbedPane.saveToFile(fileName, tabbedPane.getMainForm().getSystemConfiguration().getTemperatureProfile()))
					tabbedPane.getMainForm().getPropertyFile().setProperty("vehicleFileName", fileDialog.getSelectedFile().getName());
				else
					tabbedPane.getMainForm().showMessage(tabbedPane.getMainForm().getLanguageFile().getProperty("0100", "###"));
			}
			catch(IOException exc)
			{
				tabbedPane.getMainForm().showMessage(tabbedPane.getMainForm().getLanguageFile().getProperty("0060", "###") + ": " + exc.toString());
			}
			catch(Exception exc)
			{
				tabbedPane.getMainForm().showMessage(exc.getMessage());
			}
		}
	    
		public RemoveTabAction getRemoveTabAction() {
			return removeTabAction;
		}

		public SaveVehicleProfileAction getSaveVehicleProfileAction() {
			return saveVehicleProfileAction;
		}
		
	/**
	 * Everything runs on the Swing event thread. If the look and feel fails, an error is shown and
	 * start-up continues with the default look.
	 */
	public static void main(String[] args)
    {
        EventQueue.invokeLater(new Runnable()
        {
            public void run() 
            {
            	try
                {
                    UIManager.setLookAndFeel(new Plastic3DLookAndFeel());
                }
                catch(Exception exc)
                {
                	logger.error("", exc);
                	JOptionPane.showMessageDialog(null, "Error: " + exc.toString(), "LLS Monitor", JOptionPane.ERROR_MESSAGE);
                }
            	
                MainForm mainForm = new MainForm();
                mainForm.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                mainForm.setVisible(true);
                
                // The port is opened only after the frame is visible; a successful open starts the
                // page-0 read chain.
                mainForm.openPort();
            }
        });
    }
}
