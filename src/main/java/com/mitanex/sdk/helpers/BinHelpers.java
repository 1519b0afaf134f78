package com.mitanex.sdk.helpers;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.UUID;

/**
 * Binary forms of variant values for a Delphi/COM peer: numbers are little-endian, and nothing
 * carries a length prefix or terminator
 */
public class BinHelpers {
	/**
	 * Day 0 of a Delphi TDateTime
	 */
	private static final LocalDate fDelphiEpoch = LocalDate.of(1899, 12, 30);

	/**
	 * Nanoseconds in a day
	 */
	private static final double fNanosPerDay = 86400e9;

	/**
	 * Buffer of aSize bytes in little-endian order
	 */
	private static ByteBuffer littleEndianBuffer(int aSize) {
		return ByteBuffer.allocate(aSize).order(ByteOrder.LITTLE_ENDIAN);
	}

	/**
	 * One byte
	 */
	public static byte[] byteToBuffer(byte aValue) {
		byte[] Result = new byte[] { aValue };
		return Result;
	}

	/**
	 * One byte, 1 for true and 0 for false
	 */
	public static byte[] booleanToBuffer(boolean aValue) {
		byte[] Result = new byte[] { (byte) (aValue ? 1 : 0) };
		return Result;
	}

	/**
	 * Two bytes, little-endian
	 */
	public static byte[] int16ToLittleEndianBuffer(short aValue) {
		byte[] Result = littleEndianBuffer(2).putShort(aValue).array();
		return Result;
	}

	/**
	 * Four bytes, little-endian
	 */
	public static byte[] int32ToLittleEndianBuffer(int aValue) {
		byte[] Result = littleEndianBuffer(4).putInt(aValue).array();
		return Result;
	}

	/**
	 * Eight bytes, little-endian
	 */
	public static byte[] int64ToLittleEndianBuffer(long aValue) {
		byte[] Result = littleEndianBuffer(8).putLong(aValue).array();
		return Result;
	}

	/**
	 * The eight IEEE 754 bytes, little-endian
	 */
	public static byte[] doubleToLittleEndianBuffer(double aValue) {
		byte[] Result = littleEndianBuffer(8).putDouble(aValue).array();
		return Result;
	}

	/**
	 * Currency: the amount times 10 000, rounded half-even, as a little-endian int64
	 */
	public static byte[] currencyToLittleEndianBuffer(BigDecimal aValue) {
		long lValue = aValue.movePointRight(4).setScale(0, RoundingMode.HALF_EVEN).longValue();
		byte[] Result = int64ToLittleEndianBuffer(lValue);
		return Result;
	}

	/**
	 * DECIMAL: two zero bytes, the scale, the sign (0x80 when negative), then the high 32 and the
	 * low 64 bits of the 96-bit unscaled magnitude, little-endian. A negative scale becomes 0.
	 */
	public static byte[] decimalToLittleEndianBuffer(BigDecimal aValue) {
		BigDecimal lValue = aValue.scale() < 0 ? aValue.setScale(0) : aValue;
		BigInteger lMagnitude = lValue.unscaledValue().abs();
		ByteBuffer lBuffer = littleEndianBuffer(16);
		lBuffer.putShort((short) 0);
		lBuffer.put((byte) lValue.scale());
		lBuffer.put((byte) (lValue.signum() < 0 ? 0x80 : 0));
		lBuffer.putInt(lMagnitude.shiftRight(64).intValue());
		lBuffer.putLong(lMagnitude.longValue());
		byte[] Result = lBuffer.array();
		return Result;
	}

	/**
	 * Delphi TDateTime: whole days since 1899-12-30 plus the time of day as a fraction, for the
	 * wall-clock time in the default time zone
	 */
	public static double javaDateToDelphiDate(Date aValue) {
		LocalDateTime lValue = LocalDateTime.ofInstant(aValue.toInstant(), ZoneId.systemDefault());
		long lDays = ChronoUnit.DAYS.between(fDelphiEpoch, lValue.toLocalDate());
		double Result = lDays + lValue.toLocalTime().toNanoOfDay() / fNanosPerDay;
		return Result;
	}

	/**
	 * GUID memory layout: the first three groups little-endian, the last eight bytes in text order
	 */
	public static byte[] uuidToByteArray(UUID aValue) {
		long lMost = aValue.getMostSignificantBits();
		ByteBuffer lBuffer = littleEndianBuffer(16);
		lBuffer.putInt((int) (lMost >>> 32));
		lBuffer.putShort((short) (lMost >>> 16));
		lBuffer.putShort((short) lMost);
		lBuffer.order(ByteOrder.BIG_ENDIAN).putLong(aValue.getLeastSignificantBits());
		byte[] Result = lBuffer.array();
		return Result;
	}

	/**
	 * The windows-1252 bytes of the text
	 */
	public static byte[] stringToAnsiStringBuffer(String aValue) {
		byte[] Result = aValue.getBytes(Charset.forName("windows-1252"));
		return Result;
	}

	/**
	 * The UTF-8 bytes of the text
	 */
	public static byte[] stringToUtf8StringBuffer(String aValue) throws UnsupportedEncodingException {
		byte[] Result = aValue.getBytes("UTF-8");
		return Result;
	}

	/**
	 * The text of UTF-8 bytes
	 */
	public static String stringFromUtf8StringBuffer(byte[] aValue) throws UnsupportedEncodingException {
		String Result = new String(aValue, "UTF-8");
		return Result;
	}
}
