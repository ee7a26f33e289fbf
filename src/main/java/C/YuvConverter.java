package C;

import java.awt.image.BufferedImage;

/**
 * Converts YUV 4:2:0 planes to packed pixels.
 */
public final class YuvConverter {
    private YuvConverter() {
    }

    /**
     * Writes width pixels a row for height rows into pixels, whose rows are width long. The luma
     * rows are stride long and the chroma rows stride / 2. Each plane byte is its sample minus 128.
     * For TYPE_INT_BGR the red and blue bytes trade places.
     */
    public static void toRgb(byte[] Y, byte[] V, byte[] U, int[] pixels, int stride, int width,
            int height, int type) {
        boolean bgr = BufferedImage.TYPE_INT_BGR == type;
        int half = stride >> 1;
        int o = 0;
        for (int y = 0; y < height; y++) {
            int l = y * stride;
            int c = (y >> 1) * half;
            for (int x = 0; x < width; x++) {
                // BT.601 studio range: luma 16 to 235 and chroma centred on 128, so the stored
                // luma byte plus 112 is the luma minus 16.
                int e = 298 * (Y[l + x] + 112) + 128;
                int u = U[c + (x >> 1)];
                int v = V[c + (x >> 1)];
                int r = clip((e + 409 * v) >> 8);
                int g = clip((e - 100 * u - 208 * v) >> 8);
                int b = clip((e + 516 * u) >> 8);
                if (bgr) {
                    pixels[o++] = 0xFF000000 | (b << 16) | (g << 8) | r;
                } else {
                    pixels[o++] = 0xFF000000 | (r << 16) | (g << 8) | b;
                }
            }
        }
    }

    private static int clip(int n) {
        return n < 0 ? 0 : (n > 255 ? 255 : n);
    }
}
