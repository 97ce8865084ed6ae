/*
 * Paints the panel by stretching one classpath image over its whole area, then drawing a second
 * image centred horizontally along the top edge; both images are read again on every repaint.
 */
import java.awt.Graphics;
import java.awt.Image;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

class FooterPanel extends JPanel {

	private final String fillerImage;
	private final String footerImage;

	FooterPanel() {
		// Filler Image
		fillerImage = "filler.png";
		// Footer Image
		footerImage = "foot.png";
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		Image filler = null;
		Image footer = null;
		// A failed read is logged and leaves the image null, so its drawing step is skipped.
		try {
			filler = ImageIO.read(this.getClass()
					.getResource("/" + fillerImage));
		} catch (IOException ex) {
			Logger.getLogger(FooterPanel.class.getName()).log(Level.SEVERE,
					null, ex);
		}
		try {
			footer = ImageIO.read(this.getClass().getResource(
					"/" + footerImage));
		} catch (IOException ex) {
			Logger.getLogger(FooterPanel.class.getName()).log(Level.SEVERE,
					null, ex);
		}

		// filling the background
		if (filler != null) {
			Image scaled = filler.getScaledInstance(this.getWidth(),
					this.getHeight(), Image.SCALE_DEFAULT);
			g.drawImage(scaled, 0, 0, this);
		}

		// draw the horizontally centered image
		if (footer != null) {
			// For a 400-pixel panel and 100-pixel image, x is (400 - 100) / 2 = 150.
			g.drawImage(footer, (this.getWidth() - footer.getWidth(this)) / 2,
					0, this);
		}
	}
}
