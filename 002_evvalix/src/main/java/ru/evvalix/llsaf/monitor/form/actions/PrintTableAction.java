/*
 * Prints the calibration table of the selected tab as plain text lines: the constructor builds six
 * header lines plus one line per table row, then opens the print dialog and runs the print job
 * with this object as the Printable. The job calls print once per page index; page 0 fixes the
 * lines per page and the page count in fields that later pages reuse, and each page draws its
 * slice of the lines and a page footer. When the selected tab is not a calibration table, nothing
 * is built or printed.
 */
package ru.evvalix.llsaf.monitor.form.actions;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.text.SimpleDateFormat;
import java.util.Date;

import ru.evvalix.llsaf.monitor.form.panels.CalibrationTablePanel;
import ru.evvalix.llsaf.monitor.form.panels.SensorParametersPanel;
import ru.evvalix.llsaf.monitor.form.panels.VehicleTabbedPane;
import ru.evvalix.lls.monitor.util.LanguageFile;

/**
 *  Печать таблицы тарировки
 */
public class PrintTableAction implements Printable {

    private static final int AMOUNT_HEADER_STRINGS = 6;
    private VehicleTabbedPane tabbedPane;
    private int amountPages = 1;
    private String[] tableStr;
    private int nextTableStrIndex = 0;
    private int stringsPerPage = 0;
    private SensorParametersPanel sensorParametersPanel;
    private LanguageFile languageFile;

    public PrintTableAction(VehicleTabbedPane tabbedPane, SensorParametersPanel sensorParametersPanel, LanguageFile languageFile) {
        this.tabbedPane = tabbedPane;
        this.languageFile = languageFile;
        this.sensorParametersPanel = sensorParametersPanel;
        printTable();
    }

    private void printTable() {
        if (tabbedPane.getSelectedComponent() instanceof CalibrationTablePanel) {
            CalibrationTablePanel calibrationTablePanel = (CalibrationTablePanel) tabbedPane.getSelectedComponent();
            tableStr = new String[calibrationTablePanel.getModel().
                    getRowCount() + AMOUNT_HEADER_STRINGS];
            tableStr[0] = languageFile.getProperty("PRINTER0", "###");
            //На каком устройстве
            tableStr[1] = languageFile.getProperty("PRINTER1", "###") + " : " + sensorParametersPanel.getSensorType();
            //Время печати таблицы
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            tableStr[2] = languageFile.getProperty("PRINTER2", "###") + " : " + sdf.format(new Date());
            //Дискретность выходного значения
            tableStr[3] = languageFile.getProperty("4001", "###") + " : " + (sensorParametersPanel.getOutputType() == 0 ? languageFile.getProperty("4006", "###") : languageFile.getProperty("4007", "###"));
            //Физические единицы и диапазон измерений датчика
            tableStr[4] = languageFile.getProperty("PRINTER3", "###") + " : " + sensorParametersPanel.getMinLevel() + " .. " + sensorParametersPanel.getMaxLevel();
            //Заголовок столбцов
            tableStr[5] = languageFile.getProperty("0036", "###") + "         " + (sensorParametersPanel.getOutputType() == 0 ? languageFile.getProperty("PRINTER4", "###") : languageFile.getProperty("PRINTER5", "###"));

            //Само тело таблицы
            for (int i = 0; i < calibrationTablePanel.getModel().getRowCount(); i++) {
                String row = "";
                for (int j = 0; j < calibrationTablePanel.getModel().
                        getColumnCount(); j++) {
                    // Each cell is followed by fifteen spaces, so columns line up only when cell
                    // texts have equal length.
                    row = row + calibrationTablePanel.getModel().getValueAt(i,
                            j).toString() + "               ";
                }
                tableStr[i + AMOUNT_HEADER_STRINGS] = row;
            }

            for (int i = 0; i < tableStr.length; i++) {
                System.out.println(tableStr[i]);
            }

            PrinterJob printerJob = PrinterJob.getPrinterJob();
            printerJob.setPrintable(this);

            // printDialog returns false when the user cancels, and then nothing is printed.
            if (printerJob.printDialog()) {
                try {
                    printerJob.print();
                } catch (PrinterException e) {
                }
            }
        }
    }

    @Override
    public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
        Graphics2D g2 = (Graphics2D) g;
        // Moves the origin to the printable area, so the x of 50 and the y offsets below are
        // measured from its corner.
        g2.translate(pf.getImageableX(), pf.getImageableY());

        System.out.println("" + (int) g2.getClipRect().getMinX() + " " + (int) g2.getClipRect().getMinY() + " " + (int) g2.getClipRect().getMaxX() + " " + (int) g2.getClipRect().getMaxY());

        // With a clip 700 high, (700 - 100 - 20) / 20 gives 29 lines per page; for 65 lines, 65 /
        // 29 is 2 in integer division, plus 0.5 gives 2.5, rounded to 3 pages.
        if (pageIndex == 0) {
            stringsPerPage = ((int) g2.getClipRect().getMaxY() -
                    (int) g2.
                    getClipRect().getMinY() - 100 - 20) / 20; // В 20 пикселях можно поместить 1 строку
            amountPages = Math.round(tableStr.length / stringsPerPage + 0.5f);
        }
        // The first line sits 50 below the top and each next one 20 lower.
        int stringY = 50; //Текущая координата Y для вывода строки кусочка таблицы
        int nextStringIndex = pageIndex * stringsPerPage; //Индекс первой строки страницы в tableStr

        // Returning NO_SUCH_PAGE tells the print job that the previous page was the last.
        if (pageIndex > (amountPages - 1)) {
            return Printable.NO_SUCH_PAGE;
        } else {
            //Построчно вывести кускок таблицы с текущей позиции
            for (int i = nextStringIndex;
                    i < (pageIndex * stringsPerPage + stringsPerPage >=
                    tableStr.length ? tableStr.length
                    : pageIndex * stringsPerPage + stringsPerPage); i++) {
                // Draws the slice ending at the page's end or at the last line, whichever is
                // first; with 29 per page, page 2 of 65 lines draws indices 58 to 64.
                g2.drawString(tableStr[i], 50, stringY);
                stringY += 20;
            }
            // The page footer sits 50 above the bottom of the clip, whatever the number of lines
            // drawn.
            g2.drawString("страница " + (pageIndex + 1) + " из " + amountPages, 50, (int) g2.getClipRect().getMaxY() - 50);
            return Printable.PAGE_EXISTS;
        }
    }
}
