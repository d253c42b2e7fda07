/*
 * Resamples ARGB pixel arrays read from images and turns them into new images through the
 * application's image factory. scaleRegion sends whole-image scaling by exactly two to halveSize
 * or doubleSize. Otherwise it calls resampleInto once per target row, and area mode reads through
 * pixelAt so that neighbours past an edge clamp to the border. toBmpBytes turns an image into BMP
 * bytes, and loadBitmap copies what it loads via copyBitmap.
 */
package app.text;

import app.core.AppContext;
import java.io.IOException;

/**
 * Bitmap resize and convert operations.
 * Most notable low-level raster methods:
 * doubleSize(), halveSize(), scaleRegion()
 */
public class BitmapOps {

	/**
	 * Reads a pixel, clamping the coordinates to the image edges.
	 */
	static int pixelAt(int[] pixels, int width, int height, int x, int y) {
		if (x < 0) x = 0;
		else if (x >= width) x = width - 1;
		if (y < 0) y = 0;
		else if (y >= height) y = height - 1;
		// The pixel array is row-major: with width 4 and height 3, (5, -1) clamps to (3, 0) and
		// reads index 3.
		return pixels[x + y * width];
	}

	public static Image loadBitmap(String path) throws IOException {
		return copyBitmap(AppContext.getInstance().getImageFactory().loadImage(path));
	}

	/**
	 * Doubles the image size by duplicating every pixel horizontally
	 * and vertically.
	 */
	public static Image doubleSize(Image image) {
		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();
		int[] rgb = new int[(imageWidth<<1) * (imageHeight<<1)];
		// A scan length of four widths, which is two output rows, puts source row r at the start
		// of output row 2r, leaving room to expand in place.
		image.getRgb(rgb, 0, imageWidth<<2, 0, 0, imageWidth, imageHeight);
		int rowWidth = imageWidth<<1;
		int lines = imageHeight<<1;
		for (int yr = 0, yw = 0; yr < lines; yr += 2) {
			// Going right to left, writes never reach a pixel still to be read: a row A,B becomes
			// A,B,B,B and then A,A,B,B. The arraycopy then duplicates it into the next row.
			for (int xr = rowWidth - 1; xr >= 0; xr -= 2) {
				int color = rgb[(xr>>1) + yw];
				rgb[yw + xr] = color;
				rgb[yw + xr - 1] = color;
			}
			System.arraycopy(rgb, yw, rgb, yw + rowWidth, rowWidth);
			yw += rowWidth<<1;
		}
		return AppContext.getInstance().getImageFactory().createRgbImage(rgb, rowWidth, lines, false);
	}

	/**
	 * Scales a region of the image to the target size.
	 * Flag 1 selects area averaging, flag 2 keeps alpha.
	 */
	public static Image scaleRegion(Image raw,
									int startX, int startY, int width, int height,
									int targetWidth, int targetHeight, int flags) {
		// The fast paths need flags exactly 1 (halving) or 0 (doubling). Any other value, such as
		// one with the alpha bit set, takes the general path.
		boolean wholeImage = startX == 0 && startY == 0 &&
				height == raw.getHeight() && width == raw.getWidth();
		if (wholeImage) {
			if (width == (targetWidth<<1) && height == (targetHeight<<1)
					&& flags == 1) {
				return halveSize(raw);
			}
			if ((width<<1) == targetWidth && height<<1 == targetHeight
					&& flags == 0) {
				return doubleSize(raw);
			}
		}
		int[] dst = new int[targetWidth * targetHeight];
		int[] src = new int[width * height];
		raw.getRgb(src, 0, width, startX, startY, width, height);
		// This is the 16.16 fixed-point step per target pixel: width 100 to target 50 gives
		// 6553600 / 50 = 131072, a step of 2.0. width << 16 fits an int only for widths below
		// 32768.
		int deltaX = (width << 16) / targetWidth;
		int deltaY = (height << 16) / targetHeight;
		for (int tr=0, i=0, gyBg=0; tr < targetHeight; tr++, gyBg += deltaY) {
			// Each row starts at source column 0 and row gyBg and steps only in x, so with dy 0
			// area mode averages along the row only.
			resampleInto(src, width, height, 0, gyBg, deltaX, 0, dst, i, targetWidth, flags);
			i += targetWidth;
		}
		return AppContext.getInstance().getImageFactory().createRgbImage(
				dst, targetWidth, targetHeight,
				(flags & 2) != 0);
	}

