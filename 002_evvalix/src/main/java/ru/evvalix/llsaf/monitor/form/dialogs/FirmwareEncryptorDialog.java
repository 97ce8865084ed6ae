/*
 * Modal dialog that turns a plain firmware image into a zip of the encrypted image and a passport.
 * Open reads a file of 1 to MAX_FIRMWARE_SIZE bytes into plainFirmware and shows its hex dump.
 * Save requires that field to be set; it parses the four key fields, pads and encrypts the image
 * with encryptBytes, appends the getCrc result and builds the passport text. saveEncryptedFirmware
 * then hashes both arrays with MD5 and writes them as two zip entries that carry the hash as their
 * comment. Show builds the dialog and opens it on the event thread.
 */
package ru.evvalix.llsaf.monitor.form.dialogs;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import ru.evvalix.lls.monitor.util.LanguageFile;
import ru.evvalix.lls.monitor.util.MyFileChooser;
import ru.evvalix.lls.monitor.util.PropertyFile;
import ru.evvalix.lls.monitor.util.SimpleFilter;

/*
 * Класс реализует диалог шифрования прошивки
 * и сохранения в zip-архив двух файлов: бинарной прошивки (LLD.ofw)
 * и текстового файла с паспортом прошивки (PASSPORT.txt).
 */
public class FirmwareEncryptorDialog extends JDialog{
	/**
	 * 0xFC0 is 4032 bytes, a multiple of 8, so the padded image fills whole cipher blocks and
	 * encryption keeps its length.
	 */
	private static final int MAX_FIRMWARE_SIZE = 0xFC0; // максимально допустимый размер прошивки

	private static final int PASSPORT_SIZE = 29; // паспорт: дата (16 символов) и версия прошивки (13 символов)
	private static final int PASSPORT_TEXT_OFFSET = 16;

	/**
	 * Image loaded by the Open button. It stays null until a valid file is read, and Save refuses
	 * to run while it is null.
	 */
	private byte[] plainFirmware;

