/*
 * Modal calibration dialog with two buttons, each of which starts capturing one sensor point,
 * empty or full. Each button first asks AuthManager for admin access, and if access is granted it
 * clears its marker, switches the main form's process to SET_EMPTY or SET_FULL, and sends a page 2
 * data request through a SensorHandler that it reads by reflection from the main form's "sensor"
 * field. The public setters let a caller show the two counter values, mark each point as set,
 * clear the markers, and enable or disable the capture buttons. setCaptions must run before
 * setEmptySet or setFullSet, because those methods read the language file that setCaptions stores.
 */
package ru.evvalix.llsaf.monitor.form.dialogs;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Field;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.EmptyBorder;

import ru.evvalix.llsaf.monitor.form.MainForm;
import ru.evvalix.llsaf.monitor.form.MonitorProcess;
import ru.evvalix.llsaf.monitor.handler.SensorHandler;
import ru.evvalix.lls.monitor.io.PageNumber;
import ru.evvalix.lls.monitor.io.messages.GetPageDataMessage;
import ru.evvalix.lls.monitor.util.LanguageFile;

import siensormonitor.AuthManager;

/**
 * Диалог корректировки данных
 */
public class AdjustmentDialog extends JDialog {

  private JButton bFinish;
  private JButton bEmpty;
  private JButton bFull;
  private JLabel lCNT1;
  private JLabel lCNT2;
  private JLabel lSetEmpty;
  private JLabel lSetFull;
  /**
   * Holds the last value passed to setCnt1, and cnt2 holds the last value passed to setCnt2.
   */
  private long cnt1;
  private long cnt2;
  /**
   * The two flags become true in setFullSet and setEmptySet, and each one goes back to false when
   * a new capture of its point starts.
   */
  private boolean fullSet;
  private boolean emptySet;
  /**
   * Stays null until setCaptions stores it.
   */
  LanguageFile languageFile;
  
