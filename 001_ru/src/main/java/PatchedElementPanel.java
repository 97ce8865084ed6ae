/*
 * Lays out a pair of caller-supplied components in one right-aligned row with a 10-pixel
 * horizontal gap, forcing fixed preferred sizes on both. It keeps references to them and to the
 * owning SensorParametersPanel for lookup through the getters.
 */
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import ru.evvalix.lls.monitor.form.panels.SensorParametersPanel;

public class PatchedElementPanel extends JPanel {

    /**
     * Дочерние компоненты
     */
    private Component left;
    private Component right;
    /**
     * Родительская панель
     */
    final SensorParametersPanel sensorParametersPanel;

    public Component getLeft() {
        return left;
    }

    public Component getRight() {
        return right;
    }

    public PatchedElementPanel(SensorParametersPanel parent, Component left, Component right) {

        this.sensorParametersPanel = parent;
        this.left = left;
        this.right = right;

        FlowLayout flowLayout = new FlowLayout(FlowLayout.RIGHT);
        flowLayout.setHgap(10);
        setLayout(flowLayout);
        setBorder(new EmptyBorder(0, 0, 0, 0));

        // Sizes are set on the passed components themselves, so they change for anyone else
        // holding them; FlowLayout honours these preferred sizes.
        left.setPreferredSize(new Dimension(150, 28));
        right.setPreferredSize(new Dimension(110, 23));

        // добавляем на панель
        add(left);
        add(right);
    }
}