	/**
	 * The firmware binary is padded to MAX_FIRMWARE_SIZE, encrypted with the four key words and
	 * followed by its CRC16, low byte first; the passport is the date, then the 13-char version
	 * text that the upload writes into page 0.
	 */
	public FirmwareEncryptorDialog(Frame parent, final PropertyFile propertyFile, LanguageFile languageFile){
		super(parent, true);
		setTitle("Шифрование прошивки");
		setResizable(false);

		final JTextField tfFirmware = new JTextField(36);
		tfFirmware.setEditable(false);
		final JTextField[] tfKey = new JTextField[4];
		final JTextField tfPassport = new JTextField(13);
		final JTextArea taDump = new JTextArea(8, 48);
		taDump.setEditable(false);
		taDump.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 11));
		JButton bOpen = new JButton("Открыть...");
		JButton bSave = new JButton("Зашифровать и сохранить");
		JButton bClose = new JButton("Закрыть");

		MainPanel panel = new MainPanel(6);
		panel.add(new JLabel("Прошивка"));
		panel.add(tfFirmware, 4);
		panel.add(bOpen);
		panel.add(new JLabel("Ключ"));
		for (int i = 0; i < tfKey.length; i++){
			// Each key field starts as eight zeros, the toHexString form of 0.
			panel.add(tfKey[i] = new JTextField(toHexString(0), 8));
		}
		panel.add(new JLabel());
		panel.add(new JLabel("Версия (паспорт)"));
		panel.add(tfPassport, 5);
		panel.add(new JScrollPane(taDump), 6);
		panel.add(bSave, 3);
		panel.add(bClose, 3);
		add(panel);

		bOpen.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				MyFileChooser fc = new MyFileChooser();
				fc.setCurrentDirectory(new File(propertyFile.getProperty("firmware", "")));
				fc.setDialogTitle("Открыть файл прошивки");
				fc.showOpenDialog(FirmwareEncryptorDialog.this);
				File selectedFile = fc.getSelectedFile();
				if (selectedFile == null || !fc.isSelectionApproved()) return;
				try{
					byte[] bytes = Files.readAllBytes(selectedFile.toPath());
					// An empty or oversize file is rejected, and any image loaded earlier is kept.
					if (bytes.length == 0 || bytes.length > MAX_FIRMWARE_SIZE){
						showMessage("Размер прошивки должен быть от 1 до " + MAX_FIRMWARE_SIZE + " байт");
						return;
					}
					plainFirmware = bytes;
					tfFirmware.setText(selectedFile.getAbsolutePath());
					taDump.setText(getHexDump(bytes));
				}catch (IOException ex){
					showMessage("Ошибка: " + ex);
				}
			}
		});

		bSave.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if (plainFirmware == null){
					showMessage("Выберите файл прошивки");
					return;
				}
				int[] key = new int[tfKey.length];
				try{
					for (int i = 0; i < key.length; i++){
						// Parsed as a long and then narrowed, so FFFFFFFF becomes -1 as an int;
						// blank or non-hex text throws and stops the save.
						key[i] = (int) Long.parseLong(tfKey[i].getText().trim(), 16);
					}
				}catch (NumberFormatException ex){
					showMessage("Ключ: четыре шестнадцатеричных числа до FFFFFFFF");
					return;
				}
				// The new array is zero-filled, so the bytes past the loaded image are encrypted
				// as zeros.
				byte[] padded = new byte[MAX_FIRMWARE_SIZE];
				System.arraycopy(plainFirmware, 0, padded, 0, plainFirmware.length);
				byte[] encrypted = encryptBytes(padded, key);
				int crc = getCrc(encrypted);
				// The output is 4034 bytes: the encrypted image, then the CRC of the encrypted
				// bytes with the low byte first, so CRC 0x1234 is stored as 34 12.
				byte[] firmware = new byte[MAX_FIRMWARE_SIZE + 2];
				System.arraycopy(encrypted, 0, firmware, 0, encrypted.length);
				firmware[MAX_FIRMWARE_SIZE] = (byte) crc;
				firmware[MAX_FIRMWARE_SIZE + 1] = (byte) (crc >> 8);
				taDump.setText("CRC = " + toHexString(crc) + "\n" + getHexDump(encrypted));

				byte[] passport = new byte[PASSPORT_SIZE];
				// The date pattern gives exactly 16 characters and the version is space-padded or
				// cut to 13, so the text is always 29 characters, matching PASSPORT_SIZE. Casting
				// each char to byte keeps only its low 8 bits.
				String text = String.format("%-16.16s%-13.13s", new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date()), tfPassport.getText());
				for (int i = 0; i < passport.length; i++){
					passport[i] = (byte) text.charAt(i);
				}
				saveEncryptedFirmware(firmware, passport);
			}
		});

		bClose.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				dispose();
			}
		});
	}
	
	private class MainPanel extends JPanel{

		private GridBagLayout layout;
		private GridBagConstraints gbc;
		private int cols; //maximum columns

		public MainPanel(int cols) {

			super();
			setLayout(layout = new GridBagLayout());
			gbc = new GridBagConstraints();
			gbc.anchor = GridBagConstraints.NORTHEAST;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.gridheight = 1;
			gbc.gridwidth = 1;
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.insets = new Insets(5, 5, 5, 5);

			this.cols = cols;
		}  

		/**
		 * Places comp across "others" columns, then moves the cursor right or wraps to a new row
		 * once the span reaches the last column. With cols 6, the firmware row puts the label at
		 * 0, the field at 1 to 4 and the button at 5, then wraps; bSave spans 0 to 2 and bClose
		 * spans 3 to 5.
		 */
		public Component add(Component comp, int others) {
			gbc.gridwidth = others;

			layout.setConstraints(comp, gbc);

			if (gbc.gridx < cols - others) {
				gbc.gridx += others;
			} else {
				gbc.gridy++;
				gbc.gridx = 0;
			}
			return super.add(comp);
		}
		
		/**
		 * Overrides JPanel.add, so plain add calls also go through the grid cursor with a span of
		 * 1.
		 */
		public Component add(Component comp) {
			return add(comp, 1);
		}
	}
	
	public void showMessage(final String body, final String caption, final int typeOfMessage){
		// The message box is shown later on the event thread, so the caller returns immediately
		// instead of waiting for the box to close.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(null, body, caption, typeOfMessage);
			}
		});
	}

	/**
	 * Same as the three-argument form, with a fixed caption and the information icon.
	 */
	public void showMessage(final String body){
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(null, body, "LLD Monitor", JOptionPane.INFORMATION_MESSAGE);
			}
		});
	}
	
	private void saveEncryptedFirmware(byte[] firmware, byte[] passport){
		MyFileChooser fc = new MyFileChooser();
		fc.setFileFilter(new SimpleFilter("omz", "Evvalix firmware files (*.omz)"));
		fc.setDialogTitle("Сохранить файл прошивки");
		fc.showSaveDialog(this.getOwner());			
		File selectedFile = fc.getSelectedFile();		
		// Nothing is written when the chooser returns no file or the selection was not approved.
		if (selectedFile == null) return;		
		if (fc.isSelectionApproved()){	
			try{
//// Объединяем оба файла для подсчёта MD5
				byte[] buffer = new byte[firmware.length + passport.length];
				for (int i = 0; i < firmware.length; i++){
					buffer[i] = firmware[i];
				}
				for (int i = firmware.length; i < buffer.length; i++){
					buffer[i] = passport[i - firmware.length];
				}
				// The hash covers the 4034-byte image followed by the 29-byte passport, 4063 bytes
				// in all.
				MessageDigest md = MessageDigest.getInstance("MD5");
				buffer = md.digest(buffer);
				StringBuffer hexContentDigest = new StringBuffer();
				for (int i = 0; i < buffer.length; i++) {
					// Adding 0x100 forces three hex digits, so dropping the first one keeps any
					// leading zero: byte 0x0A gives 10a and then 0a, for 32 lowercase digits in
					// all.
					hexContentDigest.append(Integer.toHexString(0x0100 + (buffer[i] & 0x00FF)).substring(1));
				}
				String calculatedHash = hexContentDigest.toString();
				System.out.println("calculatedHash= " + calculatedHash);

/// Пишем зип архив с хэшем в комменте
				String[] fileNames = new String[]{"LLD.ofw", "PASSPORT.txt"};
				byte[][] content = new byte[][]{firmware, passport};
				try (ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(selectedFile))) {
					for (int i = 0; i < fileNames.length; i++) {
						ZipEntry zipAdd = new ZipEntry(fileNames[i]);
						// Both entries carry the same comment, the hash of both contents together.
						zipAdd.setComment(calculatedHash);
						zipOut.putNextEntry(zipAdd);
						zipOut.write(content[i], 0, content[i].length);
						zipOut.closeEntry();
					}
				} catch (IOException e) {
					System.out.println("Error " + e);
					showMessage("Ошибка: " + e);
				}
				
			}catch (Exception e){
				showMessage("Ошибка: " + e);
				e.printStackTrace();
			}
		}
	}
	
	private String toHexString(long l){
		// Eight uppercase hex digits with leading zeros, so 0 becomes 00000000.
		return String.format("%08X", l);
	}
	
	private String getHexDump(byte[] bytes){
		String result = "";
		for (int i = 0; i < bytes.length; i++){
			// Masking with 0xFF prints a byte of -1 as FF. A line break follows every 64 bytes, so
			// 4032 bytes give 63 lines.
			result += String.format("%02X ", bytes[i] & 0xFF);
			if ((i + 1) % 64 == 0) result += "\n";
		}
		return result;
	}
	
