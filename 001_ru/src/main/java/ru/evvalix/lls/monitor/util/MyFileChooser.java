/*
 * File chooser that records whether its latest action event was an approval, so callers can ask
 * afterward whether a file was accepted.
 */
package ru.evvalix.lls.monitor.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;

public class MyFileChooser extends JFileChooser {

    private boolean approveSelection = false;

    public MyFileChooser() {
        approveSelection = false;
        this.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // JFileChooser fires "ApproveSelection" on approval and "CancelSelection" on
                // cancel; any command other than approval clears the flag.
                if (e.getActionCommand().equalsIgnoreCase("ApproveSelection")) {
                    approveSelection = true;
                } else {
                    approveSelection = false;
                }
            }
        });
    }

    public boolean isSelectionApproved() {
        return approveSelection;
    }

}
