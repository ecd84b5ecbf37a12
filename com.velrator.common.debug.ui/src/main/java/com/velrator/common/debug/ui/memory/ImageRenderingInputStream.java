package com.velrator.common.debug.ui.memory;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IMemoryBlockExtension;
import org.eclipse.debug.core.model.MemoryByte;

/**
 * An input stream to read memory blocks.
 */
public class ImageRenderingInputStream extends InputStream {
	/**
	 * Each fetch requests at most 8 KiB of bytes; a longer read is split into several
	 * address-range requests.
	 */
	private static final int MEMORY_FETCH_SIZE = 8 * 1024;

	/**
	 * Memory block being read
	 */
	protected IMemoryBlock fMemoryBlock;

	/**
	 * Offset from the base address in bytes
	 */
	protected BigInteger fByteOffset;

	/**
	 * Constructs an input stream to read the given memory block.
	 *
	 * @param block memory block to be read
	 */
	public ImageRenderingInputStream(IMemoryBlock block) {
		fMemoryBlock = block;
		fByteOffset = BigInteger.ZERO;
	}

	@Override
	public int read() throws IOException {
		byte[] b = new byte[1];
		int result = read(b, 0, 1);
		// Mask so bytes 0x80 to 0xFF come back as 128 to 255 and never collide with the -1
		// end-of-stream value.
		return result == -1 ? result : b[0] & 0xFF;
	}

	@Override
	public synchronized int read(byte[] b, int off, int len) throws IOException {
		if (!(fMemoryBlock instanceof IMemoryBlockExtension)) {
			throw new IOException("Memory block class not supported");
		}

		if (b == null) {
			throw new NullPointerException();
		}
		if (off < 0 || len < 0) {
			throw new IndexOutOfBoundsException();
		}
		try {
			// Fetch up to MEMORY_FETCH_SIZE, in the units that hold those bytes
			int unitSize = ((IMemoryBlockExtension)fMemoryBlock).getAddressableSize();
			for (int fetch_offset = 0; fetch_offset < len; fetch_offset += MEMORY_FETCH_SIZE) {
				int fetch_size = Math.min(len - fetch_offset, MEMORY_FETCH_SIZE);
				// Split the byte offset into whole addressable units and the bytes to skip inside
				// the first unit. With 4-byte units, offset 10 and 8 bytes wanted: unit 2, skip 2,
				// and (2 + 8 + 3) / 4 = 3 units are fetched, of which bytes[2..9] are copied.
				BigInteger[] unitOffset = fByteOffset.divideAndRemainder(BigInteger.valueOf(unitSize));
				int skip = unitOffset[1].intValue();
				MemoryByte[] bytes = ((IMemoryBlockExtension)fMemoryBlock)
						.getBytesFromAddress(((IMemoryBlockExtension)fMemoryBlock).getBigBaseAddress()
								.add(unitOffset[0]), (skip + fetch_size + unitSize - 1) / unitSize);
				// Advance by bytes, not units, so the next chunk can start in the middle of a
				// unit.
				fByteOffset = fByteOffset.add(BigInteger.valueOf(fetch_size));
				for (int n = 0; n < fetch_size; n++) {
					b[(off + fetch_offset) + n] = bytes[skip + n].getValue();
				}
			}
			return len;
		} catch (DebugException e) {
			throw new IOException(e);
		}
	}
}
