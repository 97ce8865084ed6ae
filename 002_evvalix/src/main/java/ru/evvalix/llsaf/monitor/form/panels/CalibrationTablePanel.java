/*
 * Provides an editable two-column table that maps litres to a sensor value N for one sensor, with
 * mouse, focus and key listeners driving cell editing and row insertion and deletion. The fields
 * lastRow, lastCol and lastValue are shared by those listeners: they record which cell was last
 * put into editing and the number it held then, which verifyCell uses as the fallback when the
 * typed text is not a number. verifyCell clamps values, deleteSpaces drops rows with blank cells,
 * and sortTable validates, normalises and orders rows by litres; checkTable and showDiagram both
 * sort first. Subclasses supply addValue, and changeOutputSignalType rescales the N column to a
 * new range.
 */
package ru.evvalix.llsaf.monitor.form.panels;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

import ru.evvalix.llsaf.monitor.form.MainForm;
import ru.evvalix.llsaf.monitor.form.dialogs.CalibrationTableDiagram;
import ru.evvalix.llsaf.monitor.io.OutputSignalType;
import ru.evvalix.lls.monitor.io.messages.BasicMessage;
import ru.evvalix.lls.monitor.util.LanguageFile;
import ru.evvalix.lls.monitor.util.PropertyFile;

public abstract class CalibrationTablePanel extends BasicPanel
{

    private JTable table;
    private JFrame parentFrame;
    private int sensorNmb;
    private OutputSignalType currentOutputSignalType = OutputSignalType.OFF;
    private final double MAX_V = 7000; //максимальное значение выходной величины
    /**
     * Upper bound for the N column used by verifyCell; changeOutputSignalType replaces it,
     * together with MIN_N, after rescaling the existing values.
     */
    private double MAX_N = 4095; //максимальное значение N
    private double MIN_N = 0.0; //минимальное значение N
    private double lastValue; //последнее значение, которое было в редактируемой ячейке. Подставляется при ошибочном вводе
    /**
     * lastCol and lastRow start at -1, meaning no cell has been put into editing yet; keyReleased
     * only validates the previous cell once both are zero or more.
     */
    private int lastCol = -1;
    private int lastRow = -1;

