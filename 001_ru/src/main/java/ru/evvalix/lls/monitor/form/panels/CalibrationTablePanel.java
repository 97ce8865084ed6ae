/*
 * Builds the editable two-column calibration table for one sensor, with a litres column and an N
 * column, and keeps it usable by cleaning and clamping cell text whenever the user clicks, types,
 * moves or leaves a cell. Mouse, focus and key handlers share lastRow, lastCol and lastValue: each
 * time a cell starts editing, its old numeric value is saved, so a non-numeric edit can be put
 * back when the user leaves that cell. New rows come from the subclass's addValue. checkTable and
 * showDiagram sort the rows by litres before they check them or draw them.
 */
package ru.evvalix.lls.monitor.form.panels;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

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

import ru.evvalix.lls.monitor.form.MainForm;
import ru.evvalix.lls.monitor.form.dialogs.CalibrationTableDiagram;
import ru.evvalix.lls.monitor.io.messages.BasicMessage;
import ru.evvalix.lls.monitor.util.LanguageFile;
import ru.evvalix.lls.monitor.util.PropertyFile;

/**
 * Панель с таблицей градуировки
 */
public abstract class CalibrationTablePanel extends BasicPanel {

    private JTable table;//таблица с градуировочными данными
    private JFrame parentFrame;//основная форма
    private int sensorNmb; //номер сенсора


    /**
     * Upper bound applied by verifyCell to the litres column; larger entries are cut down to this
     * value.
     */
    private final double MAX_V = 99999.0;
    /**
     * Upper bound applied by verifyCell to the N column, after the value is truncated to an int.
     */
    private final int MAX_N = 4095;


    /**
     * Set each time a cell starts editing, or 0.0 when its text is not a number; verifyCell writes
     * it back if the edited text cannot be parsed, so typing "abc" over "12.5" restores 12.5.
     */
    private double lastValue;//последнее значение в ячейке, до ее редактирования
    /**
     * Cell that was last put into editing; -1 means no cell has been visited yet, and keyReleased
     * skips verifying in that case.
     */
    private int lastCol = -1, lastRow = -1;


