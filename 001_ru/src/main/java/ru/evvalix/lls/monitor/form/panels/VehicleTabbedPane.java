/*
 * Manages a tabbed editor whose first tab holds vehicle and filter settings and whose later tabs
 * each hold one calibration table of value/code rows, with at most four tables. Loading reads a
 * file into the main form's shared SystemConfiguration, validates every table with two or more
 * rows, and only then rebuilds the tabs. Saving validates every tab, copies the panel values back
 * into that configuration and writes it out. The configuration keeps settings and table values as
 * integers in tenths, and the panels show them as decimals. addTable(value, code), deleteTable and
 * loadFromFile end with setTableCount so the details panel's count matches the tabs.
 */
package ru.evvalix.lls.monitor.form.panels;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTabbedPane;
import javax.swing.table.DefaultTableModel;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import ru.evvalix.lls.monitor.form.MainForm;
import ru.evvalix.lls.monitor.util.CalibrationTable;
import ru.evvalix.lls.monitor.util.LanguageFile;
import ru.evvalix.lls.monitor.util.PropertyFile;
import ru.evvalix.lls.monitor.util.SystemConfiguration;
import ru.evvalix.lls.monitor.util.TemperatureProfile;

public class VehicleTabbedPane extends JTabbedPane{
    
    private MainForm mainForm;
    /**
     * Details panel kept in tab 0; every index loop below starts at 1 to skip it.
     */
    private VehicleDetailsPanel vdp;
    private PropertyFile propertyFile;
    private LanguageFile languageFile;
    
    /**
     * Starts with the details panel dated now and one calibration table holding a single row (0,
     * 0), then selects the details tab.
     */
    public VehicleTabbedPane(MainForm mf, PropertyFile pf, LanguageFile lf){
        super();
        propertyFile = pf;
        languageFile = lf;
        mainForm = mf;        
        
        vdp = new VehicleDetailsPanel(propertyFile, languageFile);
        vdp.setDate(new Date());
        // This literal title is replaced by the localized caption once setCaptions runs.
        add("Vehicle Details", vdp);
        addTable(0, 0);
        
        
        setSelectedIndex(0);
    }    
    
    /**
     * Adds an empty calibration tab titled with its index. Because the details tab sits at index
     * 0, the guard allows indices 1 to 4, so a fifth table is refused. This overload does not
     * update the table count, so loadFromFile calls setTableCount itself after adding all tables.
     */
    public void addTable(){
        int i = getComponentCount();
        if(i > 4) return;
                
        add(mainForm.getLanguageFile().getProperty("0035", "###") + " " + i, new CalibrationTablePanel(mainForm, i, propertyFile, languageFile){
                                        // Proposes the next row by extrapolating column 0. With
                                        // last values 10 and 15 it adds 20 (15 + 5). With a single
                                        // row of 12 it adds 24, and with no rows it adds 0. A
                                        // non-numeric cell makes parseDouble throw
                                        // NumberFormatException here.
                                        public void addValue(){
                                            double val = 0;
                                            int rowCount = getModel().getRowCount();
                                            if(rowCount >= 2){
                                                double lastValue = Double.parseDouble((String)getModel().getValueAt(rowCount - 1, 0));
                                                val = (lastValue -  Double.parseDouble((String)getModel().getValueAt(rowCount - 2, 0))) + lastValue;
                                            }
                                            else if(rowCount == 1){
                                                val = 2* Double.parseDouble((String)getModel().getValueAt(rowCount - 1, 0));
                                            }                                            
                                            int level = 0;
                                            // The level column takes the main form's current level
                                            // only while syncing is on; otherwise it is 0.
                                            if(mainForm.getSyncValue())level = mainForm.getLevel();
                                            // Math.abs keeps the proposal non-negative when values
                                            // fall: 5 then 2 gives -1, which is stored as 1.
                                            addRow(Math.abs(val), level);
                                        }
                                    });
        setSelectedIndex(getComponentCount()-1);
    }
       
