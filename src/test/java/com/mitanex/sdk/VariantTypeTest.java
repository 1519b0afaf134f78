/*
 * Checks VariantType from the outside. It covers how a wrapped Java value picks its type code, how
 * each getter converts between types, and the exact little-endian bytes that getAsData produces.
 * It also covers array resizing and sharing, and the mapping between type codes and their numeric
 * codes. Every test runs with the default time zone forced to UTC by setUtc and put back by
 * restoreZone, because date text and the TDateTime double depend on the zone. The helpers build
 * expected byte arrays and check that a failed int32 conversion raises VariantTypeException with a
 * convert-error message.
 */
package com.mitanex.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class VariantTypeTest {
	/**
	 * Default zone in effect before each test, saved so restoreZone can reinstate it even when a
	 * test changes the zone itself.
	 */
	private TimeZone fZone;

	@Before
	public void setUtc() {
		fZone = TimeZone.getDefault();
		// UTC makes Date(0) fall at midnight, so the expected day counts and date text below hold
		// on any machine.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	@After
	public void restoreZone() {
		// Runs after failing tests too, so the switch to GMT+06:00 in
		// writesDateGuidBinaryAndStrings cannot leak into later tests.
		TimeZone.setDefault(fZone);
	}

	/** Bytes from ints, so that 0x80 and above need no cast */
	private static byte[] bytes(int... aValues) {
		byte[] Result = new byte[aValues.length];
		for (int i = 0; i < aValues.length; ++i)
			Result[i] = (byte) aValues[i];
		return Result;
	}

	/**
	 * Expected binary form of a date: the TDateTime double as eight little-endian IEEE 754 bytes.
	 */
	private static byte[] doubleBytes(double aValue) {
		return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(aValue).array();
	}

	/**
	 * Passes only if getAsInt32 throws VariantTypeException with "convert error" in its message;
	 * returning any value fails the test.
	 */
	private static void assertConvertError(VariantType aVariant) throws Throwable {
		try {
			aVariant.getAsInt32();
			fail("expected VariantTypeException");
		} catch (VariantTypeException e) {
			assertTrue(e.getMessage().contains("convert error"));
		}
	}

	@Test
	public void wrapsJavaValueWithTypeFromItsClass() {
		assertEquals(VariantTypeCode.varBoolean, new VariantType(true).getDataType());
		assertEquals(VariantTypeCode.varInt16, new VariantType((short) 1).getDataType());
		assertEquals(VariantTypeCode.varInt32, new VariantType(1).getDataType());
		assertEquals(VariantTypeCode.varInt64, new VariantType(1L).getDataType());
		assertEquals(VariantTypeCode.varDouble, new VariantType(1.0).getDataType());
		assertEquals(VariantTypeCode.varDecimal, new VariantType(BigDecimal.ONE).getDataType());
		assertEquals(VariantTypeCode.varDateTime, new VariantType(new Date()).getDataType());
		assertEquals(VariantTypeCode.varString, new VariantType("a").getDataType());
		assertEquals(VariantTypeCode.varGuid, new VariantType(UUID.randomUUID()).getDataType());
		// Neither a plain Object nor an int array gets a specific code, so both expect varUnknown;
		// only byte[] maps to varBinary, as wrapsByteArrayAsBinary shows.
		assertEquals(VariantTypeCode.varUnknown, new VariantType(new Object()).getDataType());
		assertEquals(VariantTypeCode.varUnknown, new VariantType(new int[1]).getDataType());
		VariantType lNull = new VariantType((Object) null);
		assertTrue(lNull.getIsNull());
		assertTrue(new VariantType().getIsEmpty());
	}

	@Test
	public void convertsToBoolean() throws Throwable {
		assertTrue(VariantType.variantWithString("TRUE").getAsBoolean());
		// Text converts to boolean by its word only: "1" reads as false, while the number 2 reads
		// as true.
		assertFalse(VariantType.variantWithString("1").getAsBoolean());
		assertTrue(new VariantType(2).getAsBoolean());
		assertFalse(new VariantType(0).getAsBoolean());
		assertFalse(VariantType.nullVariant().getAsBoolean());
		assertTrue(VariantType.variantWithBoolean(true).getAsBoolean());
	}

	@Test
	public void convertsToInt32AndInt64() throws Throwable {
		assertEquals(3, VariantType.variantWithString("3").getAsInt32());
		// Fractions are expected to be cut toward zero, not rounded: 3.9 gives 3 and -2.7 gives
		// -2.
		assertEquals(3, new VariantType(3.9).getAsInt32());
		assertEquals(1, new VariantType(true).getAsInt32());
		assertEquals(-2L, new VariantType(-2.7).getAsInt64());
		// 4294967301 is 2^32 + 5, beyond the int32 range, so it must survive only as an int64.
		assertEquals(4294967301L, VariantType.variantWithString("4294967301").getAsInt64());
		assertEquals(7L, new VariantType(new BigDecimal("7.9")).getAsInt64());
		assertEquals(2, new VariantType(2.5f).getAsInt32());
	}

	@Test
	public void convertsToDoubleAndDecimal() throws Throwable {
		assertEquals(1000.0, VariantType.variantWithString("1e3").getAsDouble(), 0);
		assertEquals(1.0, new VariantType(true).getAsDouble(), 0);
		// BigDecimal.equals also compares scale, so this demands exactly 0.1 with scale 1, not the
		// long exact expansion of the double 0.1.
		assertEquals(new BigDecimal("0.1"), new VariantType(0.1).getAsDecimal());
		assertEquals(new BigDecimal(7), new VariantType(7).getAsDecimal());
		assertEquals(BigDecimal.ONE, new VariantType(true).getAsDecimal());
		assertEquals(2.5, new VariantType(2.5f).getAsDouble(), 0);
		assertEquals(new BigDecimal("0.1"), new VariantType(0.1f).getAsDecimal());
	}

	@Test
	public void convertsDateAndRoundTripsItsText() throws Throwable {
		Date lDate = new Date(946728000000L);
		VariantType lVariant = new VariantType(lDate);
		// The getter must hand back the very Date instance that was wrapped, not a copy.
		assertSame(lDate, lVariant.getAsDate());
		String lText = lVariant.getAsString();
		// The text follows Date.toString in the UTC zone set by setUtc; that text parses back to
		// an equal Date, while an ISO date such as 2000-01-01 is refused.
		assertEquals("Sat Jan 01 12:00:00 UTC 2000", lText);
		assertEquals(lDate, VariantType.variantWithString(lText).getAsDate());
		try {
			VariantType.variantWithString("2000-01-01").getAsDate();
			fail("expected VariantTypeException");
		} catch (VariantTypeException e) {
			assertTrue(e.getMessage().startsWith("VariantType : Variant convert error."));
		}
	}

	@Test
	public void convertsToString() throws Throwable {
		assertEquals("", new VariantType().getAsString());
		assertEquals("42", new VariantType(42).getAsString());
		assertEquals("false", new VariantType(false).getAsUtfString());
		assertEquals("1.50", new VariantType(new BigDecimal("1.50")).getAsString());
		assertEquals("2.5", new VariantType(2.5f).getAsString());
	}

	@Test
	public void convertsToUuid() throws Throwable {
		UUID lUuid = UUID.fromString("00112233-4455-6677-8899-aabbccddeeff");
		assertEquals(lUuid, VariantType.variantWithString(lUuid.toString()).getAsUuid());
		assertSame(lUuid, new VariantType(lUuid).getAsUuid());
		try {
			VariantType.variantWithString("not-a-uuid").getAsUuid();
			fail("expected VariantTypeException");
		} catch (VariantTypeException e) {
		}
	}

	@Test
	public void writesLittleEndianBinaryForm() throws Throwable {
		assertArrayEquals(bytes(5), new VariantType((byte) 5).getAsData());
		assertArrayEquals(bytes(1), new VariantType(true).getAsData());
		assertArrayEquals(bytes(2, 1), new VariantType((short) 0x0102).getAsData());
		assertArrayEquals(bytes(4, 3, 2, 1), new VariantType(0x01020304).getAsData());
		assertArrayEquals(bytes(8, 7, 6, 5, 4, 3, 2, 1), new VariantType(0x0102030405060708L).getAsData());
		// The double 1.0 is 0x3FF0000000000000, so little-endian puts F0 3F last; the float 1.5 is
		// 0x3FC00000 and gives four bytes, not eight.
		assertArrayEquals(bytes(0, 0, 0, 0, 0, 0, 0xF0, 0x3F), new VariantType(1.0).getAsData());
		assertArrayEquals(bytes(0, 0, 0xC0, 0x3F), new VariantType(1.5f).getAsData());
		// Currency 1.5 times 10 000 is 15000 = 0x3A98, written as an int64: 98 3A, then six zero
		// bytes.
		assertArrayEquals(bytes(0x98, 0x3A, 0, 0, 0, 0, 0, 0),
				new VariantType(VariantTypeCode.varCurrency, new BigDecimal("1.5")).getAsData());
	}

	@Test
	public void writesDecimalLayout() throws Throwable {
		// -1.5 has unscaled value 15 and scale 1: two zero bytes, scale 1, sign 0x80, four zero
		// bytes for the high 32 bits, then 15 in the low 64 bits.
		assertArrayEquals(bytes(0, 0, 1, 0x80, 0, 0, 0, 0, 15, 0, 0, 0, 0, 0, 0, 0),
				new VariantType(new BigDecimal("-1.5")).getAsData());
		// 1e3 parses with scale -3, which the layout raises to 0, so the magnitude is 1000 =
		// 0x03E8 and the scale byte is 0.
		VariantType lExponent = new VariantType(VariantType.variantWithString("1e3").getAsDecimal());
		assertArrayEquals(bytes(0, 0, 0, 0, 0, 0, 0, 0, 0xE8, 0x03, 0, 0, 0, 0, 0, 0), lExponent.getAsData());
		// 2^64 + 2 needs more than 64 bits: the high 32-bit word holds 1 and the low 64 bits hold
		// 2.
		BigDecimal lWide = new BigDecimal(BigInteger.ONE.shiftLeft(64).add(BigInteger.TWO));
		assertArrayEquals(bytes(0, 0, 0, 0, 1, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0), new VariantType(lWide).getAsData());
	}

	@Test
	public void writesDateGuidBinaryAndStrings() throws Throwable {
		// Date(0) is 1970-01-01, which is 25569 days after 1899-12-30; 946728000000 ms is
		// 2000-01-01 12:00 UTC, which is 36526 days plus half a day.
		assertArrayEquals(doubleBytes(25569.0), new VariantType(new Date(0)).getAsData());
		assertArrayEquals(doubleBytes(36526.5), new VariantType(new Date(946728000000L)).getAsData());
		// At GMT+06:00 the same instant reads 06:00 on the wall clock, a quarter day, giving
		// 25569.25.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+06:00"));
		assertArrayEquals(doubleBytes(25569.25), new VariantType(new Date(0)).getAsData());
		// The first three groups are byte-reversed, so 00112233 becomes 33 22 11 00, while the
		// last eight bytes stay in text order.
		assertArrayEquals(bytes(0x33, 0x22, 0x11, 0x00, 0x55, 0x44, 0x77, 0x66, 0x88, 0x99, 0xaa, 0xbb, 0xcc, 0xdd, 0xee, 0xff),
				new VariantType(UUID.fromString("00112233-4455-6677-8899-aabbccddeeff")).getAsData());
		VariantType lBinary = new VariantType();
		lBinary.setAsData(bytes(9, 8));
		assertArrayEquals(bytes(9, 8), lBinary.getAsData());
		// A plain string is written as windows-1252: é is E9, € is 80, and ł, which that charset
		// lacks, becomes the replacement '?'.
		assertArrayEquals(bytes(0xE9, 0x80, '?'), new VariantType("é€ł").getAsData());
		// Tagged as varDelphiString, the text is expected as UTF-8 instead, with é giving C3 A9.
		assertArrayEquals(bytes(0xC3, 0xA9),
				new VariantType(VariantTypeCode.varDelphiString, "é").getAsData());
	}

	@Test
	public void resizesArrayAndKeepsItems() throws Throwable {
		VariantType lArray = new VariantType();
		lArray.setArrayLength(3, VariantTypeCode.varInt32);
		assertEquals(3, lArray.getArraySize());
		// New slots start empty, and an index equal to the size gives null rather than throwing.
		assertTrue(lArray.getItemAtIndex(2).getIsEmpty());
		assertNull(lArray.getItemAtIndex(3));
		lArray.getItemAtIndex(1).setAsInt32(11);
		// Growing to 5 and then shrinking to 2 both keep the item at index 1; changing the element
		// type at the same length clears it.
		lArray.setArrayLength(5, VariantTypeCode.varInt32);
		assertEquals(5, lArray.getArraySize());
		assertEquals(11, lArray.getItemAtIndex(1).getAsInt32());
		assertTrue(lArray.getItemAtIndex(4).getIsEmpty());
		lArray.setArrayLength(2, VariantTypeCode.varInt32);
		assertEquals(2, lArray.getArraySize());
		assertEquals(11, lArray.getItemAtIndex(1).getAsInt32());
		lArray.setArrayLength(2, VariantTypeCode.varString);
		assertTrue(lArray.getItemAtIndex(1).getIsEmpty());
		// Length 0 turns the variant back into empty, after which getArraySize throws because it
		// is no longer an array.
		lArray.setArrayLength(0, VariantTypeCode.varString);
		assertTrue(lArray.getIsEmpty());
		try {
			lArray.getArraySize();
			fail("expected VariantTypeException");
		} catch (VariantTypeException e) {
		}
	}

	@Test
	public void copiesVariant() throws Throwable {
		VariantType lSource = new VariantType();
		lSource.setAsDate(new Date(0));
		VariantType lCopy = new VariantType();
		lCopy.setAsVariant(lSource);
		assertEquals(VariantTypeCode.varDateTime, lCopy.getDataType());
		// The copy holds the same value object as the source, and getAsVariant returns the variant
		// itself.
		assertSame(lSource.getValue(), lCopy.getValue());
		assertSame(lSource, lSource.getAsVariant());
	}

	@Test
	public void setItemCountsFromZeroAndGrows() throws Throwable {
		VariantType lArray = new VariantType();
		lArray.setArrayLength(3, VariantTypeCode.varInt32);
		lArray.setItem(new VariantType(7), 0);
		assertEquals(7, lArray.getItemAtIndex(0).getAsInt32());
		assertTrue(lArray.getItemAtIndex(1).getIsEmpty());
		// Index 4 beyond size 3 grows the array to 5, while a string item in an int32 array is
		// refused.
		lArray.setItem(new VariantType(9), 4);
		assertEquals(5, lArray.getArraySize());
		assertEquals(9, lArray.getItemAtIndex(4).getAsInt32());
		try {
			lArray.setItem(new VariantType("x"), 0);
			fail("expected VariantTypeException");
		} catch (VariantTypeException e) {
		}
	}

	@Test
	public void wrapsByteArrayAsBinary() throws Throwable {
		VariantType lVariant = new VariantType(bytes(1, 2));
		assertEquals(VariantTypeCode.varBinary, lVariant.getDataType());
		assertArrayEquals(bytes(1, 2), lVariant.getAsData());
	}

	@Test
	public void readsNonZeroNumbersAsTrue() throws Throwable {
		assertTrue(new VariantType(0.5).getAsBoolean());
		// 4294967296 is 2^32, whose low 32 bits are all zero, so expecting true shows the whole
		// int64 is compared with zero; 0.00 is zero despite its scale and reads as false.
		assertTrue(new VariantType(4294967296L).getAsBoolean());
		assertTrue(new VariantType(new BigDecimal("0.5")).getAsBoolean());
		assertFalse(new VariantType(new BigDecimal("0.00")).getAsBoolean());
	}

	@Test
	public void storesUtfStringAsUtf8() throws Throwable {
		VariantType lVariant = new VariantType();
		lVariant.setAsUtfString("ł€");
		assertEquals(VariantTypeCode.varDelphiUtfString, lVariant.getDataType());
		assertEquals("ł€", lVariant.getAsUtfString());
		assertArrayEquals(bytes(0xC5, 0x82, 0xE2, 0x82, 0xAC), lVariant.getAsData());
	}

	@Test
	public void copiesArrayWithElementTypeAndSize() throws Throwable {
		VariantType lArray = new VariantType();
		lArray.setArrayLength(3, VariantTypeCode.varInt32);
		VariantType lCopy = new VariantType();
		lCopy.setAsVariant(lArray);
		assertEquals(3, lCopy.getArraySize());
		assertEquals(VariantTypeCode.varInt32, lCopy.getArrayDataType());
		assertTrue(lCopy.getItemAtIndex(2).getIsEmpty());
		lCopy.setItem(new VariantType(5), 2);
		// A write through the copy shows up in the source, so both share one item storage.
		assertEquals(5, lArray.getItemAtIndex(2).getAsInt32());
	}

	@Test
	public void mapsTypeCodesBothWays() {
		assertEquals(0x72, VariantType.getVariantCode(VariantTypeCode.varGuid));
		assertEquals(VariantTypeCode.varBinary, VariantType.getVariantType(0x2011));
		assertNull(VariantType.getVariantType(0x999));
		// Each enum constant must map to a numeric code and back to itself, so no constant can
		// lack a dictionary entry.
		for (VariantTypeCode lCode : VariantTypeCode.values())
			assertEquals(lCode, VariantType.getVariantType(VariantType.getVariantCode(lCode)));
	}

	@Test
	public void failsConversionWithVariantTypeException() throws Throwable {
		// Covers three ways an int32 conversion fails: unparsable text, a null variant, and a
		// date.
		assertConvertError(VariantType.variantWithString("abc"));
		assertConvertError(VariantType.nullVariant());
		assertConvertError(new VariantType(new Date()));
	}
}
