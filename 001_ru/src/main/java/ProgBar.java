/*
 * Status panel that shows a progress bar above a one-line caption built from the serial port
 * settings and a localized status text. The mode methods overridden from BasicPanel switch the bar
 * between animated and determinate display and update the port and status labels, an external
 * indicator field and an info label. setStartBootloaderMode and setPbValue then drive the bar
 * through a bootloader transfer. The indicator and info label arrive later through
 * setInfoAndIndicator and must be set before any mode method runs.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import ru.evvalix.lls.monitor.form.panels.BasicPanel;
import ru.evvalix.lls.monitor.io.messages.BasicMessage;
import ru.evvalix.lls.monitor.util.LanguageFile;
import ru.evvalix.lls.monitor.util.PropertyFile;

public class ProgBar extends BasicPanel {

    /**
     * Порт
     */
    private JLabel lPort;

    /**
     * статус выполнения процесса
     */
    private JLabel lStatus;

    /**
     * Индикатор
     */
    private JProgressBar pb;

    /**
     * @param propertyFile файл свойств
     * @param languageFile файл локализации
     */
    public ProgBar(PropertyFile propertyFile, LanguageFile languageFile) {
        // передаем в родителя
        super(propertyFile, languageFile);

        // Two rows, one column: the progress bar fills the top cell and the combined caption label
        // the bottom one, each getting equal height.
        GridLayout gridLayout = new GridLayout(2, 1);
        setBorder(new EmptyBorder(0, 0, 0, 0));

        // грид: 2 строки, 1 столбец
        setLayout(gridLayout);

        // port label
        lPort = new JLabel("");
        lPort.setFont(new Font("Default", Font.PLAIN, 9));

        // status label (connection, transfer data, close connection and etc.)
        lStatus = new JLabel("");
        lStatus.setFont(new Font("Default", Font.PLAIN, 9));

        // progress bar
        pb = new JProgressBar();
        pb.setOrientation(JProgressBar.HORIZONTAL);
        pb.setPreferredSize(new Dimension(70, 15));
        pb.setIndeterminate(true);
        pb.setStringPainted(true);
        pb.setForeground(new Color(0, 0, 204));
        pb.setString("");
        
        // метка под индикатором: порт и статус
        final JLabel label = new JLabel("");
        

        // добавляем индикатор и метку
        add(pb);
        // lPort and lStatus are never added to the panel; they only hold text, and the listeners
        // below copy their combined text into this visible label.
        add(label);

        // при изменении текста порта или статуса обновляем общую метку
        lPort.addPropertyChangeListener("text", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Runs on every text change of either label, e.g. lPort "COM1,19200" and lStatus
                // "(status)" give "COM1,19200 (status)"; while one is still empty the result keeps
                // the separating space.
                label.setText(lPort.getText() + " " + lStatus.getText());
            }
        });
        lStatus.addPropertyChangeListener("text", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                label.setText(lPort.getText() + " " + lStatus.getText());
            }
        });
    }

    public void setBorders(Border border) {
        setBorder(border);
    }

    @Override
    public void setConnectedMode(BasicMessage message) {
        // Port and baud rate come from the property file with defaults COM1 and 19200, joined by a
        // comma.
        lPort.setText(getPropertyFile().getProperty("port", "COM1") + "," + getPropertyFile().getProperty("baudRate", 19200));
        // A determinate bar at 0 with a localized caption replaces the animation shown while
        // connecting.
        pb.setIndeterminate(false);
        pb.setValue(0);
        pb.setForeground(new Color(51, 102, 204));
        lStatus.setText("(" + getLanguageFile().getProperty("0045", "###") + ")");
        pb.setString(getLanguageFile().getProperty("0046", "###"));
        // tIndicator and lInfo are null until setInfoAndIndicator has run, so calling this mode
        // earlier throws a NullPointerException.
        this.tIndicator.setText("Подключен");
        this.tIndicator.setBackground(Color.GREEN);
        this.lInfo.setText("<html><b>" + lPort.getText() + "</b></html>");
    }

    @Override
    public void setConnectingMode() {
        lPort.setText(getPropertyFile().getProperty("port", "COM1") + "," + getPropertyFile().getProperty("baudRate", 19200));
        // Indeterminate mode animates the bar while the connection is attempted; its caption is
        // cleared.
        pb.setIndeterminate(true);
        pb.setString("");
        pb.setValue(0);
        pb.setForeground(new Color(51, 102, 204));
        lStatus.setText("(" + getLanguageFile().getProperty("0047", "###") + ")");
        this.tIndicator.setText("Подключение");
        this.tIndicator.setBackground(Color.red);
        this.lInfo.setText("<html><b>" + lPort.getText() + "</b></html>");
    }

    @Override
    public void setInitErrorMode() {
        lPort.setText(getPropertyFile().getProperty("port", "COM1") + "," + getPropertyFile().getProperty("baudRate", 19200));
        pb.setIndeterminate(false);
        pb.setValue(0);
        pb.setForeground(new Color(51, 102, 204));
        lStatus.setText("(" + getLanguageFile().getProperty("0042", "###") + ")");
        pb.setString(getLanguageFile().getProperty("0043", "###"));
        this.tIndicator.setText("Отключен");
        this.tIndicator.setBackground(Color.red);
        this.lInfo.setText("<html><b>" + lPort.getText() + "</b></html>");
    }

    @Override
    public void setCaptions() {
    }

    @Override
    protected void setBootloaderMode() {
        lPort.setText(getPropertyFile().getProperty("port", "COM1") + "," + getPropertyFile().getProperty("baudRate", 19200));
        pb.setIndeterminate(false);
        pb.setString("");
        pb.setValue(0);
        pb.setForeground(new Color(51, 102, 204));
        lStatus.setText("(" + getLanguageFile().getProperty("0044", "###") + ")");
        // Only the indicator text changes here; its background keeps whatever colour the previous
        // mode set.
        this.tIndicator.setText("Загрузчик");
        this.lInfo.setText("<html><b>" + lPort.getText() + "</b></html>");
    }

    /**
     * Prepares the determinate range 0..maximum for a transfer; later setPbValue calls fill the
     * bar proportionally, e.g. maximum 200 and value 50 fill a quarter.
     */
    public void setStartBootloaderMode(int maximum) {
        pb.setMinimum(0);
        pb.setMaximum(maximum);
        pb.setValue(0);
        pb.setForeground(new Color(51, 102, 204));
    }

    public void setPbValue(int value) {
        // Values outside the current range are clamped by the bar's model rather than rejected.
        pb.setValue(value);
        pb.setForeground(new Color(51, 102, 204));
    }

    /**
     * Информационная метка с портом и скоростью (например COM1,19200)
     */
    private JLabel lInfo = null;

    /**
     * Поле состояния подключения
     */
    private JTextField tIndicator = null;

    /**
     * Stores the external info label and indicator field used by each of the four mode methods and
     * resets the indicator to the disconnected state; it has to be called before the first mode
     * change.
     */
    public void setInfoAndIndicator(JLabel lInfo, final JTextField tIndicator) {
        this.lInfo = lInfo;
        this.tIndicator = tIndicator;
        this.tIndicator.setBackground(Color.red);
        this.tIndicator.setText("Отключен");
    }

}