///// Шифрование упрощенным TEA (Tiny Encryption Algorithm)
//// диапазон байт от 00...FF обработается в диапазоне 00000000...000000FF
	private byte[] encryptBytes(byte[] bytes, int k[]){		
		int v[] = new int[2];
		// Rounded up to whole 8-byte blocks, so a short last block is written in full.
		byte[] encryptedBytes = new byte[(bytes.length + 7) / 8 * 8];
		// Each 8-byte block is encrypted on its own with the same key, so identical plain blocks
		// give identical output.
		for (int index = 0; index < bytes.length; index += 8){
			byte block[] = new byte[8];
			for (int i = 0; i < 8; i++){
				if (index + i >= bytes.length) continue;  // последний блок может быть не полный, заполняем частично
				block[i] = bytes[index + i];
			} 
			// Little-endian: block[0] is the lowest byte of v[0] and block[4] the lowest byte of v[1].
			v[0] = (block[0] & 0xFF) | ((block[1] & 0xFF) << 8) | ((block[2] & 0xFF) << 16) | ((block[3] & 0xFF) << 24);
			v[1] = (block[4] & 0xFF) | ((block[5] & 0xFF) << 8) | ((block[6] & 0xFF) << 16) | ((block[7] & 0xFF) << 24);
			teaEncrypt(v, k);
			byte[] buffer = new byte[]{(byte) (v[0] >> 0 & 0xFF), (byte) (v[0] >> 8 & 0xFF), (byte) (v[0] >> 16 & 0xFF), (byte) (v[0] >> 24 & 0xFF), 
					(byte) (v[1] >> 0 & 0xFF), (byte) (v[1] >> 8 & 0xFF), (byte) (v[1] >> 16 & 0xFF), (byte) (v[1] >> 24 & 0xFF)};	
			System.arraycopy(buffer, 0, encryptedBytes, index, 8);
		}
		return encryptedBytes;
	}
	
	private void teaEncrypt(int [] v, int [] k){
		int v0 = v[0];
		int v1 = v[1];
		int s = 0;
		int delta = 0x9E3779B9;    
		int k0 = k[0];
		int k1 = k[1];
		int k2 = k[2];
		int k3 = k[3];
		int n = 32;
		while (n-->0){
			// s falls by delta in each of the 32 rounds and feeds both halves.
			s -= delta;
			// Because + binds tighter than ^, each step XORs three terms. Masking to a long makes
			// >> 5 shift in zero bits, and += narrows the long result back to int, wrapping modulo
			// 2^32.
			v0 += ((v1 << 4)  + k0) ^ (v1 + s) ^ ((v1 & 0xFFFFFFFFL) >> 5) + k1;
			v1 += ((v0 << 4)  + k2) ^ (v0 + s) ^ ((v0 & 0xFFFFFFFFL) >> 5) + k3;
		}
		v[0] = v0;
		v[1] = v1;
	}	

