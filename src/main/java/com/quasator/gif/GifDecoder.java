/*
 * Parses a GIF stream block by block into one canvas of ARGB pixels the size of the logical
 * screen. read checks the header, then dispatches image descriptors and extensions until the
 * trailer or the end of the stream. A graphic control extension only sets the pending delay,
 * disposal and transparency; readImage applies them to the next image, then shifts them into the
 * last* fields used for the image after. Each image is LZW-decoded by decodePixels, painted over
 * the canvas after the prior frame's disposal, and copied into a bitmap for the callback.
 */
package com.quasator.gif;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a GIF (87a/89a) frame by frame: each frame, composed over the ones before it as its
 * disposal says, is handed to the callback as a new bitmap together with the delay of the frame
 * before it. read returns STATUS_OK, STATUS_FORMAT_ERROR or STATUS_OPEN_ERROR.
 */
public class GifDecoder {
	public static final int STATUS_OK = 0;
	public static final int STATUS_FORMAT_ERROR = 1;
	public static final int STATUS_OPEN_ERROR = 2;

	/**
	 * LZW codes are at most 12 bits, so the string table never holds more than 4096 entries.
	 */
	private static final int MAX_STACK_SIZE = 4096;

	/** Hears each decoded frame. */
	public interface BitmapDecodeCallback {
		void onDecoded(Bitmap bitmap, int lastDelay);
	}

	private InputStream in;
	private int width;
	private int height;
	private int[] globalColorTable;
	private int bgIndex;
	private int[] canvas;
	private int[] previous;
	private int delay;
	private int lastDelay;
	private int dispose;
	private int lastDispose;
	private boolean transparency;
	private int transIndex;
	private int lastX, lastY, lastW, lastH;
	private int frameCount;
	/**
	 * Volatile so that a quit from another thread is seen by the loop in read, which checks it
	 * before each block.
	 */
	private volatile boolean quit;
	private BitmapDecodeCallback callback;
	/**
	 * Holds one data sub-block, whose length byte allows at most 255 bytes.
	 */
	private final byte[] block = new byte[256];
	private boolean terminatorRead;

	public void setBitmapDecodeCallback(BitmapDecodeCallback callback) {
		this.callback = callback;
	}

	/** Stops the decoding after the current frame. */
	public void quit() {
		quit = true;
	}

	public int getFrameCount() {
		return frameCount;
	}

	public int read(InputStream is) {
		if (is == null) {
			return STATUS_OPEN_ERROR;
		}
		in = is instanceof BufferedInputStream ? is : new BufferedInputStream(is);
		try {
			if (!readHeader()) {
				return STATUS_FORMAT_ERROR;
			}
			while (!quit) {
				int code = in.read();
				// As the GIF format defines, 0x2C starts an image descriptor, 0x21 starts an
				// extension and 0x3B is the trailer. End of stream counts as a trailer, and zero
				// bytes between blocks are passed over.
				if (code == 0x2C) {
					readImage();
				} else if (code == 0x21) {
					readExtension();
				} else if (code == 0x3B || code == -1) {
					break;
				} else if (code != 0) {
					// Any other byte ends decoding, and frames decoded so far still count as
					// success.
					return frameCount > 0 ? STATUS_OK : STATUS_FORMAT_ERROR;
				}
			}
			// A stream stopped through quit reports success even with no frame.
			return frameCount > 0 || quit ? STATUS_OK : STATUS_FORMAT_ERROR;
		} catch (IOException e) {
			return STATUS_FORMAT_ERROR;
		} finally {
			try {
				// The stream is always closed here, so callers must not reuse it.
				in.close();
			} catch (IOException e) {
				// ignored
			}
		}
	}

