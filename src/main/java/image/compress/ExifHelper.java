package image.compress;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads what ImageCompressor needs from an image stream: whether it is a JPEG (it starts with the
 * SOI marker FF D8) and the rotation, in degrees, that its EXIF orientation asks for. Each call
 * reads and closes the stream it is given.
 */
public enum ExifHelper {
    SINGLE;

    public boolean isJPG(InputStream input) {
        try {
            return input != null && input.read() == 0xFF && input.read() == 0xD8;
        } catch (IOException e) {
            return false;
        } finally {
            close(input);
        }
    }

    /** 0, 90, 180 or 270; 0 when the image has no orientation or it can't be read. */
    public int getOrientation(InputStream input) {
        if (input == null) return 0;
        try {
            return new ExifInterface(input).getRotationDegrees();
        } catch (IOException e) {
            return 0;
        } finally {
            close(input);
        }
    }

    private static void close(InputStream input) {
        if (input == null) return;
        try {
            input.close();
        } catch (IOException ignored) {
            // nothing to do
        }
    }
}
