/*
 * Reads the image's dimensions once, then picks a power-free sample size from those dimensions,
 * decodes a downsampled bitmap, rotates JPEGs by their EXIF orientation and writes a PNG or
 * quality-60 JPEG to outputFile. The constructor must run before compressToFile, because it fills
 * width and height, which calculateInSampleSize reads and then rounds up in place. inputProvider
 * is opened separately for the bounds read, the full decode, the JPEG check and the orientation
 * read. For that to work, each open must yield the image from its beginning.
 */
package image.compress;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import top.zibin.luban.InputStreamProvider;

/**
 * 根据图片尺寸计算采样率，压缩后写入目标文件
 */

public class ImageCompressor {

    public File outputFile;
    public InputStreamProvider inputProvider;
    public int width,height;
    public boolean usePng;

    public ImageCompressor(InputStreamProvider inputProvider, File outputFile,boolean usePng) throws IOException {
        this.outputFile = outputFile;
        this.inputProvider=inputProvider;
        this.usePng=usePng;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding returns no bitmap and only fills outWidth and outHeight.
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeStream(inputProvider.open(), null, options);
        this.width = options.outWidth;
        this.height = options.outHeight;
    }

    public File compressToFile() throws IOException {
        // 计算出压缩比例
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = calculateInSampleSize();
        Bitmap bitmap = BitmapFactory.decodeStream(inputProvider.open(), null, options);

        // 压缩
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Bitmap rotatedBitmap = bitmap;
        ExifHelper exifHelper=ExifHelper.SINGLE;
        // Non-JPEG input skips rotation, so the decoded bitmap is compressed as it is.
        if (exifHelper.isJPG(inputProvider.open())) {
            rotatedBitmap = rotateBitmap(bitmap, exifHelper.getOrientation(inputProvider.open()));
        }
        // Android ignores the quality value of 60 for PNG output.
        rotatedBitmap.compress(usePng?Bitmap.CompressFormat.PNG:Bitmap.CompressFormat.JPEG, 60, outputStream);
        rotatedBitmap.recycle();

        // 写入file
        FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
        // The finally block closes the file stream even when the write fails.
        try {
            fileOutputStream.write(outputStream.toByteArray());
            fileOutputStream.flush();
        } finally {
            fileOutputStream.close();
        }
        outputStream.close();

        return outputFile;
    }

    // 宽高先取偶数，再按长短边比例和长边长度决定采样率
    public final int calculateInSampleSize() {
        int w = this.width;
        // Odd sizes are rounded up by one, so 1079 becomes 1080. The rounded values are stored
        // back into the fields, which makes a second call give the same result.
        if (w % 2 == 1) {
            w +=1;
        }
        this.width = w;
        int h = this.height;
        if (h % 2 == 1) {
            h +=1;
        }
        this.height = h;

        int longSide = Math.max(w, h);
        int shortSide = Math.min(width, height);

        // The ratio is never above 1, because the short side is divided by the long side.
        float scale = ((float) shortSide / longSide);
        if (scale <=1 && scale > 0.5625) {
            // Example: 3000x4000 gives a scale of 0.75 and a long side of 4000, so the sample size
            // is 2. A long side of exactly 4990 misses both range tests and falls to 4990/1280 =
            // 3.
            if (longSide < 1664) {
                return 1;
            } else if (longSide < 4990) {
                return 2;
            } else if (longSide > 4990 && longSide < 10240) {
                return 4;
            } else {
                int sampleSize = longSide / 1280;
                return sampleSize == 0 ? 1 : sampleSize;
            }
        } else if (scale <= 0.5625 && scale > 0.5) {
            // Example: 1080x1920 has a scale of exactly 0.5625, which lands here and gives
            // 1920/1280 = 1.
            int sampleSize = longSide / 1280;
            return sampleSize == 0 ? 1 : sampleSize;
        } else {
            // Because longSide * scale equals shortSide, this works out to ceil(shortSide / 1280).
            // For example, 1000x3000 gives ceil(0.78) = 1.
            return (int) Math.ceil(longSide / (1280.0 / scale));
        }
    }

    public final Bitmap rotateBitmap(Bitmap bitmap, int orientation) {

        Matrix matrix = new Matrix();
        // The orientation value is used directly as degrees of rotation about the origin.
        // createBitmap then crops to the full source size and filters the result.
        matrix.postRotate(orientation);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
    }

}