    /**
     * Конструктор класса CalibrationTablePanel
     */
    public CalibrationTablePanel(final JFrame parentFrame, int sensorNmb, PropertyFile props, LanguageFile languageFile)
    {
        super(props, languageFile);
        setBorder(new EmptyBorder(0, 0, 0, 0));

        this.parentFrame = parentFrame;
        this.sensorNmb = sensorNmb;
        // The model is built with one placeholder row and the headers "Litres" and "N" so that
        // both columns exist; the headers are replaced from the language file and the placeholder
        // row is removed further down, so the table starts empty.
        DefaultTableModel dtm = new DefaultTableModel(new Object[][]
                {
                    {"0.0", "0.0"}
                }, new String[]
                {
                    "Litres", "N"
                });
        table = new JTable(dtm)
        {
            /**
             * Переопределение метода, для изменения размеры шрифта
             */
            public TableCellEditor getCellEditor(int row, int column)
            {
                // Runs each time JTable fetches an editor, so the 20-point font is applied to the
                // editor component before every edit; the cast assumes the default editor is a
                // DefaultCellEditor.
                TableCellEditor cellEditor = super.getCellEditor(row, column);
                ((DefaultCellEditor) cellEditor).getComponent().setFont(new Font("Default", Font.PLAIN, 20));
                return cellEditor;
            }
        };
        table.setFont(new Font("Default", Font.PLAIN, 20));
        table.setRowHeight(25);
        table.addMouseListener(new MouseAdapter()
        {

            public void mouseClicked(MouseEvent e)
            {
                // A click first drops rows with a blank cell and then validates every cell with
                // 0.0 as the fallback, so any text left unparsable becomes 0.0 before the clicked
                // cell is edited.
                deleteSpaces();

                for (int i = 0; i < table.getRowCount(); i++)
                {
                    for (int j = 0; j < table.getColumnCount(); j++)
                    {
                        verifyCell(i, j, 0.0);
                    }
                }
                lastCol = table.getSelectedColumn();
                lastRow = table.getSelectedRow();
                // Editing is started on the clicked cell at once, so one click is enough to type;
                // the text is then fully selected so typing replaces the old value.
                table.editCellAt(lastRow, lastCol);
                if (table.getEditorComponent() != null)
                {
                    JTextField textField = (JTextField) table.getEditorComponent();
                    try
                    {
                        // The value read here is the fallback later passed to verifyCell if the
                        // user leaves this cell with text that is not a number.
                        lastValue = Double.parseDouble(textField.getText()); //записываем последнее значение
                    }
                    catch (NumberFormatException nfe)
                    {
                        lastValue = 0.0;
                    }
                    textField.setSelectionStart(0);
                    textField.setSelectionEnd(textField.getText().length());
                }

            }
        });

        //стандартными методом не удается отловить потерю фокуса таблицей
        //поэтому отлавливаем фокус на компоненте, который JTable добавляет в контейнер. этот компонент и дает фокус
        table.addFocusListener(new FocusListener()
        {

            public void focusGained(FocusEvent e)
            {
            }

            public void focusLost(FocusEvent e)
            {
                // Row and column are captured when the table loses focus, so the listener added
                // below validates the cell that the editor belonged to even if the selection
                // changes later.
                final int col = table.getSelectedColumn();
                final int row = table.getSelectedRow();
                if (e.getOppositeComponent() instanceof JTextField)
                {
                    final JTextField textField = (JTextField) e.getOppositeComponent();
                    FocusListener[] fls = textField.getFocusListeners();
                    // The first two focus listeners of the editor field are kept and any after
                    // them are removed, so listeners added on earlier focus losses do not pile up
                    // on the reused editor and each loss of focus adds only one.
                    for (int j = 2; j < fls.length; j++)
                    {
                        textField.removeFocusListener(fls[j]);
                    }
                    textField.addFocusListener(new FocusListener()
                    {

                        public void focusGained(FocusEvent e)
                        {
                            try
                            {
                                lastValue = Double.parseDouble(textField.getText()); //записываем последнее значение, которое содержалось в данной ячейке
                            }
                            catch (NumberFormatException nfe)
                            {
                                lastValue = 0.0;
                            }
                            textField.setSelectionStart(0);
                            textField.setSelectionEnd(textField.getText().length());

                        }

                        public void focusLost(FocusEvent e)
                        {
                            deleteSpaces();
                            // On leaving the editor field, blank rows are removed and the captured
                            // cell is validated with the value it held when the field gained
                            // focus, so invalid text reverts to that number.
                            verifyCell(row, col, lastValue);
                        }
                    });
                }
            }
        });
        table.getColumnModel().getColumn(0).setHeaderValue(this.getLanguageFile().getProperty("0036", "###"));
        table.getColumnModel().getColumn(1).setHeaderValue(this.getLanguageFile().getProperty("0037", "###"));
        // Removes the placeholder row; rows are added later through addRow or addValue.
        dtm.removeRow(0);


        JScrollPane sP = new JScrollPane(table);
        sP.setBorder(new EmptyBorder(0, 0, 0, 0));
        // EXPERT_MODE 0 gives a 300-pixel-high scroll area and 1 a 500-pixel one; any other value
        // leaves the preferred size unset.
        int expertLevel = props.getProperty("EXPERT_MODE", 0);
        switch (expertLevel)
        {
            case 0:
                sP.setPreferredSize(new Dimension(305, 300));
                break;
            case 1:
                sP.setPreferredSize(new Dimension(305, 500));
                break;
        }
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setCellSelectionEnabled(true);
        this.add(sP);
        // The cast makes parentFrame required to be a MainForm; the F8 and F2 handlers use it.
        final MainForm mf = (MainForm) parentFrame;

        //F8 в таблице привязывается к действию удаления вкладки главной формы
        table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0), "RemoveTabAction");
        table.getActionMap().put("RemoveTabAction", new AbstractAction()
        {

            // The form's remove-tab action is looked up when F8 is pressed, since the first
            // table is built before the form creates it; parentFrame must be a MainForm or the
            // cast above throws.
            public void actionPerformed(ActionEvent e)
            {
                mf.getRemoveTabAction().actionPerformed(e);
            }
        });

        // Overrides the cell-selection setting made above.
        table.setCellSelectionEnabled(false);
        table.addKeyListener(new KeyListener()
        {

            public void keyTyped(KeyEvent e)
            {
            }

            public void keyPressed(KeyEvent e)
            {
                switch (e.getKeyCode())
                {
                    case KeyEvent.VK_ENTER:
                    case KeyEvent.VK_TAB:
                        // Editing is stopped first so the typed text reaches the model before the
                        // selection is checked and a new row is appended.
                        if (table.getCellEditor() != null)
                        {
                            table.getCellEditor().stopCellEditing();
                        }
                        // Enter or Tab on the N column of the last row appends a row through
                        // addValue; its two cells are then validated so blank or invalid text
                        // becomes 0.0.
                        if ((table.getSelectedRow() == table.getRowCount() - 1) && (table.getSelectedColumn() == 1))
                        {
                            addValue();
                            verifyCell(table.getRowCount() - 1, 0, 0.0);
                            verifyCell(table.getRowCount() - 1, 1, 0.0);
                        }
                        break;
                    case KeyEvent.VK_DOWN:
                        if (table.getCellEditor() != null)
                        {
                            table.getCellEditor().stopCellEditing();
                        }
                        // Down on the last row appends a new row in the same way, whichever column
                        // is selected.
                        if (table.getSelectedRow() == table.getRowCount() - 1)
                        {
                            addValue();
                            verifyCell(table.getRowCount() - 1, 0, 0.0);
                            verifyCell(table.getRowCount() - 1, 1, 0.0);
                        }
                        break;
                    case KeyEvent.VK_DELETE:
                        // The Delete key is consumed so that the editor or other listeners do not
                        // act on it; keyReleased also returns early for Delete because the editor
                        // is reopened here.
                        e.consume();
                        if (table.getCellEditor() != null)
                        {
                            table.getCellEditor().stopCellEditing();
                        }
                        // deleteRow keeps the last remaining row and moves the selection, so the
                        // editor is then reopened on the newly selected cell and lastValue is
                        // refreshed from it.
                        deleteRow(table.getSelectedRow());

                        lastCol = table.getSelectedColumn();
                        lastRow = table.getSelectedRow();
                        table.editCellAt(lastRow, lastCol);
                        if (table.getEditorComponent() != null)
                        {
                            JTextField textField = (JTextField) table.getEditorComponent();
                            try
                            {
                                lastValue = Double.parseDouble(textField.getText()); //записываем последнее значение
                            }
                            catch (NumberFormatException nfe)
                            {
                                lastValue = 0.0;
                            }
                            textField.setSelectionStart(0);
                            textField.setSelectionEnd(textField.getText().length());

                        }
                        break;
                    case KeyEvent.VK_F2:
                        MainForm mainForm = (MainForm) parentFrame;
                        // F2 saves the vehicle profile through the main form's action.
                        mainForm.getSaveVehicleProfileAction().doAction();
                        break;
                    case KeyEvent.VK_INSERT:
                        if (table.getCellEditor() != null)
                        {
                            table.getCellEditor().stopCellEditing();
                        }
                        // Insert commits any edit, drops blank rows, appends a row and then
                        // selects and scrolls to it so the new row is visible even in a long
                        // table.
                        deleteSpaces();
                        addValue();
                        table.setRowSelectionInterval(table.getRowCount() - 1, table.getRowCount() - 1);
                        table.scrollRectToVisible(table.getCellRect(table.getRowCount() - 1, 1, true));
                        verifyCell(table.getRowCount() - 1, 0, 0.0);
                        verifyCell(table.getRowCount() - 1, 1, 0.0);
                        break;

                }
            }

            public void keyReleased(KeyEvent e)
            {
                // keyReleased runs after arrow keys or Tab have moved the selection, so comparing
                // with lastRow and lastCol tells whether the user moved to another cell.
                final int col = table.getSelectedColumn();
                final int row = table.getSelectedRow();

                if (e.getKeyCode() == KeyEvent.VK_DELETE)
                {
                    return;
                }
                if ((col != lastCol) || (row != lastRow))
                {
                    int currRow = row;
                    // When the row changed, blank rows are removed and the row index is read
                    // again, because removing a row above the selection shifts its index.
                    if (row != lastRow)
                    {
                        deleteSpaces();
                        currRow = table.getSelectedRow();
                    }
                    // The cell left behind is validated with its pre-edit value as fallback; for
                    // example leaving "12a" in a cell that held 5.0 puts 5.0 back.
                    if ((lastCol >= 0) && (lastRow >= 0)) //предыдущее значение было в границех таблицы. его надо проверить
                    {
                        deleteSpaces();
                        verifyCell(lastRow, lastCol, lastValue);
                    }
                    lastCol = col;
                    lastRow = currRow;
                    // The new cell is put into editing and its current number recorded, so the
                    // next move can validate it the same way.
                    table.editCellAt(lastRow, lastCol);
                    if (table.getEditorComponent() != null)
                    {
                        JTextField textField = (JTextField) table.getEditorComponent();
                        try
                        {
                            lastValue = Double.parseDouble(textField.getText()); //записываем последнее значение, которое содержалось в данной ячейке
                        }
                        catch (NumberFormatException nfe)
                        {
                            lastValue = 0.0;
                        }
                        textField.setSelectionStart(0);
                        textField.setSelectionEnd(textField.getText().length());
                    }
                }
            }
        });
    }

    /**
     * Вызывается при изменении типа выходного сигнала
     * @param ost
     * @param max
     * @param min
     */
    public void changeOutputSignalType(OutputSignalType ost, double max, double min)
    {
        // Returns without touching the table when the signal type and the N range are all
        // unchanged.
        if ((currentOutputSignalType == ost) && (MAX_N == max) && (MIN_N == min))
        {
            return;
        }
        final double k;
        currentOutputSignalType = ost;
        // Stopping the editor first commits any pending text so it is rescaled with the rest of
        // the column.
        if (table.getCellEditor() != null)
        {
            table.getCellEditor().stopCellEditing();
        }
        // Maps each N linearly from the old range onto the new one: for an old range 0 to 4095 and
        // a new range 0 to 20, k is 20/4095, so 2047.5 becomes 10.0 and 4095 becomes 20.0.
        k = (max - min) / (MAX_N - MIN_N);
        for (int i = 0; i < getModel().getRowCount(); i++)
        {
            double oldValue = 0.0;
            try
            {
                oldValue = Double.parseDouble((String) getModel().getValueAt(i, 1));
            }
            catch (NumberFormatException nfe)
            {
                // Rows whose N cell is not a number are left unchanged.
                continue;
            }
            // The result is rounded half-up to one decimal place before being stored as text.
            getModel().setValueAt(Double.toString(new BigDecimal(k * (oldValue - MIN_N) + min).setScale(1, RoundingMode.HALF_UP).doubleValue()), i, 1);
        }
        // The new bounds are stored only after the loop, since every row's conversion needs the
        // old MIN_N and MAX_N.
        MAX_N = max;
        MIN_N = min;
        return;

    }

    /**
     * Метод добавления новой строки в таблицу
     * @param litres
     * @param n
     */
    public void addRow(double litres, double n)
    {
        ((DefaultTableModel) table.getModel()).insertRow(table.getRowCount(), new String[]
                {
                    Double.valueOf(litres).toString(), Double.valueOf(n).toString()
                });
        return;
    }

    /**
     * Абстрактный метод добавления новой строки в таблицу
     * (реализуется дочерним классом)
     */
    public abstract void addValue();

    /**
     * Удаление строки с номером row. После удаления выделяется строка на её месте,
     * либо последняя строка таблицы. Единственная оставшаяся строка не удаляется
     * @param row
     */
    protected synchronized void deleteRow(int row)
    {
        // The last remaining row is never removed; with no row selected nothing is.
        if (table.getRowCount() <= 1 || row < 0)
        {
            return;
        }
        if ((row >= 0) && (row < table.getRowCount()))
        {
            ((DefaultTableModel) table.getModel()).removeRow(row);
        }
        // When the deleted row was last, the selection moves to the new last row.
        if (row >= table.getRowCount())
        {
            // Example: with three rows, deleting row 2 leaves two, so row 2 is now past the end
            // and the selection moves to row 1.
            row = table.getRowCount() - 1;
        }
        table.setRowSelectionInterval(row, row);
        return;
    }

    /**
     * Показывает диаграмму текущей таблицы
     * @param sensorNumber
     * @throws java.lang.NumberFormatException
     */
    public void showDiagram(int sensorNumber) throws NumberFormatException
    {
        // Sorting first hands the diagram rows in ascending litres order; a NumberFormatException
        // raised while sorting reaches the caller.
        sortTable();
        CalibrationTableDiagram.Show(parentFrame, (DefaultTableModel) table.getModel(), sensorNumber);
    }

    /**
     * Метод проверки таблицы на минотонность.
     * @return 0 - таблица ок
     *         1 - повтор
     *         2 - немонотонность
     */
    public int checkTable()
    {
        // The table is sorted by litres first, so equal litres values end up next to each other
        // and one pass finds any repeat.
        sortTable();
        DefaultTableModel dtm = (DefaultTableModel) table.getModel();
        if (dtm.getRowCount() <= 1)
        {
            return 0;
        }
        // Result 1 means two rows share a litres value; this check runs before the N check, so a
        // table with both problems returns 1.
        double previousValue = Double.parseDouble((String) dtm.getValueAt(0, 0));
        double nextValue;

        for (int i = 1; i < dtm.getRowCount(); i++)
        {
            nextValue = Double.parseDouble((String) dtm.getValueAt(i, 0));
            if (nextValue == previousValue)
            {
                return 1;
            }
            previousValue = nextValue;
        }

        // The direction is chosen by comparing the first and last N: if the last is larger, N must
        // rise strictly down the table, otherwise it must fall strictly.
        if (Double.parseDouble((String) dtm.getValueAt(0, 1)) < Double.parseDouble((String) dtm.getValueAt(dtm.getRowCount() - 1, 1))) //возрастание
        {
            previousValue = Double.parseDouble((String) dtm.getValueAt(0, 1));
            for (int i = 1; i < dtm.getRowCount(); i++)
            {
                nextValue = Double.parseDouble((String) dtm.getValueAt(i, 1));
                if (nextValue <= previousValue)
                {
                    return 2;
                }
                previousValue = nextValue;
            }
        }
        else
        {
            // For falling N the walk goes from the last row upward and requires each value to be
            // larger than the one below; for example N of 30, 20, 10 passes, while 30, 20, 20
            // returns 2.
            previousValue = Double.parseDouble((String) dtm.getValueAt(dtm.getRowCount() - 1, 1));
            for (int i = dtm.getRowCount() - 2; i >= 0; i--)
            {
                nextValue = Double.parseDouble((String) dtm.getValueAt(i, 1));
                if (nextValue <= previousValue)
                {
                    return 2;
                }
                previousValue = nextValue;
            }
        }

        return 0;
    }

    /**
     * сoртировка пузырьком
     */
    private void sortTable() throws NumberFormatException
    {
        try
        {
            // When no cell is being edited getCellEditor returns null and the resulting exception
            // is ignored; otherwise the pending text is committed before sorting.
            table.getCellEditor().stopCellEditing();
        }
        catch (Exception exc)
        {
        }
        deleteSpaces();
        DefaultTableModel dtm = (DefaultTableModel) table.getModel();
        for (int i = 0; i < table.getRowCount(); i++)
        {
            for (int j = 0; j < table.getColumnCount(); j++)
            {
                // Every cell is validated with 0.0 as the fallback, so non-numeric text becomes
                // 0.0 and values are clamped before parsing.
                verifyCell(i, j, 0.0);
            }
        }
        for (int i = 0; i < dtm.getRowCount(); i++)
        {
            // Trims both cells of every row; verifyCell has already written them back in
            // Double.toString form.
            dtm.setValueAt(((String) dtm.getValueAt(i, 0)).trim(), i, 0);
            dtm.setValueAt(((String) dtm.getValueAt(i, 1)).trim(), i, 1);
        }
        double litres, n;
        for (int i = 0; i < dtm.getRowCount(); i++)
        {
            try
            {
                litres = Double.parseDouble((String) dtm.getValueAt(i, 0));
                n = Double.parseDouble((String) dtm.getValueAt(i, 1));
            }
            catch (NumberFormatException nfe)
            {
                throw nfe;
            }
            // Both cells are rewritten in Double.toString form, so every cell holds text that
            // parses back to the same number during the swaps below.
            dtm.setValueAt(Double.toString(litres), i, 0);
            dtm.setValueAt(Double.toString(n), i, 1);
        }
        // Bubble sort by the litres column in ascending order, swapping N with its litres value;
        // for litres 10, 5, 7 the first pass gives 5, 7, 10 and later passes change nothing. Rows
        // with equal litres are not swapped.
        for (int out = 0; out < dtm.getRowCount(); out++)
        {
            for (int in = 0; in < dtm.getRowCount() - 1 - out; in++)
            {
                litres = Double.parseDouble((String) dtm.getValueAt(in, 0));
                if (litres > Double.parseDouble((String) dtm.getValueAt(in + 1, 0))) //меняем строки местами
                {
                    litres = Double.parseDouble((String) dtm.getValueAt(in, 0));
                    n = Double.parseDouble((String) dtm.getValueAt(in, 1));
                    dtm.setValueAt(dtm.getValueAt(in + 1, 0), in, 0);
                    dtm.setValueAt(dtm.getValueAt(in + 1, 1), in, 1);
                    dtm.setValueAt(Double.toString(litres), in + 1, 0);
                    dtm.setValueAt(Double.toString(n), in + 1, 1);
                }
            }
        }
    }

    /**
     * Метод проверки значений в клетке таблицы
     * @param row - номер строки
     * @param col - номер столбца
     * @param value - значение, на которое заменяется ошибочное
     */
    private void verifyCell(int row, int col, double value)
    {
        DefaultTableModel dtm = (DefaultTableModel) table.getModel();
        double cellValue;
        // Indices outside the table are ignored, so callers can pass -1 when nothing is selected.
        if ((row < 0) || (row >= dtm.getRowCount()) || (col < 0) || (col >= dtm.getColumnCount()))
        {
            return;
        }
        try
        {
            // Cells are assumed to hold Strings; text that does not parse after trimming is
            // replaced by the supplied fallback value.
            cellValue = Double.parseDouble(((String) dtm.getValueAt(row, col)).trim());
        }
        catch (NumberFormatException nfe)
        {
            cellValue = value;
        }
        // Negative values become 0 in both columns before the column-specific limits apply.
        if (cellValue < 0)
        {
            cellValue = 0;
        }
        switch (col)
        {
            case 0:
                // Litres are limited to MAX_V, so "8000" is stored as "7000.0".
                if (cellValue > MAX_V)
                {
                    cellValue = MAX_V;
                }
                dtm.setValueAt(Double.valueOf(cellValue).toString(), row, col);
                break;
            case 1:
                // N is clamped into MIN_N to MAX_N after the zero floor; with MIN_N of 400, "-3"
                // first becomes 0 and is then raised to 400.0.
                if (cellValue > MAX_N)
                {
                    cellValue = MAX_N;
                }
                if (cellValue < MIN_N)
                {
                    cellValue = MIN_N;
                }
                dtm.setValueAt(Double.valueOf(cellValue).toString(), row, col);
                break;
        }
        return;
    }

    /**
     * Удаление в таблице пустых строк
     */
    private void deleteSpaces()
    {
        DefaultTableModel dtm = (DefaultTableModel) table.getModel();
        // A table with one row or none is left alone, so blank rows are never removed down to an
        // empty table.
        if (dtm.getRowCount() <= 1)
        {
            return;
        }
        for (int i = 0; i < dtm.getRowCount(); i++) //удаляем строки с пустыми ячейками
        {
            if (((String) dtm.getValueAt(i, 0)).trim().equals("") || ((String) dtm.getValueAt(i, 1)).trim().equals("")) //удаляем строку и начинаем проверку сначала
            {
                dtm.removeRow(i);
                // After a removal the scan restarts from row 0, because i becomes -1 and the loop
                // increment brings it back to 0; it stops as soon as only one row remains.
                i = -1;
                if (dtm.getRowCount() <= 1)
                {
                    return;
                }
            }
        }
        return;

    }

    /**
     * Установка номера сенсора, для которого относится таблица, расположенная на этой табе
     * @param nmb - номер сенсора
     */
    public void setSensorNmb(int nmb)
    {
        sensorNmb = nmb;
    }

    /**
     * Возвращает номер датчика, для которого относится таблица, расположенная на этой табе
     * @return
     */
    public int getSensorNmb()
    {
        return sensorNmb;
    }

    /**
     * Возвращает номер выбранной строки
     * @return
     */
    public int getSelectedRow()
    {
        return table.getSelectedRow();
    }

    /**
     * Устанавливает значение N выбранной строки таблицы
     * @param value
     */
    public void setValueOnSelectedRow(double value)
    {
        int selRow = table.getSelectedRow();
        // Does nothing when no row is selected.
        if ((selRow < 0) || (selRow >= table.getRowCount()))
        {
            return;
        }
        // An open editor on the N column is stopped first, because committing it later would write
        // its text over the value set here.
        if (table.getSelectedColumn() == 1)
        {
            if (table.getCellEditor() != null)
            {
                table.getCellEditor().stopCellEditing();
            }
        }
        ((DefaultTableModel) table.getModel()).setValueAt(Double.toString(value), selRow, 1);
    }

    /**
     * Возвращает модель таблицы
     * @return
     */
    public DefaultTableModel getModel()
    {
        return (DefaultTableModel) table.getModel();
    }

    /**
     * Возвращает JTable в чистом виде
     * @return
     */
    public JTable getTable()
    {
        return table;
    }

    /**
     * Переход панели в состояние активного режима
     * @param versMessage - версность прибора, значение этого объекта зависит от типа привязанного прибора
     */
    protected void setConnectedMode(BasicMessage versMessage)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Переход панели в состояние бездействия
     *
     */
    protected void setInitErrorMode()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Переход панели в режим поиска компонента
     */
    protected void setConnectingMode()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Переход панели в режим обновления
     */
    protected void setBootloaderMode()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Переопределение метода попытки переключения языка
     */
    public void setCaptions()
    {
        // Reloads both column headers from the language file, using "###" when a key is missing.
        table.getColumnModel().getColumn(0).setHeaderValue(this.getLanguageFile().getProperty("0036", "###"));
        table.getColumnModel().getColumn(1).setHeaderValue(this.getLanguageFile().getProperty("0037", "###"));
    }
}