    /**
     * Works like addTable() but seeds the new table with the row (value, code) and updates the
     * table count.
     */
    public void addTable(double value, int code){
        int i = getComponentCount();
        if(i > 4) return;
        
        CalibrationTablePanel p = new CalibrationTablePanel(mainForm, i, propertyFile, languageFile){
                                        public void addValue(){
                                            double val = 0;
                                            int rowCount = getModel().getRowCount();
                                            if(rowCount >= 2){
                                                double lastValue;
                                                double valOld;
                                                // Unparseable cells count as 0 here, unlike the
                                                // other overload. With an earlier cell "x" and a
                                                // last value of 8, the proposal is 8 - 0 + 8 = 16.
                                                try{
                                                    lastValue = Double.parseDouble((String)getModel().getValueAt(rowCount - 1, 0));
                                                }catch(NumberFormatException nfe){
                                                    lastValue = 0;
                                                }
                                                try{
                                                    valOld = Double.parseDouble((String)getModel().getValueAt(rowCount - 2, 0));
                                                }catch(NumberFormatException nfe){
                                                    valOld = 0;
                                                }
                                                val = (lastValue - valOld) + lastValue;
                                            }
                                            else if(rowCount == 1){

                                                try{
                                                    val = 2* Double.parseDouble((String)getModel().getValueAt(rowCount - 1, 0));
                                                }catch(NumberFormatException nfe){
                                                    val = 0;
                                                }
                                            }
                                            int level = 0;
                                            if(mainForm.getSyncValue())level = mainForm.getLevel();
                                            addRow(Math.abs(val), level);
                                        }
                                    };
        // The row is added before the tab is attached, so the panel already has its first row when
        // shown.
        p.addRow(value, code);        
        add(mainForm.getLanguageFile().getProperty("0035", "###") + " " + i, p);
        setTableCount();
        setSelectedIndex(getComponentCount()-1);
    }
    
    /**
     * Removes the selected calibration tab. It refuses when the details tab is selected or when
     * only one table is left, since a count of 2 means details plus one table. The remaining tabs
     * are renumbered so titles and sensor numbers equal their tab index; deleting table 2 of 3
     * turns the old table 3 into table 2.
     */
    public void deleteTable(){
        Component c = getSelectedComponent();
        if(!(c instanceof CalibrationTablePanel) || getComponentCount() <= 2) return;

        remove(getSelectedComponent());

        for(int i = 1; i < getComponentCount(); i++){
            c = getComponentAt(i);
            if(c instanceof CalibrationTablePanel){
                setTitleAt(i, mainForm.getLanguageFile().getProperty("0035", "###") + " " + i);
                ((CalibrationTablePanel)c).setSensorNmb(i);
            }            
        }
        setTableCount();
    }
    
    public MainForm getMainForm(){
        return mainForm;
    }
    