    /**
     * frame must be the application's MainForm, because it is cast to one below and the F2 and F8
     * keys call into it; i is stored as the sensor number.
     */
    public CalibrationTablePanel(JFrame frame, int i, PropertyFile propertyFile, LanguageFile languageFile) {
        super(propertyFile, languageFile);

        this.setBorder(new EmptyBorder(0, 0, 0, 0));

        parentFrame = frame;
        sensorNmb = i;//номер сенсора

        //создание модели для таблицы
        DefaultTableModel defaultTableModel = new DefaultTableModel(new Object[][]{{"0.0", "0"}}, new String[]{"Litres", "N"});

        // Every editor the table hands out gets the same 20-point font as the table itself. The
        // cast assumes JTable's default editors, which are DefaultCellEditor instances.
        table = new JTable(defaultTableModel) {//создание таблицы (с одной строкой и двумя колонками)
            public TableCellEditor getCellEditor(int row, int col) {
                TableCellEditor cellEditor = super.getCellEditor(row, col);
                ((DefaultCellEditor) cellEditor).getComponent().setFont(new Font("Default", Font.PLAIN, 20));
                return cellEditor;
            }
        };

        table.setFont(new Font("Default", Font.PLAIN, 20));// - задается шрифт
        table.setRowHeight(25);//задается высота строк

        //задание обработчика щелчков мыши
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent mouseEvent) {

                //проверка таблицы (удаление пустых строк, проверка каждой ячейки (вызов verifyCell))
                deleteSpaces();
                // The fallback value 0.0 turns any cell that still holds non-numeric text into 0
                // before the clicked cell opens for editing.
                for (int i = 0; i < table.getRowCount(); i++) {
                    for (int j = 0; j < table.getColumnCount(); j++) {
                        verifyCell(i, j, 0.0);
                    }
                }
                lastCol = table.getSelectedColumn();//сохранение номера выбираемого столбца
                lastRow = table.getSelectedRow();//сохранение номера выбираемой строки
                // With no cell selected the indexes are -1, no editor is started, and the null
                // check below skips the rest.
                table.editCellAt(lastRow, lastCol);//задается редактирование ячейки <номер строки, номер столбца>
                if (table.getEditorComponent() != null) { //если ячейка имеет компоненту-редактор
                    JTextField textField = (JTextField) table.getEditorComponent(); //преобразовать его к типу JTextField
                    try {
                        lastValue = Double.parseDouble(textField.getText());//прочитать текст
                    } catch (NumberFormatException e) {
                        lastValue = 0.0;
                    }
                    // The whole text is selected so that typing replaces the old value instead of
                    // adding to it.
                    textField.setSelectionStart(0);
                    textField.setSelectionEnd(textField.getText().length());//установить курсор на весь текст
                }
            }
        });


        table.addFocusListener(new FocusListener() {//задается реакция на потерю фокуса
            public void focusGained(FocusEvent focusEvent) {
            }

            public void focusLost(FocusEvent focusEvent) {
                // The selection is captured now, at the moment the table loses focus, so the
                // listener added below verifies this cell even if the selection changes later.
                final int selectedColumn = table.getSelectedColumn();
                final int selectedRow = table.getSelectedRow();

                // Only a move into a text field, such as the cell editor, is handled; focus going
                // anywhere else does nothing here.
                if (focusEvent.getOppositeComponent() instanceof JTextField) {
                    final JTextField textField = (JTextField) focusEvent.getOppositeComponent();
                    //возвращает массив всех фокус-листнеров, зарегистрированных в текстовом поле
                    final FocusListener[] arrayFocusListener = textField.getFocusListeners();

                    // Listeners from index 2 onward are removed before one more is added, so focus
                    // moving into the same field again and again keeps its listener count at no
                    // more than three.
                    for (int i = 2; i < arrayFocusListener.length; i++) {
                        textField.removeFocusListener(arrayFocusListener[i]);
                    }

                    textField.addFocusListener(new FocusListener() {

                        // Saves the field's current value as the fallback each time it gains
                        // focus, and selects its text so typing replaces it.
                        public void focusGained(FocusEvent focusEvent) {
                            try {
                                lastValue = Double.parseDouble(textField.getText());
                            } catch (NumberFormatException e) {
                                lastValue = 0.0;
                            }
                            textField.setSelectionStart(0);
                            textField.setSelectionEnd(textField.getText().length());
                        }

                        @Override
                        public void focusLost(FocusEvent focusEvent) {
                            //проверка таблицы
                            deleteSpaces();
                            // When the field loses focus, blank rows are dropped and the captured
                            // cell is clamped; unparsable text reverts to lastValue.
                            verifyCell(selectedRow, selectedColumn, lastValue);
                        }
                    });

                }

            }
        });
        //задаются названия колонок таблицы

        table.getColumnModel().getColumn(0).setHeaderValue(getLanguageFile().getProperty("0036", "###"));
        // The header texts come from the language file and fall back to "###"; setCaptions applies
        // the same keys again later.
        table.getColumnModel().getColumn(1).setHeaderValue(getLanguageFile().getProperty("0037", "###"));
        //удаляется начальная строка таблицы
        defaultTableModel.removeRow(0);

        JScrollPane scrollPane = new JScrollPane(table);

        scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));

        // EXPERT_MODE only changes the height of the scroll pane; a value other than 0 or 1 sets
        // no preferred size.
        switch (propertyFile.getProperty("EXPERT_MODE", 0)) {
            case 0:
                scrollPane.setPreferredSize(new Dimension(305, 340));
                break;
            case 1:
                scrollPane.setPreferredSize(new Dimension(305, 400));
                break;
        }

        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);//задается режим изменения размера колонок для сохранения общего размера
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);//режим выбора одной строки
        table.setCellSelectionEnabled(true);//разрешено выбирать ячейки

        this.add(scrollPane);


        // Throws ClassCastException at construction if the frame passed in is not a MainForm.
        final MainForm mainForm = (MainForm) parentFrame;


        // The binding is in the table's default input map, so F8 acts only while the table has
        // focus.
        table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0), "RemoveTabAction");
        table.getActionMap().put("RemoveTabAction", new AbstractAction() {

            // The form's remove-tab action is looked up when F8 is pressed, since the first
            // table is built before the form creates it.
            @Override
            public void actionPerformed(ActionEvent e) {
                mainForm.getRemoveTabAction().actionPerformed(e);
            }
        });

        table.setCellSelectionEnabled(false);


        table.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent e) {
                // Key listeners run before JTable's own key bindings, so a row appended here
                // already exists when the table's built-in action for the same key moves the
                // selection.
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_F2:
                        ((MainForm) parentFrame).getSaveVehicleProfileAction().doAction();
                        break;
                    case KeyEvent.VK_DELETE:
                        // Consuming the event keeps the table's own handling of Delete from acting
                        // on the cell. The open edit is committed first, so the row is removed
                        // with its current text.
                        e.consume();
                        if (table.getCellEditor() != null) {
                            table.getCellEditor().stopCellEditing();
                        }
                        // After the row is gone, editing restarts on whatever cell is now
                        // selected, and lastValue is saved again just as a mouse click does.
                        deleteRow(table.getSelectedRow());
                        lastCol = table.getSelectedColumn();//сохранение номера выбираемого столбца
                        lastRow = table.getSelectedRow();//сохранение номера выбираемой строки
                        table.editCellAt(lastRow, lastCol);//задается редактирование ячейки <номер строки, номер столбца>
                        if (table.getEditorComponent() != null) { //если ячейка имеет компоненту-редактор
                            JTextField textField = (JTextField) table.getEditorComponent(); //преобразовать его к типу JTextField
                            try {
                                lastValue = Double.parseDouble(textField.getText());//прочитать текст
                            } catch (NumberFormatException ex) {
                                lastValue = 0.0;
                            }
                            textField.setSelectionStart(0);
                            textField.setSelectionEnd(textField.getText().length());//установить курсор на весь текст
                        }
                        break;
                    // Insert commits any edit, drops blank rows, asks the subclass to append a
                    // row, then selects and scrolls to that row and clamps both of its cells.
                    case KeyEvent.VK_INSERT:
                        if (table.getCellEditor() != null) {
                            table.getCellEditor().stopCellEditing();
                        }
                        deleteSpaces();
                        addValue();

                        table.setRowSelectionInterval(table.getRowCount() - 1, table.getRowCount() - 1);
                        table.scrollRectToVisible(table.getCellRect(table.getRowCount() - 1, 1, true));

                        verifyCell(table.getRowCount() - 1, 0, 0.0);
                        verifyCell(table.getRowCount() - 1, 1, 0.0);
                        break;
                    // Pressing Down on the last row appends a fresh row first, so the arrow moves
                    // into it instead of stopping.
                    case KeyEvent.VK_DOWN:
                        if (table.getCellEditor() != null) {
                            table.getCellEditor().stopCellEditing();
                        }
                        if (table.getSelectedRow() == table.getRowCount() - 1) {
                            addValue();
                            verifyCell(table.getRowCount() - 1, 0, 0.0);
                            verifyCell(table.getRowCount() - 1, 1, 0.0);
                        }
                        break;
                    // Tab and Enter add a row only from the last row's N cell, the final cell of
                    // the table, so moving on lands in a new row.
                    case KeyEvent.VK_TAB:
                    case KeyEvent.VK_ENTER:
                        if (table.getCellEditor() != null) {
                            table.getCellEditor().stopCellEditing();
                        }
                        if (table.getSelectedRow() == table.getRowCount() - 1 && table.getSelectedColumn() == 1) {
                            addValue();
                            verifyCell(table.getRowCount() - 1, 0, 0.0);
                            verifyCell(table.getRowCount() - 1, 1, 0.0);
                        }
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void keyReleased(KeyEvent e) {
                final int selectedColumn = table.getSelectedColumn();
                int selectedRow = table.getSelectedRow();


                // Delete is fully handled in keyPressed, including restarting the editor.
                if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                    return;
                }

                // Keys that did not move the selection, such as plain typing inside the editor,
                // leave the current cell alone.
                if (selectedColumn == lastCol && selectedRow == lastRow) {
                    return;
                }

                // Dropping blank rows can shift rows up, so the selected row is read again
                // afterwards.
                if (selectedRow != lastRow) {
                    deleteSpaces();
                    selectedRow = table.getSelectedRow();
                }

                if (lastCol >= 0 && lastRow >= 0) {
                    deleteSpaces();
                    // The cell being left is clamped, and unparsable text in it reverts to the
                    // value it had when editing began.
                    verifyCell(lastRow, lastCol, lastValue);
                }

                lastCol = selectedColumn;//сохранение номера выбираемого столбца
                lastRow = selectedRow;//сохранение номера выбираемой строки
                // The newly selected cell becomes the tracked cell and starts editing, with its
                // old value saved and its text selected.
                table.editCellAt(lastRow, lastCol);//задается редактирование ячейки <номер строки, номер столбца>
                if (table.getEditorComponent() != null) { //если ячейка имеет компоненту-редактор
                    JTextField textField = (JTextField) table.getEditorComponent(); //преобразовать его к типу JTextField
                    try {
                        lastValue = Double.parseDouble(textField.getText());//прочитать текст
                    } catch (NumberFormatException ex) {
                        lastValue = 0.0;
                    }
                    textField.setSelectionStart(0);
                    textField.setSelectionEnd(textField.getText().length());//установить курсор на весь текст
                }

            }
        });
    }

    /* добавление строки (L, N) в конец таблицы */
    public void addRow(double L, int N) {
        ((DefaultTableModel) table.getModel()).insertRow(table.getRowCount(), new String[]{((Double) L).toString(), ((Integer) N).toString()});
    }

    /**
     * Implemented by the subclass to append one row; the key handlers then clamp both cells of the
     * last row.
     */
    public abstract void addValue();

    /*удаление строки по номеру*/
    protected synchronized void deleteRow(int selectedRow) {
        // The last remaining row is never deleted, so the table always keeps at least one row once
        // filled; with no row selected nothing is deleted.
        if (table.getRowCount() <= 1 || selectedRow < 0) {
            return;
        }
        // Example: with 3 rows and row 2 deleted, 2 rows remain, the index 2 is now past the end,
        // and the selection moves to row 1.
        if (selectedRow >= 0 && selectedRow < table.getRowCount()) {
            ((DefaultTableModel) table.getModel()).removeRow(selectedRow);
        }
        if (selectedRow >= table.getRowCount()) {
            selectedRow = table.getRowCount() - 1;
        }

        table.setRowSelectionInterval(selectedRow, selectedRow);
    }

    /* показ диаграммы (калибровочной зависимости) */
    public void showDiagram(int sensor_nmb) throws NumberFormatException {
        // Sorting first gives the diagram rows ordered by litres; a NumberFormatException from
        // sorting reaches the caller.
        sortTable();
        CalibrationTableDiagram.Show(parentFrame, (DefaultTableModel) table.getModel(), sensor_nmb);
    }

    /*проверка таблицы
     возвращаемые значение:
     0 - нет проблем
     1 - ошибка (не уникальные значения L)
     2 - ошибка (значения N не растут)*/
    public int checkTable() {
        double currentL = 0, previousL;
        int currentN = 0, previousN;

        // The rows come back sorted by litres and normalised, so equal litres values sit next to
        // each other and one pass over neighbours finds them.
        sortTable();
        DefaultTableModel defaultTableModel = (DefaultTableModel) table.getModel();
        // An empty table or a single row always passes.
        if (defaultTableModel.getRowCount() <= 1) {
            return 0;
        }

        previousL = Double.parseDouble((String) defaultTableModel.getValueAt(0, 0));
        for (int i = 1; i < defaultTableModel.getRowCount(); i++) {
            currentL = Double.parseDouble((String) defaultTableModel.getValueAt(i, 0));
            if (currentL == previousL) {
                return 1;
            }
            previousL = currentL;
        }

        // N must change strictly in one direction, and the first and last rows decide which one.
        // Example: N of 100, 200, 150 counts as rising and fails at 150; N of 300, 200, 100 is
        // checked from the bottom up as 100 < 200 < 300 and passes; equal end values, such as 5
        // and 5, take the second branch and fail.
        if (Integer.parseInt((String) defaultTableModel.getValueAt(0, 1))
                < Integer.parseInt((String) defaultTableModel.getValueAt(defaultTableModel.getRowCount() - 1, 1))) {
            previousN = Integer.parseInt((String) defaultTableModel.getValueAt(0, 1));
            for (int i = 1; i < defaultTableModel.getRowCount(); i++) {
                currentN = Integer.parseInt((String) defaultTableModel.getValueAt(i, 1));

                if (currentN <= previousN) {
                    return 2;
                }
                previousN = currentN;
            }
        } else {
            previousN = Integer.parseInt((String) defaultTableModel.getValueAt(defaultTableModel.getRowCount() - 1, 1));
            for (int i = defaultTableModel.getRowCount() - 2; i >= 0; i--) {
                currentN = Integer.parseInt((String) defaultTableModel.getValueAt(i, 1));
                if (currentN <= previousN) {
                    return 2;
                }
                previousN = currentN;
            }
        }
        return 0;
    }

    /*сортировка значений таблицы*/
    private void sortTable() throws NumberFormatException {
        double currentL, localLastValue;
        int currentN;

        try {
            // The exception is ignored so a table with no open editor, where getCellEditor is
            // null, still sorts; otherwise the edit in progress is committed first.
            table.getCellEditor().stopCellEditing();
        } catch (Exception e) {
        }

        deleteSpaces();
        DefaultTableModel defaultTableModel = (DefaultTableModel) table.getModel();
        // Clamping every cell with fallback 0.0 turns non-numeric text into 0, so the parsing
        // below normally succeeds.
        for (int i = 0; i < table.getRowCount(); i++) {
            for (int j = 0; j < table.getColumnCount(); j++) {
                verifyCell(i, j, 0.0);
            }
        }
        for (int i = 0; i < defaultTableModel.getRowCount(); i++) {
            defaultTableModel.setValueAt(((String) defaultTableModel.getValueAt(i, 0)).trim(), i, 0);
            defaultTableModel.setValueAt(((String) defaultTableModel.getValueAt(i, 1)).trim(), i, 1);
        }

        // Rewrites each cell in canonical form, so "5" in the litres column becomes "5.0" and both
        // columns compare and display the same way.
        for (int i = 0; i < defaultTableModel.getRowCount(); i++) {
            try {
                currentL = Double.parseDouble((String) defaultTableModel.getValueAt(i, 0));
                currentN = Integer.parseInt((String) defaultTableModel.getValueAt(i, 1));
            } catch (NumberFormatException e) {
                throw e;
            }
            defaultTableModel.setValueAt(Double.toString(currentL), i, 0);
            defaultTableModel.setValueAt(Integer.toString(currentN), i, 1);
        }

        // сортировка
        for (int i = 0; i < defaultTableModel.getRowCount(); i++) {
            // Bubble sort by litres, ascending, that swaps both cells of a row. It swaps only when
            // strictly greater, so rows with equal litres keep their order. Example: rows of 20.0
            // and 10.0 are swapped to 10.0 and 20.0.
            for (int j = 0; j < defaultTableModel.getRowCount() - 1 - i; j++) {
                localLastValue = Double.parseDouble((String) defaultTableModel.getValueAt(j, 0));
                if (localLastValue > Double.parseDouble((String) defaultTableModel.getValueAt(j + 1, 0))) {
                    // This local only holds the swap copy; the lastValue field is not changed by
                    // sorting.
                    double lastValue = localLastValue;
                    int lastN = Integer.parseInt((String) defaultTableModel.getValueAt(j, 1));
                    defaultTableModel.setValueAt(defaultTableModel.getValueAt(j + 1, 0), j, 0);
                    defaultTableModel.setValueAt(defaultTableModel.getValueAt(j + 1, 1), j, 1);
                    defaultTableModel.setValueAt(Double.toString(lastValue), j + 1, 0);
                    defaultTableModel.setValueAt(Integer.toString(lastN), j + 1, 1);
                }
            }
        }
    }

    /*исправление числа в ячейке в корректный диапазон*/
    private void verifyCell(int row, int col, double value) {
        DefaultTableModel defaultTableModel = (DefaultTableModel) table.getModel();
        // Row or column indexes out of range, such as -1 when nothing is selected, are ignored.
        if (row < 0 || row >= defaultTableModel.getRowCount() || col < 0 || col >= defaultTableModel.getColumnCount()) {
            return;
        }

        double currentL;

        // Text that cannot be parsed is replaced by the fallback passed in: 0.0 from the cleanup
        // passes, or the saved lastValue when the user leaves an edited cell.
        try {
            currentL = Double.parseDouble(((String) defaultTableModel.getValueAt(row, col)).trim());
        } catch (NumberFormatException e) {
            currentL = value;
        }
        if (currentL < 0) {
            currentL = 0;
        } // < 0
        // Example: "-3" in the litres column becomes "0.0". In the N column, "12.9" becomes "12",
        // and "5000.7" is truncated to 5000 and then clamped to "4095". Any other column is left
        // as it is.
        switch (col) {
            case 0:
                if (currentL > MAX_V) {
                    currentL = MAX_V;
                }
                defaultTableModel.setValueAt(((Double) currentL).toString(), row, col);
                break;
            case 1:
                if ((int) currentL > MAX_N) {
                    currentL = MAX_N;
                }
                defaultTableModel.setValueAt((Integer.valueOf((int) currentL)).toString(),
                        row, col);
                break;
        }
    }

    /*удаление пустых строк и строк с незначащими символами*/
    private void deleteSpaces() {
        DefaultTableModel defaultTableModel = (DefaultTableModel) table.getModel();
        // A lone row is kept even when it is blank, so cleanup never empties a table that has one
        // row.
        if (defaultTableModel.getRowCount() <= 1) {
            return;
        }
        for (int i = 0; i < defaultTableModel.getRowCount(); i++) {
            if (((String) defaultTableModel.getValueAt(i, 0)).trim().equals("")
                    || ((String) defaultTableModel.getValueAt(i, 1)).trim().equals("")) {
                defaultTableModel.removeRow(i);
                // Restarting after a removal avoids skipping the row that shifted up; with the
                // loop's i++ the next check starts again at row 0.
                i = -1;
                if (defaultTableModel.getRowCount() <= 1) {
                    return;
                }
            }
        }
    }

    public void setSensorNmb(int nmb) {
        sensorNmb = nmb;
    }

    public int getSensorNmb() {
        return sensorNmb;
    }

    public int getSelectedRow() {
        return table.getSelectedRow();
    }

    /**
     * Writes the value into the N column of the selected row. An edit open in that column is
     * stopped first, so its commit does not later overwrite the new value; with no row selected
     * nothing happens.
     */
    public void setValueOnSelectedRow(final int value) {
        int index = table.getSelectedRow();
        if (index < 0 || index >= table.getRowCount()) {
            return;
        }
        if (table.getSelectedColumn() == 1) {
            if (table.getCellEditor() != null) {
                table.getCellEditor().stopCellEditing();
            }
        }
        ((DefaultTableModel) table.getModel()).setValueAt(Integer.toString(value), index, 1);
    }

    public DefaultTableModel getModel() {
        return (DefaultTableModel) table.getModel();
    }

    public JTable getTable() {
        return table;
    }

    @Override
    protected void setConnectedMode(BasicMessage message) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void setConnectingMode() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void setInitErrorMode() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void setBootloaderMode() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setCaptions() {
        // Applies the header text again from the current language file, using the same keys as the
        // constructor.
        table.getColumnModel().getColumn(0).setHeaderValue(getLanguageFile().getProperty("0036", "###"));
        table.getColumnModel().getColumn(1).setHeaderValue(getLanguageFile().getProperty("0037", "###"));
    }


}