	/**
	 * Writes a line of resampled pixels into dst, starting at the 16.16
	 * fixed-point source position x, y and stepping by dx, dy.
	 * Flag 1 averages the covered area, otherwise the nearest pixel is
	 * taken; flag 2 keeps alpha.
	 */
	public static void resampleInto(
			int[] src, int width, int height,
			int x, int y, int dx, int dy,
			int[] dst, int offset, int sampleCount, int flags) {
			boolean keepAlpha = (flags & 2) != 0;
			if ((flags & 1) != 0) {
				// Each step is split into subX by subY sub-samples: dx 2.5 (163840) gives subX 3,
				// spaced 54613 apart, about 0.83 pixel. Channel sums fit an int for up to 128
				// sub-samples.
				int subX = (dx >> 16) + 1;
				int subY = (dy >> 16) + 1;
				int fractionX = dx / subX;
				int fractionY = dy / subY;
				int subPixels = subX * subY;
				while (sampleCount-- > 0) {
					int sumR = 0;
					int sumG = 0;
					int sumB = 0;
					int sumA = 0;
					for (int sy = 0, vy = y; sy < subY; sy++, vy += fractionY) {
						for (int sx = 0, vx = x; sx < subX; sx++, vx += fractionX) {
							int px0 = vx >> 16;
							int py0 = vy >> 16;
							int colorNN = pixelAt(src, width, height, px0, py0);
							int colorPN = pixelAt(src, width, height, px0 + 1, py0);
							int colorNP = pixelAt(src, width, height, px0, py0 + 1);
							int colorPP = pixelAt(src, width, height, px0 + 1, py0 + 1);
							// nn = left and above, pp = right and below
							int fracHiX = (vx & 0xffff) >> 8;
							int fracHiY = (vy & 0xffff) >> 8;
							int areaNN = (1 << 8) - fracHiX; // 256 .. 1
							areaNN *= (1 << 8) - fracHiY;
							int areaPN = (1 << 8) - fracHiY;
							areaPN *= fracHiX;
							int areaNP = (1 << 8) - fracHiX;
							areaNP *= fracHiY;
							int areaPP = fracHiX * fracHiY;
							sumR += ((colorNN >> 16) & 0xff) * areaNN +
									((colorNP >> 16) & 0xff) * areaNP +
									((colorPN >> 16) & 0xff) * areaPN +
									((colorPP >> 16) & 0xff) * areaPP;
							sumG += ((colorNN >> 8) & 0xff) * areaNN +
									((colorNP >> 8) & 0xff) * areaNP +
									((colorPN >> 8) & 0xff) * areaPN +
									((colorPP >> 8) & 0xff) * areaPP;
							sumB += (colorNN & 0xff) * areaNN +
									(colorNP & 0xff) * areaNP +
									(colorPN & 0xff) * areaPN +
									(colorPP & 0xff) * areaPP;
							if (keepAlpha) {
								sumA += ((colorNN >> 24) & 0xff) * areaNN +
										((colorNP >> 24) & 0xff) * areaNP +
										((colorPN >> 24) & 0xff) * areaPN +
										((colorPP >> 24) & 0xff) * areaPP;
							}
						}
					}
					// Each average is still scaled by 65536, so red is masked in place while green
					// shifts 8 and blue 16. A uniform 200 gives a sum of 0xC80000 and red 0xC8.
					int color = ((sumR / subPixels) & 0xff0000) |
							((sumG / subPixels) >> 8 & 0xff00) |
							((sumB / subPixels) >> 16 & 0xff);
					if (keepAlpha) {
						// Alpha, scaled the same way, shifts 8 more into the top byte. Without
						// flag 2 the pixel is made opaque.
						color |= ((sumA / subPixels) << 8) & ~0xffffff;
					} else {
						color |= 0xff000000;
					}
					dst[offset++] = color;
					x += dx;
					y += dy;
				}
			} else {
				while (sampleCount-- > 0) {
					int color;
					if (x < 0 || y < 0 ||
							(x >> 16) >= width || (y >> 16) >= height) {
						x += dx;
						y += dy;
						continue;
					} else {
						color = src[(x >> 16) + (y >> 16) * width];
					}
					dst[offset++] = color;
					x += dx;
					y += dy;
				}
			}
	}