    /**
     * Returns the loaded temperature profile, or null after showing a message when the file is
     * rejected or a table fails checkTable. Every table is checked before anything on screen
     * changes, so a bad table leaves the current tabs untouched. Tables with fewer than two rows
     * are skipped both when checking and when rebuilding.
     */
    public TemperatureProfile loadFromFile(File f) throws ParserConfigurationException, SAXException, IOException, Exception{
        SystemConfiguration sc = mainForm.getSystemConfiguration();
        switch(sc.loadFromFile(f)){
            case NO_ERROR:
                CalibrationTable[] tables = sc.getCommonSystemParameters().getCalibrationTables();
                //check tables
                for(int i = 0; i < tables.length; i++){
                    if(tables[i].getSize() > 1){
                        switch(checkTable(tables[i])){
                            case 1:
                                // Messages number tables from 1 (i + 1 for array index i). Key
                                // 0084 pairs with duplicate values (code 1) and key 0085 with
                                // non-monotonic codes (code 2).
                                mainForm.showMessage(mainForm.getLanguageFile().getProperty("0086", "###") + " " + (i + 1) + ":\n" + mainForm.getLanguageFile().getProperty("0084", "###"));
                                return null;
                            case 2:
                                mainForm.showMessage(mainForm.getLanguageFile().getProperty("0086", "###") + " " + (i + 1) + ":\n" + mainForm.getLanguageFile().getProperty("0085", "###"));
                                return null;
                        }
                    }
                }
                
                //reset vdp to default parameters
                vdp.resetToDefaultParameters();
                
                //remove all CalibrationTable
                while(getComponentCount() > 1) remove(1);
                                
                //set system parameters in panel
                vdp.setVehicleId(sc.getCommonSystemParameters().getVehicleId());
                vdp.setRegNumber(sc.getCommonSystemParameters().getRegNumber());
                vdp.setDate(sc.getCommonSystemParameters().getCalibrationDate());
                vdp.setApproximationBufferLength(sc.getCommonSystemParameters().getApproximationBufferLength());
                // These values are stored in tenths: a stored 125 is shown as 12.5.
                vdp.setFillThreshold((double)sc.getCommonSystemParameters().getFillThreshold()/10);
                vdp.setDrainThreshold((double)sc.getCommonSystemParameters().getDrainThreshold()/10);
                vdp.setRoughFilterLength(sc.getCommonSystemParameters().getRoughFilterLength());
                vdp.setFineFilterLength(sc.getCommonSystemParameters().getFineFilterLength());
                vdp.setDutyConsumption((double)sc.getCommonSystemParameters().getDutyConsumption()/10);
                
                //set calibration tables
                CalibrationTable[] ct = sc.getCommonSystemParameters().getCalibrationTables();
                for(int i = 0; i < ct.length; i++){
                    if(ct[i].getSize() > 1){
                        addTable();
                        for(int j = 0; j < ct[i].getSize(); j++){
                        		// addTable() has just appended the new tab, so the last component
                        		// is the table being filled. Its values are divided by 10, the
                        		// same as the settings.
                        		Component c = getComponentAt(getComponentCount() - 1);
                        		if(c instanceof CalibrationTablePanel)
                        			((CalibrationTablePanel)c).addRow((double)ct[i].getValue(j)/10, ct[i].getCode(j));
                        }
                    }
                }
                
                // The addTable() calls above skip the count update, so it is done once here after
                // all tables exist.
                setTableCount();
                setSelectedIndex(0);
                return sc.getTemperatureProfile();                
            case NOT_VALID_FILE:
                mainForm.showMessage(mainForm.getLanguageFile().getProperty("0100", "###"));
                break;
            case TEMP_PROFILE_ERROR:
                mainForm.showMessage(mainForm.getLanguageFile().getProperty("0103", "###"));
                break;                
            default:
                mainForm.showMessage("Can't load file " + f.getAbsolutePath());
                break;                
        }
        return null;
    }
    
