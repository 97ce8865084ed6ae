import java.awt.Color;
import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import ru.evvalix.lls.monitor.form.panels.TrafficlightsPanel;

/**
 * Mirrors the colour of the parent's private indicator by polling it through reflection.
 */
public class PatchedIndicator extends JLabel {

    /**
     * Цвет индикатора
     */
    private Color c;

    /**
     * Родитель, чтобы напрямую получить доступ к полям родителя, используя
     * рефлексию
     */
    final TrafficlightsPanel parent;

    public void setColor(Color color) {
        setBackground(color);
    }

    public PatchedIndicator(TrafficlightsPanel parent) throws IllegalArgumentException, IllegalArgumentException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException {

        // A non-opaque JLabel paints no background, so setColor would have no visible effect.
        setOpaque(true);

        this.parent = parent;

        this.c = Color.RED;
        // A daemon timer, so that it does not keep the program running after its window closes.
        Timer timer = new Timer(true);

        // ищем поле indicator в классе TrafficlightsPanel от родителя
        final Field indicatorField = parent.getClass().getDeclaredField("indicator");
        indicatorField.setAccessible(true); // устанавливаем доступность

        // ищем в классе объекта indicator поле c - цвет
        final Field colorField = indicatorField.get(parent).getClass().getDeclaredField("c");
        colorField.setAccessible(true); // устанавливаем доступность

        // инициируем бордер
        setBorder(new JTextField().getBorder());
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // получаем значение переменной c для переменной indicator
                    // у parent, преобразуем к классу Color и устанавливаем
                    // цвет текущему классу PatchedIndicator (на потоке Swing)
                    final Color color = (Color) colorField.get(indicatorField.get(parent));
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            PatchedIndicator.this.setColor(color);
                        }
                    });
                } catch (IllegalArgumentException ex) {
                    Logger.getLogger(PatchedIndicator.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IllegalAccessException ex) {
                    Logger.getLogger(PatchedIndicator.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }, 0, 200); // 200 мс, 5 раз в секунду
    }
}
