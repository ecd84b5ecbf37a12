package com.velrator.common.debug.ui.memory;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Arrays;

/**
 * Shows memory as signed fixed-point fractions: all bits but the sign are
 * fraction bits (Q7, Q15, Q31, Q63 for 1, 2, 4, 8-byte units).
 */
public class FixedPointRendering extends FloatingPointRendering {

	public FixedPointRendering(String renderingId) {
		super(renderingId);
	}

	@Override
	protected String toValueString(byte[] bigEndian) {
		// The bytes are read as a signed two's-complement integer. Dividing by a power of two
		// always gives a terminating decimal, so no MathContext is needed. Example: 2-byte 0xC000
		// gives -16384 / 32768 = -0.5.
		BigDecimal value = new BigDecimal(new BigInteger(bigEndian)).divide(getScale(bigEndian.length));
		return value.round(MathContext.DECIMAL64).stripTrailingZeros().toPlainString();
	}

	@Override
	protected byte[] toValueBytes(String value, int size) {
		BigInteger raw = new BigDecimal(value).multiply(getScale(size)).setScale(0, RoundingMode.HALF_EVEN)
				.toBigInteger();
		// The value must fit in size*8 bits including the sign. Example for 1 byte: -1.0 gives
		// -128 and fits, while 1.0 gives 128 and is rejected.
		if (raw.bitLength() > size * 8 - 1) {
			throw new NumberFormatException(value);
		}
		byte[] signed = raw.toByteArray();
		byte[] bytes = new byte[size];
		// Sign-extends the result, since toByteArray may return fewer than size bytes.
		Arrays.fill(bytes, raw.signum() < 0 ? (byte) -1 : 0);
		System.arraycopy(signed, 0, bytes, size - signed.length, signed.length);
		return bytes;
	}

	/**
	 * @return 2 to the power of the number of fraction bits of a unit
	 */
	private static BigDecimal getScale(int size) {
		return new BigDecimal(BigInteger.ONE.shiftLeft(size * 8 - 1));
	}
}