    /**
     * Validates every calibration tab, then copies the details panel and all table rows into the
     * shared configuration and writes it. It returns false when a cell is not a number, after
     * showing that cell's text. An ordering error throws with a localized message; otherwise the
     * method returns whatever the configuration's save reports.
     */
    public boolean saveToFile(File f, TemperatureProfile tp) throws IOException, Exception{
        Component c;
        CalibrationTablePanel ctp;
        int errCode;
        
        //check tabs
        for(int i = 1; i < getComponentCount(); i++){
            c = getComponentAt(i);
            if(!(c instanceof CalibrationTablePanel)){
                throw new Exception("Component #" + i + " is not instance of CalibrationTable");
            }
            ctp = (CalibrationTablePanel)c;
            try{
                errCode = ctp.checkTable();
            }catch(NumberFormatException nfe){
                // Shows the parser's message from its first quote onward, which is the offending
                // input in quotes.
                mainForm.showMessage(mainForm.getLanguageFile().getProperty("0087", "###") + ": " + nfe.getMessage().substring(nfe.getMessage().indexOf("\"")));
                return false;
            }
            switch(errCode){
                case 1:
                    // Here i is the tab index, which equals the table number shown in the tab
                    // title.
                    throw new Exception(mainForm.getLanguageFile().getProperty("0086", "###")+ " " + i + ":\n" + mainForm.getLanguageFile().getProperty("0084", "###"));
                case 2:
                    throw new Exception(mainForm.getLanguageFile().getProperty("0086", "###")+ " " + i + ":\n" + mainForm.getLanguageFile().getProperty("0085", "###"));                   
            }
        }
        
        SystemConfiguration sc = mainForm.getSystemConfiguration();
        String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
        
        //set system parameters from panel
        sc.getCommonSystemParameters().setVehicleId(vdp.getVehicleId());
        sc.getCommonSystemParameters().setRegNumber(vdp.getRegNumber());
        // The calibration date saved is always today's date as yyyy-MM-dd, not the date shown in
        // the panel.
        sc.getCommonSystemParameters().setCalibrationDate(currentDate);
        sc.getCommonSystemParameters().setApproximationBufferLength(vdp.getApproximationBufferLength());        
        // Multiplying by 10 and casting truncates toward zero, so 12.57 is stored as 125.
        sc.getCommonSystemParameters().setFillThreshold((int)(vdp.getFillThreshold()*10));
        sc.getCommonSystemParameters().setDrainThreshold((int)(vdp.getDrainThreshold()*10));
        sc.getCommonSystemParameters().setRoughFilterLength(vdp.getRoughFilterLength());
        sc.getCommonSystemParameters().setFineFilterLength(vdp.getFineFilterLength());
        sc.getCommonSystemParameters().setDutyConsumption((int)(vdp.getDutyConsumption()*10));        
                
        // All four stored tables are emptied first, so a table deleted from the tabs does not keep
        // its old rows. Tab i then fills stored table i - 1.
        for(int i = 0; i < 4; i++) sc.getCommonSystemParameters().getCalibrationTables()[i].clear();
        
        DefaultTableModel dtm;
        for(int i = 1; i < getComponentCount(); i++){
            dtm = ((CalibrationTablePanel)getComponentAt(i)).getModel();
            for(int j = 0; j < dtm.getRowCount(); j++){
                // Column 1 holds the integer code and column 0 the decimal value, which is stored
                // in tenths. Column 0 was already parsed by checkTable above.
                sc.getCommonSystemParameters().getCalibrationTables()[i - 1].addValue(Integer.parseInt((String)dtm.getValueAt(j, 1)), (int)(Double.parseDouble((String)dtm.getValueAt(j, 0))*10));
            } 
        }
        
        // The generator text carries the version property, which defaults to 0.0.0.0.
        return sc.saveToFile(f, "LLS Monitor " + propertyFile.getProperty("version", "0.0.0.0"), languageFile);
    }    
    
    
    /**
     * Sorts the table in place and returns 0 if it is valid, 1 if two neighbouring values are
     * equal, or 2 if the codes are not strictly monotonic. Tables with fewer than two rows always
     * pass.
     */
    private int checkTable(CalibrationTable ct){
        ct.sort();
        if(ct.getSize() <= 1) return 0;
        
        int prevValue = ct.getValue(0), currValue;
        
        for(int i = 1; i < ct.getSize(); i++){
            currValue = ct.getValue(i);
            if(currValue == prevValue) return 1;
            prevValue = currValue;
        }        
        
        // Comparing the first and last codes picks the direction. Codes 10, 30, 30 rise overall
        // but stall, giving 2. Codes 100, 50, 20 are walked from the end backwards, and each
        // exceeds the one after it, giving 0. Equal end codes such as 5, 5 take the second branch
        // and return 2.
        if(ct.getCode(0) < ct.getCode(ct.getSize() - 1)){
            int prevCode = ct.getCode(0), currCode;
            for(int i = 1; i < ct.getSize(); i++){
                currCode = ct.getCode(i);
                if(currCode <= prevCode) return 2;
                prevCode = currCode;
            }
        }
        else{
            int prevCode = ct.getCode(ct.getSize() - 1), currCode;
            for(int i = ct.getSize() - 2; i >= 0; i--){
                currCode = ct.getCode(i);
                if(currCode <= prevCode) return 2;
                prevCode = currCode;
            }
        }

        return 0;
    }    
    
    public void setTableCount(){
        // Number of tabs minus the details tab: 3 tabs means 2 tables.
        vdp.setTableCount(getComponentCount() - 1);
    }
    
    public long getVehicleId(){
        return vdp.getVehicleId();
    }
    
    /**
     * Stores the new language file for panels created later and retitles every tab with its index,
     * using the same numbering as addTable.
     */
    public void setCaptions(LanguageFile f){
    	languageFile = f;
        vdp.setCaptions(f);
        setTitleAt(0, f.getProperty("0025", "###"));
        for(int i = 1; i < getComponentCount(); i++){
            setTitleAt(i, f.getProperty("0035", "###") + " " + i);
            if(getComponent(i) instanceof CalibrationTablePanel)
                ((CalibrationTablePanel)getComponent(i)).setCaptions(f);
        }
    }
    
    
    
}