/// возвращает CRC16 (полином 0x1021) для массива данных
    private int getCrc(byte[] data){
        // The register starts with all 16 bits set, and each byte is fed in most significant bit
        // first.
        int sum = 0xFFFF;
        for(int i = 0, len = data.length; len-->0; ){
            // A negative byte sign-extends into the bits above 15. Those bits never feed back into
            // the low 16, and the final mask drops them, so the result matches that of an unsigned
            // byte.
            sum ^= (data[i++]) << 8; // сдвиг влево направлен на 8 бит
            for(int j = 8; j-->0; ) // XOR - исключающее ИЛИ
                sum = ((sum & 0x8000) != 0) ? ((sum << 1) ^ 0x1021) : (sum << 1);
        }
        return sum & 0xFFFF;
    }	

    public static void Show(final JFrame parent, final PropertyFile propertyFile, final LanguageFile languageFile){
        EventQueue.invokeLater(new Runnable(){
            @Override
            public void run(){
            	FirmwareEncryptorDialog dlg = new FirmwareEncryptorDialog(parent, propertyFile, languageFile);
                // pack sizes the dialog to its layout, and the null reference in the next call
                // centres it on the screen.
                dlg.pack();
                dlg.setLocationRelativeTo(null);
                dlg.addWindowListener(new WindowAdapter(){
                	
                    @Override
                    public void windowClosing(final WindowEvent evt){
                    }
                });
                dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                // The dialog is modal, so this call blocks inside the event-thread task until the
                // dialog is closed and disposed.
                dlg.setVisible(true);
            }
        });
    }
}
