/*
 * Dialog that shows a DiagramGrid built from a table model, an index and the language file, with
 * the window title taken from the "0088" key. Any key press other than Alt disposes it. Show
 * creates it as a modal dialog on the event dispatch thread, sizes it with pack and centres it on
 * the screen.
 */
package ru.evvalix.llsaf.monitor.form.dialogs;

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

import ru.evvalix.llsaf.monitor.form.MainForm;
import ru.evvalix.lls.monitor.util.LanguageFile;

public class CalibrationTableDiagram extends JDialog {

  /**
   * The 300 by 300 bounds at (100, 100) apply only when the dialog is built directly, because Show
   * then calls pack and setLocationRelativeTo, which replace both the size and the position.
   */
  public CalibrationTableDiagram(final Frame frame, boolean modal, DefaultTableModel model, int index, LanguageFile lang) {
    super(frame, modal);

    Vector<Double> data = new Vector<Double>();
    for (double f = 0; f <= Math.PI * 2; f += 0.1) {
      data.add(Double.valueOf(Math.sin(f)));
    }
    getContentPane().add(new DiagramGrid(model, index, lang));
    setMinimumSize(new Dimension(150, 150));
    setBounds(100, 100, 300, 300);
    setTitle(lang.getProperty("0088", "###"));
    addKeyListener(new KeyAdapter() {

      @Override
      public void keyPressed(KeyEvent event) {
        // Letting Alt through stops Alt-based shortcuts from closing the dialog.
        if (event.getKeyCode() != KeyEvent.VK_ALT) { // any key except Alt closes the dialog
          CalibrationTableDiagram.this.dispose();
        }

      }
    });
  }

  /**
   * The frame must be a MainForm, because the cast that fetches the language file throws
   * ClassCastException otherwise.
   */
  public static void Show(final JFrame frame, final DefaultTableModel model, final int index) {

    EventQueue.invokeLater(new Runnable() {

      @Override
      public void run() {
        final CalibrationTableDiagram calibrationTableDiagram = new CalibrationTableDiagram(frame, true, model, index, ((MainForm) frame)
            .getLanguageFile());

        calibrationTableDiagram.pack();
        calibrationTableDiagram.setLocationRelativeTo(null);
        calibrationTableDiagram.addWindowListener(new WindowAdapter() {

          @Override
          public void windowClosing(final WindowEvent e) {
          }
        });
        calibrationTableDiagram.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        calibrationTableDiagram.setVisible(true);
      }
    });
  }
}
