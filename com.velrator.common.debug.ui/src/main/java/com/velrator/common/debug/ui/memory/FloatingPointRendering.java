package com.velrator.common.debug.ui.memory;

import java.math.BigInteger;
import java.nio.ByteBuffer;

import org.eclipse.debug.core.model.MemoryByte;
import org.eclipse.debug.internal.ui.memory.provisional.AbstractAsyncTableRendering;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;

/**
 * Shows memory as IEEE-754 values: 4-byte units as float, 8-byte units as double,
 * in the byte order that the memory bytes report.
 */
public class FloatingPointRendering extends AbstractAsyncTableRendering {

	public FloatingPointRendering(String renderingId) {
		super(renderingId);
	}

	@Override
	public String getString(String renderingTypeId, BigInteger address, MemoryByte[] data) {
		byte[] bytes = new byte[data.length];
		boolean littleEndian = isLittleEndian(data);
		for (int i = 0; i < data.length; i++) {
			// A single unreadable byte blanks the whole unit.
			if (!data[i].isReadable()) {
				return getPaddedString(data.length);
			}
			// Little-endian units are reversed so toValueString always receives the most
			// significant byte first.
			bytes[littleEndian ? data.length - 1 - i : i] = data[i].getValue();
		}
		return toValueString(bytes);
	}

	@Override
	public byte[] getBytes(String renderingTypeId, BigInteger address, MemoryByte[] currentValues, String newValue) {
		// toValueBytes returns the most significant byte first. The bytes are reversed below for
		// little-endian memory so they match the order getString reads.
		byte[] bytes = toValueBytes(newValue.trim(), currentValues.length);
		if (isLittleEndian(currentValues)) {
			for (int i = 0, j = bytes.length - 1; i < j; i++, j--) {
				byte tmp = bytes[i];
				bytes[i] = bytes[j];
				bytes[j] = tmp;
			}
		}
		return bytes;
	}

	/**
	 * @param bigEndian the bytes of one unit, most significant first
	 * @return the unit's value as text
	 */
	protected String toValueString(byte[] bigEndian) {
		switch (bigEndian.length) {
		case 4:
			return Float.toString(ByteBuffer.wrap(bigEndian).getFloat());
		case 8:
			return Double.toString(ByteBuffer.wrap(bigEndian).getDouble());
		// Units other than 4 or 8 bytes have no IEEE-754 type and are shown as padding.
		default:
			return getPaddedString(bigEndian.length);
		}
	}

	/**
	 * @param value the value typed by the user
	 * @param size number of bytes of the unit
	 * @return the bytes of the value, most significant first
	 * @throws NumberFormatException if the value cannot be held by the unit
	 */
	protected byte[] toValueBytes(String value, int size) {
		switch (size) {
		case 4:
			return ByteBuffer.allocate(4).putFloat(Float.parseFloat(value)).array();
		case 8:
			return ByteBuffer.allocate(8).putDouble(Double.parseDouble(value)).array();
		default:
			throw new NumberFormatException(value);
		}
	}

	private static boolean isLittleEndian(MemoryByte[] data) {
		// Only the first byte's flags decide. An empty unit, or one with unknown byte order, is
		// treated as big-endian.
		return data.length > 0 && data[0].isEndianessKnown() && !data[0].isBigEndian();
	}

	/**
	 * @return the text the memory view shows for bytes that cannot be read
	 */
	private static String getPaddedString(int size) {
		// The preference string is repeated once per byte of the unit.
		return DebugUITools.getPreferenceStore().getString(IDebugUIConstants.PREF_PADDED_STR).repeat(size);
	}
}
