/*
 * Modal dialog that shows a DiagramGrid built from a calibration table model and a sensor number,
 * with a title from the language file; any key except Alt closes it. Show opens it on the event
 * thread, centered on the screen.
 */
package ru.evvalix.lls.monitor.form.dialogs;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.table.DefaultTableModel;

import ru.evvalix.lls.monitor.form.MainForm;
import ru.evvalix.lls.monitor.util.LanguageFile;

public class CalibrationTableDiagram extends JDialog {

    public CalibrationTableDiagram(Frame frame, boolean modal, DefaultTableModel dtm, int sensor, LanguageFile lf) {
        super(frame, modal);
        Vector<Double> minmax = new Vector<Double>();
        for (double a=0.0;a<=2*Math.PI;a=a+0.1){
            minmax.add(new Double(Math.sin(a)));
        }
        this.getContentPane().add(new DiagramGrid(dtm, sensor, lf));
        this.setMinimumSize(new Dimension(150, 150));
        // These bounds give a 300 by 300 start, but pack in Show then resizes the dialog to its
        // preferred size, never below the 150 by 150 minimum.
        setBounds(100, 100, 300, 300);
        setTitle(lf.getProperty("0088", "###"));

        // Any key except Alt closes the diagram
        this.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent evt) {
                // Only key presses delivered to the dialog window reach this listener.
                if (evt.getKeyCode() != KeyEvent.VK_ALT) {
                    dispose();
                }
            }
        });
    }

    public static void Show(final JFrame parent, final DefaultTableModel dtm, final int sensor) {
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                // The parent is cast to MainForm to reach its language file, so the parent must be
                // a MainForm.
                CalibrationTableDiagram dialog = new CalibrationTableDiagram(parent, true, dtm, sensor, ((MainForm) parent).getLanguageFile());
                dialog.pack();
                dialog.setLocationRelativeTo(null);
                dialog.addWindowListener(new WindowAdapter() {

                    @Override
                    public void windowClosing(WindowEvent e) {
                    }
                });
                // Closing the window disposes the dialog; the window listener above adds nothing
                // to this.
                dialog.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
                dialog.setVisible(true);
            }
        });
    }
}
