/*
 * Decodes an image file with ImageIO and hands it to the system clipboard wrapped in a small
 * Transferable that offers only the image flavor, so pasting yields the decoded pixels rather than
 * the file.
 */
package JP.BrileTec.screenshotutility.util;

import java.awt.AWTError;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.nio.file.Path;

import javax.imageio.ImageIO;

/**
 * Puts an image file on the system clipboard.
 */
public final class ImageClipboard {
    private ImageClipboard() {
    }

    /**
     * Returns false when the file can't be read as an image or there is no clipboard, as in a
     * headless JVM.
     */
    public static boolean copyImage(Path path) {
        try {
            BufferedImage image = ImageIO.read(path.toFile());
            // ImageIO.read gives null when no installed reader recognizes the file format.
            if (image == null) {
                return false;
            }
            // A null owner means no callback runs when another program later replaces the
            // clipboard contents.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new ImageSelection(image), null);
            return true;
        } catch (Exception | AWTError ignored) {
            return false;
        }
    }

    private record ImageSelection(Image image) implements Transferable {
        @Override
        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[] {DataFlavor.imageFlavor};
        }

        @Override
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return DataFlavor.imageFlavor.equals(flavor);
        }

        @Override
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
            // Any other flavor is refused by throwing, as the Transferable contract requires.
            if (!isDataFlavorSupported(flavor)) {
                throw new UnsupportedFlavorException(flavor);
            }
            return image;
        }
    }
}