	private boolean readHeader() throws IOException {
		StringBuilder id = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			// At end of stream read gives -1, which becomes a non-letter char and fails the check.
			id.append((char) in.read());
		}
		if (!id.toString().startsWith("GIF")) {
			return false;
		}
		// readShort is little-endian: bytes 0x40, 0x01 give 320. Past the end it yields -1, which
		// the size check below rejects.
		width = readShort();
		height = readShort();
		int packed = in.read();
		bgIndex = in.read();
		in.read(); // pixel aspect ratio
		if (width <= 0 || height <= 0) {
			return false;
		}
		if ((packed & 0x80) != 0) {
			// The low three bits give the table size: 2 << 7 is 256 colors, and 2 << 0 is 2.
			globalColorTable = readColorTable(2 << (packed & 7));
		}
		// The canvas starts all zero, that is fully transparent, until frames paint it.
		canvas = new int[width * height];
		return true;
	}

	private void readExtension() throws IOException {
		int label = in.read();
		if (label == 0xF9) {
			in.read(); // block size
			int packed = in.read();
			// Disposal sits in bits 2 to 4. The delay field counts hundredths of a second, so 7
			// becomes 70 ms.
			dispose = (packed & 0x1C) >> 2;
			transparency = (packed & 1) != 0;
			delay = readShort() * 10;
			transIndex = in.read();
			in.read(); // terminator
		} else {
			// Comment, plain-text and application extensions are skipped one sub-block at a time.
			skipBlocks();
		}
	}

	private void readImage() throws IOException {
		int ix = readShort();
		int iy = readShort();
		int iw = readShort();
		int ih = readShort();
		int packed = in.read();
		boolean interlace = (packed & 0x40) != 0;
		// A local table replaces the global one for this image only.
		int[] colors = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : globalColorTable;
		if (colors == null) {
			throw new IOException("no color table");
		}
		byte[] pixels = decodePixels(iw * ih);
		// decodePixels may already have consumed the block terminator, and skipping again would
		// eat the next block's introducer.
		if (!terminatorRead) {
			skipBlocks();
		}

		// dispose of the last frame as it asked
		if (lastDispose == 2) {
			// Disposal 2 clears the previous frame's rectangle to transparent, clipped to the
			// canvas. Disposal 3 restores the snapshot taken before that frame was drawn.
			for (int y = lastY; y < lastY + lastH && y < height; y++) {
				for (int x = lastX; x < lastX + lastW && x < width; x++) {
					canvas[y * width + x] = 0;
				}
			}
		} else if (lastDispose == 3 && previous != null) {
			System.arraycopy(previous, 0, canvas, 0, canvas.length);
		}
		// The snapshot is taken after the previous frame's disposal and before this frame draws,
		// so disposal 3 returns to exactly this state.
		if (dispose == 3) {
			previous = canvas.clone();
		}

		// Interlaced rows arrive as every 8th row from 0, every 8th from 4, every 4th from 2, then
		// every 2nd from 1; with ih 5 the order is 0, 4, 2, 1, 3.
		int pass = 1;
		int inc = 8;
		int line = 0;
		for (int i = 0; i < ih; i++) {
			int row = i;
			if (interlace) {
				if (line >= ih) {
					pass++;
					switch (pass) {
					case 2:
						line = 4;
						break;
					case 3:
						line = 2;
						inc = 4;
						break;
					default:
						line = 1;
						inc = 2;
					}
				}
				row = line;
				line += inc;
			}
			int y = iy + row;
			if (y >= height) {
				continue;
			}
			for (int j = 0; j < iw; j++) {
				int x = ix + j;
				if (x >= width) {
					break;
				}
				// i, not row, indexes the pixels, because the data lie in arrival order.
				int index = pixels[i * iw + j] & 0xff;
				// Transparent pixels leave the canvas as it was, which is how earlier frames show
				// through.
				if (transparency && index == transIndex) {
					continue;
				}
				// An index beyond the table paints transparent instead of failing.
				canvas[y * width + x] = index < colors.length ? colors[index] : 0;
			}
		}
		frameCount++;
		if (callback != null) {
			// Each callback gets a new bitmap built from the canvas, so later frames do not change
			// it.
			Bitmap bitmap = Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888);
			// lastDelay is still the previous frame's delay here, so the first frame receives 0.
			callback.onDecoded(bitmap, lastDelay);
		}
		// This frame's control values become the last* values for the next image, and the pending
		// ones reset. An image without its own control extension therefore gets no delay, no
		// disposal and no transparency.
		lastDelay = delay;
		lastDispose = dispose;
		lastX = ix;
		lastY = iy;
		lastW = iw;
		lastH = ih;
		transparency = false;
		dispose = 0;
		delay = 0;
	}

	/** LZW-decodes the image data into color indices. */
	private byte[] decodePixels(int npix) throws IOException {
		byte[] pixels = new byte[npix];
		short[] prefix = new short[MAX_STACK_SIZE];
		byte[] suffix = new byte[MAX_STACK_SIZE];
		byte[] stack = new byte[MAX_STACK_SIZE + 1];

		// dataSize is the minimum code size. For example, 8 gives clear 256, end 257, first free
		// code 258 and 9-bit codes.
		int dataSize = in.read();
		if (dataSize > 11) {
			throw new IOException("bad code size");
		}
		int clear = 1 << dataSize;
		int end = clear + 1;
		int available = clear + 2;
		int oldCode = -1;
		int codeSize = dataSize + 1;
		int codeMask = (1 << codeSize) - 1;
		for (int code = 0; code < clear; code++) {
			suffix[code] = (byte) code;
		}
		int datum = 0;
		int bits = 0;
		int count = 0;
		int bi = 0;
		int first = 0;
		int top = 0;
		int pi = 0;
		terminatorRead = false;
		while (pi < npix) {
			if (top == 0) {
				// Codes are packed least significant bit first, so each new byte goes above the
				// bits still waiting in datum.
				if (bits < codeSize) {
					if (count == 0) {
						count = readBlock();
						// Running out of data ends decoding, and pixels not reached stay at index
						// 0. terminatorRead tells readImage that the zero-length block is already
						// consumed.
						if (count <= 0) {
							terminatorRead = count == 0;
							break;
						}
						bi = 0;
					}
					datum += (block[bi] & 0xff) << bits;
					bits += 8;
					bi++;
					count--;
					continue;
				}
				int code = datum & codeMask;
				datum >>= codeSize;
				bits -= codeSize;
				// A code beyond the next free entry cannot be valid, and end means the image data
				// is over.
				if (code > available || code == end) {
					break;
				}
				// Clear resets the table and the code size, and the next code is emitted as it is.
				if (code == clear) {
					codeSize = dataSize + 1;
					codeMask = (1 << codeSize) - 1;
					available = clear + 2;
					oldCode = -1;
					continue;
				}
				if (oldCode == -1) {
					stack[top++] = suffix[code];
					oldCode = code;
					first = code;
					continue;
				}
				int inCode = code;
				// A code not yet in the table stands for the previous string plus that string's
				// own first byte.
				if (code == available) {
					stack[top++] = (byte) first;
					code = oldCode;
				}
				// The string is unwound from last byte to first onto the stack, which the bottom
				// of the loop pops back in order.
				while (code > clear) {
					stack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xff;
				stack[top++] = (byte) first;
				// The table stops growing at 4096 entries, and later codes reuse the existing
				// ones.
				if (available < MAX_STACK_SIZE) {
					prefix[available] = (short) oldCode;
					suffix[available] = (byte) first;
					available++;
					// The width grows when the next free code needs another bit: available
					// reaching 512 with mask 511 makes codes 10 bits and the mask 1023.
					if ((available & codeMask) == 0 && available < MAX_STACK_SIZE) {
						codeSize++;
						codeMask += available;
					}
				}
				oldCode = inCode;
			}
			top--;
			pixels[pi++] = stack[top];
		}
		return pixels;
	}

	private int readBlock() throws IOException {
		int size = in.read();
		// 0 is the block terminator and -1 is end of stream; both are returned without reading
		// further.
		if (size <= 0) {
			return size;
		}
		int n = 0;
		while (n < size) {
			// read may return fewer bytes than asked, so this loops until the block is full.
			int r = in.read(block, n, size - n);
			if (r < 0) {
				throw new IOException("truncated block");
			}
			n += r;
		}
		return size;
	}

	private void skipBlocks() throws IOException {
		int size;
		while ((size = readBlock()) > 0) {
			// skip
		}
		// Ending the stream inside skipped blocks is an error, while a terminator ends the skip
		// normally.
		if (size < 0) {
			throw new IOException("truncated");
		}
	}

	private int[] readColorTable(int ncolors) throws IOException {
		byte[] c = new byte[3 * ncolors];
		int n = 0;
		while (n < c.length) {
			int r = in.read(c, n, c.length - n);
			if (r < 0) {
				throw new IOException("truncated color table");
			}
			n += r;
		}
		int[] table = new int[ncolors];
		for (int i = 0, j = 0; i < ncolors; i++) {
			int r = c[j++] & 0xff;
			int g = c[j++] & 0xff;
			int b = c[j++] & 0xff;
			// Alpha is always opaque; transparency comes only from canvas pixels left unpainted.
			table[i] = 0xff000000 | (r << 16) | (g << 8) | b;
		}
		return table;
	}

	private int readShort() throws IOException {
		return in.read() | (in.read() << 8);
	}
}