	/**
	 * Halves the image size, averaging each 2x2 block of pixels.
	 */
	public static Image halveSize(Image image) {
		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();
		int[] rgb = new int[imageWidth * imageHeight];
		image.getRgb(rgb, 0, imageWidth, 0, 0, imageWidth, imageHeight);
		// Odd widths or heights drop the last column or row. yr advances two source rows per
		// output row.
		int rowWidth = imageWidth>>1;
		int lines = imageHeight>>1;
		int[] half = new int[rowWidth * lines];
		for (int row = 0, yw = 0, yr = 0; row < lines; row++, yw += rowWidth, yr += imageWidth<<1) {
			for (int xw = 0, xr = yr; xw < rowWidth; xw++, xr += 2) {
				int pixel00 = rgb[xr];
				int pixel01 = rgb[xr + 1];
				int pixel10 = rgb[xr + imageWidth];
				int pixel11 = rgb[xr + imageWidth + 1];
				// The shift applies after the additions, so blues 10, 20, 30 and 40 give 100 >> 2
				// = 25. Alpha stays 0.
				half[yw + xw] = (pixel00 & 0xff) + (pixel01 & 0xff) + (pixel10 & 0xff) + (pixel11 & 0xff) >> 2;
				// The masked sums reach at most 0x3fc0000. The mask after the shift clears the
				// bits moved into the channel below.
				half[yw + xw] |= ((pixel00 & 0xff0000) + (pixel01 & 0xff0000) + (pixel10 & 0xff0000) + (pixel11 & 0xff0000) >> 2) & 0xff0000;
				half[yw + xw] |= ((pixel00 & 0xff00) + (pixel01 & 0xff00) + (pixel10 & 0xff00) + (pixel11 & 0xff00) >> 2) & 0xff00;
			}
		}
		return AppContext.getInstance().getImageFactory().createRgbImage(half, rowWidth, lines, false);
	}

	/**
	 * Converts an image to the bytes of a 24-bit BMP file.
	 */
	public static byte[] toBmpBytes(Image image) {
		int width = image.getWidth();
		int height = image.getHeight();
		int[] rgb = new int[width * height];
		image.getRgb(rgb, 0, width, 0, 0, width, height);
		// BMP stores rows bottom-up
		int[] flipped = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				flipped[(height - 1 - y) * width + x] = rgb[y * width + x];
			}
		}
		byte[] bits = new byte[] { 'B', 'M',
				0, 0, 0, 0, 0, 0, 0, 0,
				54, 0, 0, 0,
				40, 0, 0, 0,
				0, 0, 0, 0, // width
				0, 0, 0, 0, // height
				1, 0, 24, 0,
				0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0};
		// Width, height and file size are written least significant byte first, at indices 18, 22
		// and 2.
		bits[21] = (byte) ((width >> 24) & 0xff);
		bits[20] = (byte) ((width >> 16) & 0xff);
		bits[19] = (byte) ((width >> 8) & 0xff);
		bits[18] = (byte) (width & 0xff);
		bits[25] = (byte) ((height >> 24) & 0xff);
		bits[24] = (byte) ((height >> 16) & 0xff);
		bits[23] = (byte) ((height >> 8) & 0xff);
		bits[22] = (byte) (height & 0xff);
		// Each row is zero-padded to a multiple of 4 bytes: width 5 gives 15 bytes and an excess
		// of 1, so bmpSize = 54 + 16 × height.
		int remainder = (width * 3) % 4;
		int excess = (remainder == 0 ? 0 : 4 - remainder);
		int bmpSize = bits.length + width * 3 * height +
				excess * height;
		bits[5] = (byte) ((bmpSize >> 24) & 0xff);
		bits[4] = (byte) ((bmpSize >> 16) & 0xff);
		bits[3] = (byte) ((bmpSize >> 8) & 0xff);
		bits[2] = (byte) (bmpSize & 0xff);
		byte[] bmp = new byte[bmpSize];
		System.arraycopy(bits, 0, bmp, 0, bits.length);
		for (int i = bits.length, ix = 0, colored = 0; ix < flipped.length; ix++) {
			byte red = (byte) ((flipped[ix] >> 16) & 0xff);
			byte green = (byte) ((flipped[ix] >> 8) & 0xff);
			byte blue = (byte) (flipped[ix] & 0xff);
			// Bytes go out as blue, green, red, and the top byte of each pixel is dropped.
			bmp[i++] = blue;
			bmp[i++] = green;
			bmp[i++] = red;
			colored++;
			// colored counts the pixels in the current row, and padding follows every width
			// pixels.
			if (colored < width || excess == 0) continue;
			for (int x = 0; x < excess; x++) {
				bmp[i++] = 0;
			}
			colored = 0;
		}
		return bmp;
	}

	/**
	 * Copies an image into a newly created image of the same size.
	 */
	public static Image copyBitmap(Image src) {
		// Drawing src at the origin onto a new image of its size gives a separate copy, which
		// loadBitmap returns instead of the loaded image.
		Image trg = AppContext.getInstance().getImageFactory().createImage(src.getWidth(), src.getHeight());
		trg.getGraphics().drawImage(src, 0, 0);
		return trg;
	}

	private BitmapOps() {
	}
}
