import com.mitanex.sdk.VariantType;
import com.mitanex.sdk.VariantTypeCode;
import com.mitanex.sdk.VariantTypeException;

import java.util.Date;
import java.util.UUID;

/**
 * Wraps a few Java values in variants and prints their type codes, string and binary forms
 */
public class VariantExample {
	public static void main(String[] args) throws Throwable {
		Object[] lValues = { 42, "Hello", new Date(0), UUID.fromString("00112233-4455-6677-8899-aabbccddeeff"), new byte[] { 1, 2, 3 } };
		for (Object lValue : lValues)
			print(new VariantType(lValue));

		VariantType lArray = new VariantType();
		lArray.setArrayLength(3, VariantTypeCode.varInt32);
		for (int i = 0; i < lArray.getArraySize(); ++i)
			lArray.setItem(new VariantType(i * 10), i);
		System.out.println("array of " + lArray.getArraySize() + " " + lArray.getArrayDataType() + " items:");
		for (int i = 0; i < lArray.getArraySize(); ++i)
			System.out.println("  [" + i + "] " + lArray.getItemAtIndex(i).getAsString());

		try {
			VariantType.variantWithString("abc").getAsInt32();
		} catch (VariantTypeException e) {
			System.out.println("\"abc\" as int32: " + e.getMessage());
		}
	}

	/** Prints the type, its code, the string form where there is one, and the binary form in hex */
	private static void print(VariantType aValue) throws Throwable {
		VariantTypeCode lType = aValue.getDataType();
		String lText;
		try {
			lText = aValue.getAsString();
		} catch (VariantTypeException e) {
			lText = "(no string form)";
		}
		StringBuilder lHex = new StringBuilder();
		for (byte lByte : aValue.getAsData())
			lHex.append(String.format("%02x ", lByte));
		System.out.printf("%-12s code 0x%04x  %-40s %s%n", lType, VariantType.getVariantCode(lType), lText, lHex.toString().trim());
	}
}