  public AdjustmentDialog(final Frame frame) {
    super(frame, true);

    setMinimumSize(new Dimension(320, 150));
    setTitle("Калибровка датчика");
    setResizable(false);

    final JPanel panel = new JPanel();
    panel.setBorder(new EmptyBorder(0, 0, 0, 0));
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

    final JPanel panel2 = new JPanel();
    // Zero rows and three columns give one row per point, made of the button, its counter label
    // and its marker, with 10-pixel horizontal and 5-pixel vertical gaps.
    panel2.setLayout(new GridLayout(0, 3, 10, 5));
    panel2.setBorder(new EmptyBorder(15, 10, 15, 10));

    bEmpty = new JButton("Empty");
    bFull = new JButton("Full");
    lCNT1 = new JLabel("CNT1=???");
    lCNT2 = new JLabel("CNT2=???");
    lSetEmpty = new JLabel("<html><b>set</b>");
    lSetFull = new JLabel("<html><b>set</b>");

    lCNT1.setFont(new Font("Default", Font.BOLD, 11));
    lCNT2.setFont(new Font("Default", Font.BOLD, 11));

    fullSet = false;
    emptySet = false;

    // These calls clear the initial "set" texts, so both markers start out blank.
    setEmptyNotDefined();
    setFullNotDefined();

    bEmpty.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(final ActionEvent event) {
        final AuthManager auth = new AuthManager((MainForm) frame, null);
        boolean adminAccess = auth.doAuth();

        // When authorisation is refused, nothing changes.
        if (adminAccess) {
          try {
            // The flag and the marker are cleared before the request goes out, so an earlier
            // capture no longer shows while the new one runs.
            emptySet = false;
            lSetEmpty.setText("");

            ((MainForm) frame).setProcess(MonitorProcess.SET_EMPTY);

            // getDeclaredField searches only the frame's own runtime class and not its
            // superclasses, and setAccessible allows a private field to be read. Each failure is
            // logged at SEVERE level, and the process stays switched.
            final Field sensorField = frame.getClass().getDeclaredField("sensor");
            sensorField.setAccessible(true);
            final SensorHandler sensor = (SensorHandler) sensorField.get(frame);
            sensor.sendMessage(new GetPageDataMessage(PageNumber.PAGE_2));
          } catch (final NoSuchFieldException ex) {
            Logger.getLogger(AdjustmentDialog.class.getName()).log(Level.SEVERE, null, ex);
          } catch (final SecurityException ex) {
            Logger.getLogger(AdjustmentDialog.class.getName()).log(Level.SEVERE, null, ex);
          } catch (final IllegalArgumentException ex) {
            Logger.getLogger(AdjustmentDialog.class.getName()).log(Level.SEVERE, null, ex);
          } catch (final IllegalAccessException ex) {
            Logger.getLogger(AdjustmentDialog.class.getName()).log(Level.SEVERE, null, ex);
          }
        }
      }
    });

    // This mirrors the Empty button, but it clears the full marker and switches the process to
    // SET_FULL.
    bFull.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(final ActionEvent event) {
        final AuthManager auth = new AuthManager((MainForm) frame, null);
        boolean adminAccess = auth.doAuth();

        if (adminAccess) {
          try {
            fullSet = false;
            lSetFull.setText("");
            ((MainForm) frame).setProcess(MonitorProcess.SET_FULL);
            final Field sensorField = frame.getClass().getDeclaredField("sensor");
            sensorField.setAccessible(true);
            final SensorHandler sensor = (SensorHandler) sensorField.get(frame);
            sensor.sendMessage(new GetPageDataMessage(PageNumber.PAGE_2));
          } catch (final IllegalArgumentException ex) {
            Logger.getLogger(AdjustmentDialog.class.getName()).log(Level.SEVERE, null, ex);
          } catch (final IllegalAccessException ex) {
            Logger.getLogger(AdjustmentDialog.class.getName()).log(Level.SEVERE, null, ex);
          } catch (final NoSuchFieldException ex) {
            Logger.getLogger(AdjustmentDialog.class.getName()).log(Level.SEVERE, null, ex);
          } catch (final SecurityException ex) {
            Logger.getLogger(AdjustmentDialog.class.getName()).log(Level.SEVERE, null, ex);
          }
        }
      }
    });

    panel2.add(bEmpty);
    panel2.add(lCNT1);
    panel2.add(lSetEmpty);
    panel2.add(bFull);
    panel2.add(lCNT2);
    panel2.add(lSetFull);

    // add buttons to panel
    final JPanel buttonsPanel = new JPanel();
    buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
    buttonsPanel.setBorder(new EmptyBorder(5, 10, 5, 10));

    bFinish = new JButton("Finish Adjustment");
    bFinish.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(final ActionEvent evt) {
        // The dialog closes only when finishAdjustment returns true, and its shown body always
        // returns true.
        if (finishAdjustment()) {
          AdjustmentDialog.this.dispose();
        }
      }
    });


    buttonsPanel.add(bFinish);

    // Добавить главные панели
    panel.add(panel2);
    panel.add(new JSeparator());
    panel.add(buttonsPanel);
    add(panel);
  }

  /**
   * Stores the value and shows it, for example 1234 is shown as "CNT1=1234". setCnt2 does the same
   * for the second counter.
   */
  public void setCnt1(long val) {
    cnt1 = val;
    lCNT1.setText("CNT1=" + val);
  }

  public void setCnt2(long val) {
    cnt2 = val;
    lCNT2.setText("CNT2=" + val);
  }

  /**
   * Only the marker labels are cleared, and the emptySet and fullSet flags keep their values.
   */
  public void resetAdjustment() {
    lSetEmpty.setText("");
    lSetFull.setText("");
  }

  /**
   * Sets the flag and shows the "0070" caption as the marker in bold dark green (#006400).
   * languageFile must already be set, or this call throws NullPointerException.
   */
  public void setEmptySet() {
    emptySet = true;
    String capt;
    capt = languageFile.getProperty("0070", "###");
    lSetEmpty.setText("<html><b text=\"#006400\">" + capt + "</b>");
  }

  public void setFullSet() {
    fullSet = true;
    String capt;
    capt = languageFile.getProperty("0070", "###");
    lSetFull.setText("<html><b text=\"#006400\">" + capt + "</b>");
  }

  /**
   * Enables both capture buttons, and disableButtons greys them out. Neither method changes the
   * Finish button.
   */
  public void enableButtons() {
    bFull.setEnabled(true);
    bEmpty.setEnabled(true);
  }

  public void disableButtons() {
    bFull.setEnabled(false);
    bEmpty.setEnabled(false);
  }

  private void setEmptyNotDefined() {
    lSetEmpty.setText("");
  }

  private void setFullNotDefined() {
    lSetFull.setText("");
  }

  private void afterCloseDialog() {
  }

  /**
   * Runs the close hook and reports whether the dialog may close, and ucOption is not read.
   */
  public boolean finishAdjustment() {
    boolean retVal = true;
    int ucOption = 0;

    afterCloseDialog();

    return retVal;
  }

  /**
   * Stores the language file for the later marker captions and relabels the title and the three
   * buttons. The labels in the grid keep their fixed texts.
   */
  public void setCaptions(final LanguageFile languageFile) {
    this.languageFile = languageFile;
    setTitle(languageFile.getProperty("0055", "###"));
    bEmpty.setText(languageFile.getProperty("0056", "###"));
    bFull.setText(languageFile.getProperty("0057", "###"));
    bFinish.setText(languageFile.getProperty("0059", "###"));
  }
}
