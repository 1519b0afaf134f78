/*
 * Holds one value as a pair: a type code (fDataType) and an Object payload (fValue). Each setter
 * stores both together, and each getter switches on the code, casts the payload to the class that
 * code implies, and converts it or throws VariantTypeException. getAsData turns the payload into
 * bytes through BinHelpers, and a lazily built static table maps each type code to an integer for
 * getVariantCode and getVariantType. An array variant keeps an ArrayList of VariantType items,
 * along with an element type and a size, all managed by setArrayLength, setItem and
 * getItemAtIndex. Every getter relies on the payload's class matching the code.
 */
package com.mitanex.sdk;

import com.mitanex.sdk.helpers.BinHelpers;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.Locale;
import java.util.UUID;

/**
 * Variant representation
 * 
 */
public class VariantType {
	/**
	 * Empty field
	 */
	public boolean getIsEmpty(){
		return fDataType == VariantTypeCode.varEmpty;
	}
	/**
	 * Null field
	 */
	public boolean getIsNull(){
		return fDataType == VariantTypeCode.varNull;
	}
	/**
	 * As boolean
	 */   
	public boolean getAsBoolean() throws Throwable {
		// A number reads as true when it is not zero. A null type code skips the switch and returns
		// false.
		boolean Result = false;
		VariantTypeCode dataType = fDataType;
		if (dataType != null) {
			switch (dataType) {
			case varEmpty:
			case varNull:
				Result = false;
				break;
			case varByte:
			case varWord:
			case varLongWord:
			case varInt8:
			case varInt16:
			case varInt32:
			case varInt64:
			case varSingle:
			case varDouble: {
				// The test goes through doubleValue, so 0 and -0.0 read as false, while NaN reads
				// as true because NaN != 0 holds. A payload that is not a Number leaves lValue
				// null, and the call then throws NullPointerException.
				Number lValue= fValue instanceof Number ? (Number) fValue : null;
				Result = lValue.doubleValue() != 0;
			}
			break;
			case varCurrency:
			case varDecimal: {
				BigDecimal lValue= fValue instanceof BigDecimal ? (BigDecimal) fValue : null;
				// signum ignores scale, so a stored 0.00 reads as false just like 0.
				Result = lValue.signum() != 0;
			}
			break;
			case varBoolean:
				Result = (fValue instanceof Boolean ? (Boolean) fValue : null).booleanValue(); 
				break;
			case varVariant:
			case varBinary:
			case varUnknown:
			case varDateTime:
			case varGuid:
			case varArray:
				throw new VariantTypeException("VariantType : Variant convert error");
			case varString:
			case varDelphiString:
			case varDelphiUtfString:
				// The text is compared after lowercasing, so "TRUE" and "True" give true. Any
				// other text, including "1" or "yes", gives false rather than an exception.
				Result = (fValue instanceof String ? (String) fValue : null).toLowerCase().equals("true"); 
				break;
			}
		}
		return Result;
	}
	
	public void setAsBoolean(boolean aValue) {
		fValue = aValue;
		fDataType = VariantTypeCode.varBoolean;
	}
	
	/**
	 * As int32
	 */
	public int getAsInt32() throws Throwable {
		int Result = 0;
		VariantTypeCode dataType = getDataType();
		if (dataType != null) {
			switch (dataType) {
			// Unlike getAsBoolean, which maps empty and null to false, every numeric getter
			// refuses them with VariantTypeException.
			case varEmpty:
			case varNull:
				throw new VariantTypeException("VariantType : Variant convert error");
			case varByte:
			case varWord:
			case varLongWord:
			case varInt8:
			case varInt16:
			case varInt32:
			case varInt64:
			case varSingle:
			case varDouble: {
				Number lValue= fValue instanceof Number ? (Number) fValue : null;
				// intValue narrows without range checks. A Long 4294967297 (2^32+1) keeps its low
				// 32 bits and gives 1, and a Double 3.9 or -3.9 is truncated toward zero to 3 or
				// -3.
				Result = lValue.intValue();				
			}
			break;
			case varCurrency:
			case varDecimal: {
				BigDecimal lValue= fValue instanceof BigDecimal ? (BigDecimal) fValue : null;
				// BigDecimal.intValue drops the fraction and any high bits, so 12.75 gives 12.
				Result = lValue.intValue();					
			}
			break;
			case varBoolean:
				// The boolean maps to 1 for true and 0 for false, so callers can treat it as a
				// flag.
				Result = ((Boolean)fValue).booleanValue() ? 1 : 0; 
				break;
			case varVariant:
			case varBinary:
			case varUnknown:
			case varDateTime:
			case varGuid:
			case varArray:
				throw new VariantTypeException("VariantType : Variant convert error");
			case varString:
			case varDelphiString:
			case varDelphiUtfString:
				try{
					// parseInt accepts only an optional sign followed by digits. Text such as
					// "3.5", " 7" or "2147483648" fails with NumberFormatException.
					// Integer.parseInt also throws NumberFormatException on null, so a non-String
					// payload is wrapped the same way.
					Result = Integer.parseInt(fValue instanceof String ? (String) fValue : null);
				} catch (NumberFormatException e) {
					throw new VariantTypeException("VariantType : Variant convert error");
				}				
				break;
			}		
		}		
		return Result;
	}
	
	public void setAsInt32(int aValue) {
		fValue = aValue;
		fDataType = VariantTypeCode.varInt32;
	}
		
	/**
	 * As  int64
	 */   
	public long getAsInt64() throws Throwable {
		long Result = 0;
		VariantTypeCode dataType = getDataType();
		if (dataType != null) {
			switch (dataType) {
			case varEmpty:
			case varNull:
				throw new VariantTypeException("VariantType : Variant convert error");
			case varByte:
			case varWord:
			case varLongWord:
			case varInt8:
			case varInt16:
			case varInt32:
			case varInt64:
			case varSingle:
			case varDouble: {
				Number lValue= fValue instanceof Number ? (Number) fValue : null;
				// Converting a double to long saturates, so 1e20 gives Long.MAX_VALUE and NaN
				// gives 0.
				Result = lValue.longValue();				
			}
			break;
			case varCurrency:
			case varDecimal: {
				BigDecimal lValue= fValue instanceof BigDecimal ? (BigDecimal) fValue : null;
				Result = lValue.longValue();					
			}
			break;
			case varBoolean:
				Result = ((Boolean)fValue).booleanValue() ? 1 : 0; 
				break;
			case varVariant:
			case varBinary:
			case varUnknown:
			case varDateTime:
			case varGuid:
			case varArray:
				throw new VariantTypeException("VariantType : Variant convert error");
			case varString:
			case varDelphiString:
			case varDelphiUtfString:
				try{
					// Text beyond the long range, such as "9223372036854775808", fails in
					// parseLong and surfaces as VariantTypeException.
					Result = Long.parseLong(fValue instanceof String ? (String) fValue : null);
				} catch (NumberFormatException e) {
					throw new VariantTypeException("VariantType : Variant convert error");
				}				
				break;
			}		
		}		
		return Result;
	}
	
	public void setAsInt64(long aValue) {
		fValue = aValue;
		fDataType = VariantTypeCode.varInt64;
	}
	
	/**
	 * As double
	 */    
	public double getAsDouble() throws Throwable {
		double Result = 0;
		VariantTypeCode dataType = getDataType();
		if (dataType != null) {
			switch (dataType) {
			case varEmpty:
			case varNull:
				throw new VariantTypeException("VariantType : Variant convert error");
			case varByte:
			case varWord:
			case varLongWord:
			case varInt8:
			case varInt16:
			case varInt32:
			case varInt64:
			case varSingle:
			case varDouble: {
				Number lValue= fValue instanceof Number ? (Number) fValue : null;
				// A long above 2^53 can lose precision in doubleValue. For example,
				// 9007199254740993 becomes 9007199254740992.
				Result = lValue.doubleValue();				
			}
			break;
			case varCurrency:
			case varDecimal: {
				BigDecimal lValue= fValue instanceof BigDecimal ? (BigDecimal) fValue : null;
				Result = lValue.doubleValue();					
			}
			break;
			case varBoolean:
				Result = ((Boolean)fValue).booleanValue() ? 1 : 0; 
				break;
			case varVariant:
			case varBinary:
			case varUnknown:
			case varDateTime:
			case varGuid:
			case varArray:
				throw new VariantTypeException("VariantType : Variant convert error");
			case varString:
			case varDelphiString:
			case varDelphiUtfString:
				try{
					// parseDouble also accepts forms such as "1e3", "NaN" and text with
					// surrounding whitespace, so these convert rather than throw.
					Result = Double.parseDouble(fValue instanceof String ? (String) fValue : null);
				} catch (NumberFormatException e) {
					throw new VariantTypeException("VariantType : Variant convert error");
				}				
				break;
			}	
		}		
		return Result;
	}
	
	public void setAsDouble(double aValue) {
		fValue = aValue;
		fDataType = VariantTypeCode.varDouble;
	}
		
	/**
	 * As decimal
	 */   
	public BigDecimal getAsDecimal() throws Throwable {
		BigDecimal Result = null;
		VariantTypeCode dataType = getDataType();
		if (dataType != null) {
			switch (dataType) {
			case varEmpty:
			case varNull:
				throw new VariantTypeException("VariantType : Variant convert error");
			case varByte:
			case varWord:
			case varLongWord:
			case varInt8:
			case varInt16:
			case varInt32:
			case varInt64:
				// Integer codes pass through the payload's text form into a long, which gives a
				// scale of 0. An Integer 42 becomes "42" and then BigDecimal 42.
				Result = new BigDecimal(Long.parseLong(fValue.toString()));
				break;						
			case varDouble:
				// Going through Double.toString keeps the short decimal form. A double 0.1 gives
				// BigDecimal 0.1, whereas new BigDecimal(0.1) would hold the full binary expansion
				// 0.1000000000000000055511151231257827...
				Result = new BigDecimal(Double.toString(((Double)fValue).doubleValue()));				
				break;				
			case varSingle:
				// The same holds for floats: 0.1f becomes "0.1" and then 0.1, not the widened
				// double value 0.100000001490116...
				Result = new BigDecimal(Float.toString(((Float)fValue).floatValue()));
				break;
			case varCurrency:
			case varDecimal: {
				BigDecimal lValue= fValue instanceof BigDecimal ? (BigDecimal) fValue : null;
				// The stored BigDecimal itself is returned. BigDecimal is immutable, so sharing
				// the reference does not let the caller change this variant.
				Result = lValue;					
			}
			break;
			case varBoolean:
				Result = (fValue instanceof Boolean ? (Boolean) fValue : null).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO; 
				break;
			case varVariant:
			case varBinary:
			case varUnknown:
			case varDateTime:
			case varGuid:
			case varArray:
				throw new VariantTypeException("VariantType : Variant convert error");
			case varString:
			case varDelphiString:
			case varDelphiUtfString:
				try{
					// The BigDecimal string constructor accepts forms such as "1.5E+3" but rejects
					// "1,5", and a rejected text becomes VariantTypeException.
					Result = new BigDecimal(fValue instanceof String ? (String) fValue : null);
				} catch (NumberFormatException e) {
					throw new VariantTypeException("VariantType : Variant convert error");
				}				
				break;
			}
		}		
		return Result;	
	}
	
	public void setAsDecimal(BigDecimal aValue) {
		fValue = aValue;
		fDataType = VariantTypeCode.varDecimal;
	}
	
	
	/**
	 * As date
	 */    
	public Date getAsDate() throws Throwable {
		Date Result = null;
		// Only varDateTime and the three string codes convert to a date. Every other code, numbers
		// included, throws.
		VariantTypeCode dataType = getDataType();
		if (dataType != null) {
			switch (dataType) {
			case varEmpty:
			case varNull:
			case varInt8:
			case varInt32:
			case varSingle:
			case varDouble:
			case varCurrency:
			case varInt16:
			case varByte:
			case varWord:
			case varLongWord:
			case varInt64:
			case varDecimal:
			case varBoolean:
			case varVariant:
			case varBinary:
			case varUnknown:
			case varGuid:
			case varArray:
				throw new VariantTypeException("VariantType : Variant convert error");
			case varDateTime:
				// The stored Date object is returned itself, so changing it through the result
				// changes this variant too.
				Result = fValue instanceof Date ? (Date) fValue : null;
				break;	
			case varString:
			case varDelphiString:
			case varDelphiUtfString:
				try{
					// The pattern follows the Date.toString layout that getAsString writes for
					// varDateTime, so text made by this class parses back. Milliseconds are lost
					// because that layout stops at seconds. A new formatter per call means no
					// formatter state is shared between calls.
					DateFormat lValue = new SimpleDateFormat("E MMM dd HH:mm:ss zzz yyyy", Locale.ROOT);
					Result = lValue.parse(fValue.toString());
				} catch (ParseException e) {
					String message = e.getMessage();
					// The parser's message, when present, is appended so the caller can see which
					// text failed.
					throw new VariantTypeException("VariantType : Variant convert error. "+ (message == null ? "" : message));
				}				
				break;
			}
		}					
		return Result;		
	}
	
	public void setAsDate(Date aValue) {
		fValue = aValue;
		fDataType = VariantTypeCode.varDateTime;
	}
	
	/**
	 * As string
	 */    
	public String getAsString() throws Throwable {
		String Result = null;
		VariantTypeCode dataType = getDataType();
		if (dataType != null) {
			switch (dataType) {
			// Unlike the numeric getters, empty and null read as the empty string instead of
			// throwing.
			case varEmpty:
			case varNull:
				Result = "";
				break;
			case varByte:
			case varWord:
			case varLongWord:
			case varInt8:
			case varInt16:
			case varInt32:
			case varInt64:
			case varSingle:
			case varDouble: {
				Number lValue = fValue instanceof Number ? (Number) fValue : null;
				// Number.toString decides the text. A Double 1.0 gives "1.0" and 1e7 gives
				// "1.0E7", so callers should not expect plain digits.
				Result = lValue.toString();
			}
			break;
			case varCurrency:
			case varDecimal: {
				BigDecimal lValue = fValue instanceof BigDecimal ? (BigDecimal) fValue : null;
				// BigDecimal.toString may use exponent form, so a value built from "1E+3" reads
				// back as "1E+3".
				Result = lValue.toString();
			}
			break;
			case varBoolean: {
				Boolean lValue = fValue instanceof Boolean ? (Boolean) fValue : null;
				Result = lValue.booleanValue() ? "true" : "false"; 
			}
			break;
			case varDateTime:
			{
				Date lValue= fValue instanceof Date ? (Date) fValue : null;
				// Date.toString renders in the default time zone. This is the text that getAsDate
				// parses back.
				Result = lValue.toString();
			}
			break;
			case varGuid:
			{
				UUID lValue = fValue instanceof UUID ? (UUID) fValue : null;
				Result = lValue.toString();
			}
			break;		
			case varVariant:
			case varBinary:
			case varUnknown:
			case varArray:
				throw new VariantTypeException("VariantType : Variant convert error");
			case varString:
			case varDelphiString:
			case varDelphiUtfString:
				// All three string codes return the stored string as is, with no re-encoding on
				// read.
				Result = fValue instanceof String ? (String) fValue : null;
				break;
			}			
		}		
		return Result;				
	}	
	
	public void setAsString(String aValue) {
		fValue = aValue;
		fDataType = VariantTypeCode.varString;
	}
	
	/**
	 * As utf string
	 */    
	public String getAsUtfString() throws Throwable {
		// Uses the same cases and results as getAsString. The UTF handling happens only in
		// setAsUtfString and getAsData.
		String Result = null;
		VariantTypeCode dataType = getDataType();
		if (dataType != null) {
			switch (dataType) {
			case varEmpty:
			case varNull:
				Result = "";
				break;
			case varByte:
			case varWord:
			case varLongWord:
			case varInt8:
			case varInt16:
			case varInt32:
			case varInt64:
			case varSingle:
			case varDouble: {
				Number lValue = fValue instanceof Number ? (Number) fValue : null;
				Result = lValue.toString();		
			}
			break;			
			case varCurrency:
			case varDecimal: {
				BigDecimal lValue = fValue instanceof BigDecimal ? (BigDecimal) fValue : null;
				Result = lValue.toString();
			}
			break;
			case varBoolean: {
				Boolean lValue = fValue instanceof Boolean ? (Boolean) fValue : null;
				Result = lValue.booleanValue() ? "true" : "false"; 
			}
			break;
			case varDateTime:
			{
				Date lValue= fValue instanceof Date ? (Date) fValue : null;
				Result = lValue.toString();
			}
			break;
			case varGuid:
			{
				UUID lValue = fValue instanceof UUID ? (UUID) fValue : null;
				Result = lValue.toString();
			}
			break;		
			case varVariant:
			case varBinary:
			case varUnknown:
			case varArray:
				throw new VariantTypeException("VariantType : Variant convert error");
			case varString:
			case varDelphiString:
			case varDelphiUtfString:
				Result = fValue instanceof String ? (String) fValue : null;
				break;
			}	
		}
		return Result;		
	}	
	
	public void setAsUtfString(String aValue) throws UnsupportedEncodingException {
		// The text passes through the UTF-8 encode and decode helpers before it is stored as
		// varDelphiUtfString, so getAsData writes it as UTF-8.
		fValue = BinHelpers.stringFromUtf8StringBuffer(BinHelpers.stringToUtf8StringBuffer(aValue));
		fDataType = VariantTypeCode.varDelphiUtfString;
	}
	
	/**
	 * As uuid
	 */    
	public UUID getAsUuid() throws Throwable {
		UUID Result = null;
		VariantTypeCode dataType = getDataType();
		if (dataType != null) {
			switch (dataType) {
			case varEmpty:
			case varNull:
			case varInt8:
			case varInt32:
			case varSingle:
			case varDouble:
			case varCurrency:
			case varInt16:
			case varByte:
			case varWord:
			case varLongWord:
			case varInt64:
			case varDecimal:
			case varBoolean:
			case varDateTime:
			case varVariant:
			case varBinary:
			case varUnknown:
			case varArray:
				throw new VariantTypeException("VariantType : Variant convert error");
			case varGuid:
				Result = fValue instanceof UUID ? (UUID) fValue : null;
				break;		
			case varString:
			case varDelphiString:
			case varDelphiUtfString:
				try{
					// UUID.fromString takes the hyphenated hex form. Text it rejects throws
					// IllegalArgumentException, which is rewrapped as VariantTypeException.
					Result = UUID.fromString(fValue instanceof String ? (String) fValue : null);
				} catch (IllegalArgumentException e) {
					throw new VariantTypeException("VariantType : Variant convert error");
				}				
				break;
			}
		}	
		return Result;
	}	
	
	public void setAsUuid(UUID aValue) {
		fValue = aValue;
		fDataType = VariantTypeCode.varGuid;
	}
	
	/**
	 * As binary data
	 */    
	public byte[] getAsData() throws Throwable {
		byte[] Result = null;
		// Each case casts the payload to one exact wrapper class: varWord needs a Short,
		// varLongWord needs an Integer, and varByte needs a Byte. A payload of another class
		// throws ClassCastException instead of VariantTypeException.
		VariantTypeCode dataType = getDataType();	
		if (dataType != null) {		
			switch (dataType) {
			case varEmpty:
			case varNull:	
				throw new VariantTypeException("VariantType : Variant convert error");
			case varByte:
			case varInt8:
			{
				byte lValue = (Byte) fValue;
				Result = BinHelpers.byteToBuffer(lValue);
			}
			break;
			case varLongWord:
			case varInt32:
			{
				Integer lValue = (Integer) fValue;
				// varLongWord shares the 32-bit path with varInt32, so both must carry an Integer
				// payload.
				Result = BinHelpers.int32ToLittleEndianBuffer(lValue);				
			}
			break;
			case varSingle:
			{
				Float lValue = (Float) fValue;
				// A single is written as the four bytes of its IEEE 754 bits.
				Result = BinHelpers.int32ToLittleEndianBuffer(Float.floatToIntBits(lValue));
			}
			break;
			case varDouble:
			{
				Double lValue = (Double) fValue;
				Result = BinHelpers.doubleToLittleEndianBuffer(lValue);				
			}
			break;
			case varWord:
			case varInt16:
			{
				short lValue = (Short) fValue;
				Result = BinHelpers.int16ToLittleEndianBuffer(lValue);					
			}
			break;
			case varDecimal:
			{
				BigDecimal lValue = (BigDecimal) fValue;
				Result = BinHelpers.decimalToLittleEndianBuffer(lValue);					
			}
			break;
			case varCurrency:
			{
				BigDecimal lValue = (BigDecimal) fValue;
				Result = BinHelpers.currencyToLittleEndianBuffer(lValue);					
			}
			break;
			case varInt64:
			{
				Long lValue = (Long) fValue;
				Result = BinHelpers.int64ToLittleEndianBuffer(lValue);					
			}
			break;
			case varBoolean:
			{
				Boolean lValue = (Boolean) fValue;
				Result = BinHelpers.booleanToBuffer(lValue);
			}
			break;				
			case varDateTime:
			{
				Date lValue = (Date) fValue;
				// The date is first turned into a double by BinHelpers.javaDateToDelphiDate and is
				// then written the same way as a varDouble.
				Result = BinHelpers.doubleToLittleEndianBuffer(BinHelpers.javaDateToDelphiDate(lValue));
			}
			break;			
			case varGuid:
			{
				UUID lValue = (UUID) fValue;
				Result = BinHelpers.uuidToByteArray(lValue);					
			}
			break;		
			case varVariant:
			case varUnknown:
			case varArray:
				throw new VariantTypeException("VariantType : Variant convert error");
			case varBinary:
			{
				byte[] lValue = (byte[]) fValue;
				// The stored array itself is returned, not a copy, so writes by the caller change
				// this variant.
				Result = lValue;				
			}
			break;
			case varString:
			{
				String lValue = (String) fValue;
				// varString uses the ANSI helper while the two Delphi string codes use the UTF-8
				// helper, so the same text can give different bytes depending on its code.
				Result = BinHelpers.stringToAnsiStringBuffer(lValue);
			}
			break;
			case varDelphiString:
			case varDelphiUtfString:
			{
				String lValue = (String) fValue;
				Result = BinHelpers.stringToUtf8StringBuffer(lValue);
			}
			break;
			}
		}		
		return Result;
	}
	
	public void setAsData(byte[] aValue) {
		fValue = aValue;
		fDataType = VariantTypeCode.varBinary;
	}	
	
	/**
	 * As variant
	 */    
	public VariantType getAsVariant() {
		// Returns this object, not a copy, so changes made through the result apply here.
		return this;
	}
	
	/**
	 * Copies the type, the array's element type and size, and the value reference, so a mutable
	 * value such as a byte array, Date or array list stays shared with aValue.
	 */
	public void setAsVariant(VariantType aValue) {
		fValue = aValue.getValue();
		fDataType = aValue.getDataType();
		fArrayDataType = aValue.getArrayDataType();
		fArraySize = aValue.fArraySize;
	}
	
	/**
	 * Writes the bytes from getAsData into a fresh stream and throws whatever getAsData throws for
	 * an unconvertible code.
	 */
	private ByteArrayOutputStream valueToStream() throws Throwable {
		ByteArrayOutputStream Result = null;
		ByteArrayOutputStream lStream = new ByteArrayOutputStream(); 
		byte[] lBuffer = getAsData();
		int lLength = lBuffer.length;
		lStream.write(lBuffer, 0, lLength);
		Result = lStream;				
		return Result;				
	}
	
	/**
	 * A single table shared by all instances. It is filled on first use and never changed
	 * afterward.
	 */
	private static EnumMap<VariantTypeCode,Integer> fVariantTypeDictionary = null;
	
	private static void fillVariantDictionary(){
		
		// The null check means only the first call builds the table, so every constructor can call
		// this without cost.
		if (fVariantTypeDictionary == null){		
			fVariantTypeDictionary = new EnumMap<VariantTypeCode,Integer>(VariantTypeCode.class);
			// All 25 integers below are distinct, so getVariantType finds at most one code for a
			// given integer.
			fVariantTypeDictionary.put(VariantTypeCode.varEmpty, new Integer(0x00));
			fVariantTypeDictionary.put(VariantTypeCode.varNull, new Integer(0x01));
			fVariantTypeDictionary.put(VariantTypeCode.varInt8, new Integer(0x10));
			fVariantTypeDictionary.put(VariantTypeCode.varInt32, new Integer(0x03));
			fVariantTypeDictionary.put(VariantTypeCode.varSingle, new Integer(0x04));
			fVariantTypeDictionary.put(VariantTypeCode.varDouble, new Integer(0x05));
			fVariantTypeDictionary.put(VariantTypeCode.varCurrency, new Integer(0x06));
			fVariantTypeDictionary.put(VariantTypeCode.varDateTime, new Integer(0x07));
			fVariantTypeDictionary.put(VariantTypeCode.varString, new Integer(0x08));
			fVariantTypeDictionary.put(VariantTypeCode.varDispatch, new Integer(0x09));		
			fVariantTypeDictionary.put(VariantTypeCode.varError, new Integer(0x0A));
			fVariantTypeDictionary.put(VariantTypeCode.varBoolean, new Integer(0x0B));
			fVariantTypeDictionary.put(VariantTypeCode.varVariant, new Integer(0x0C));
			fVariantTypeDictionary.put(VariantTypeCode.varUnknown, new Integer(0x0D));	
			fVariantTypeDictionary.put(VariantTypeCode.varDecimal, new Integer(0x0E));
			fVariantTypeDictionary.put(VariantTypeCode.varInt16, new Integer(0x02));
			fVariantTypeDictionary.put(VariantTypeCode.varByte, new Integer(0x11));
			fVariantTypeDictionary.put(VariantTypeCode.varWord, new Integer(0x12));
			fVariantTypeDictionary.put(VariantTypeCode.varLongWord, new Integer(0x13));
			fVariantTypeDictionary.put(VariantTypeCode.varInt64, new Integer(0x14));
			fVariantTypeDictionary.put(VariantTypeCode.varGuid, new Integer(0x72));					
			fVariantTypeDictionary.put(VariantTypeCode.varDelphiString, new Integer(0x100));
			fVariantTypeDictionary.put(VariantTypeCode.varDelphiUtfString, new Integer(0x102));
			fVariantTypeDictionary.put(VariantTypeCode.varArray, new Integer(0x2000));
			fVariantTypeDictionary.put(VariantTypeCode.varBinary, new Integer(0x2011));
		} 
	}
	
	/**
	 * A new variant starts empty with size 0. fArrayDataType stays null until setArrayLength sets
	 * it.
	 */
	public VariantType() {
		fillVariantDictionary();
		fArraySize = 0;
		fDataType = VariantTypeCode.varEmpty;
		fValue = null;
	}
	
	/**
	 * The type is chosen by the simple class name alone. Any class named Date, java.sql.Date
	 * included, becomes varDateTime, and a subclass with its own name falls through to varUnknown.
	 * A null argument gives varNull rather than varEmpty.
	 */
	public VariantType(Object aValue) {
		this();
		if (aValue != null){			
			Class lValueClass = aValue.getClass();
			String lClassName = lValueClass.getSimpleName();
			if (lClassName != null){
				 switch(lClassName){
				 	case "Boolean": 
				 		fDataType = VariantTypeCode.varBoolean;
				 		break;
				 	case "Byte":
				 		fDataType = VariantTypeCode.varByte;
				 		break;
					case "Short":
						fDataType = VariantTypeCode.varInt16;
						break;
					case "Integer":
						fDataType = VariantTypeCode.varInt32;
						break;
					case "Long":
						fDataType = VariantTypeCode.varInt64;
						break;	
					case "Float":
						fDataType = VariantTypeCode.varSingle;
						break;				
					case "Double":
						fDataType = VariantTypeCode.varDouble;
						break;
					case "BigDecimal":
						fDataType = VariantTypeCode.varDecimal;
						break;	
					case "Date":
						fDataType = VariantTypeCode.varDateTime;
						break;					
					case "String":
						fDataType = VariantTypeCode.varString;
						break;
					case "UUID":
						fDataType = VariantTypeCode.varGuid;
						break;
					case "VariantType":
						fDataType = VariantTypeCode.varVariant;
						break;							 					 
				 }				
			}	
			
			// unsupported Types	  
			if (fDataType == VariantTypeCode.varEmpty)
				fDataType = VariantTypeCode.varUnknown;
			
			// An array whose component is the primitive byte overrides the earlier choice with
			// varBinary. Any other array stays varUnknown, since names ending in "[]" match no
			// case above.
			boolean isByteArray;
			Class componentType;
			if (!lValueClass.isArray())
			{
			    isByteArray = false;
			}
			else
			{
				componentType = lValueClass.getComponentType();			        
				lClassName = componentType.getSimpleName();			        
				isByteArray = lClassName != null && lClassName.equals("byte");
			}
			
	 
			if (isByteArray)
				fDataType = VariantTypeCode.varBinary;
			
			// The object is stored itself, so a later change to a mutable argument, such as a byte
			// array, shows through this variant.
			fValue = aValue;
		} else {
			fDataType = VariantTypeCode.varNull;
			fValue = null;
		}		
	}
	
	/**
	 * No check ties the code to the value's class. The caller must pass a matching payload, such
	 * as an Integer for varInt32, because the getters cast by code.
	 */
	public VariantType(VariantTypeCode aDataType, Object aValue) {
		this();
		fDataType = aDataType;
		fValue = aValue; 
	}

	public static int getVariantCode(VariantTypeCode aValue) {
		int Result = 0;
		if (fVariantTypeDictionary == null)
			fillVariantDictionary();	
		// The lookup's Integer is unboxed into the int result.
		Result = fVariantTypeDictionary.get(aValue);
		return Result;
	}
	
	/**
	 * Scans every enum value through getVariantCode and keeps the match. For example, 0x03 yields
	 * varInt32, and an integer that no mapped code matches yields null.
	 */
	public static VariantTypeCode getVariantType(int aValue){
		VariantTypeCode Result = null;
		int lSize = VariantTypeCode.values().length;
		VariantTypeCode lType = null;
		int lCode = 0;
		
		for (int i = 0, ui = lSize - 1; i <= ui; ++i){
			lCode = getVariantCode(VariantTypeCode.values()[i]);
			if (lCode == aValue)
				lType = VariantTypeCode.values()[i];
		}
		Result = lType;
		return Result;
	}
	
	/**
	 * Tags the text as varString directly, skipping the class-name switch, so a null aValue still
	 * gives varString here.
	 */
	public static VariantType variantWithString(String aValue){
		return new VariantType(VariantTypeCode.varString, aValue);
	}
	
	public static VariantType variantWithBoolean(boolean aValue){
		return new VariantType(VariantTypeCode.varBoolean, aValue);
	}
    
    public static VariantType emptyVariant(){
    	return new VariantType();
    }

    /**
     * Unlike new VariantType(null), this goes through the two-argument constructor, yet it reaches
     * the same varNull state.
     */
    public static VariantType nullVariant(){
    	return new VariantType(VariantTypeCode.varNull, null);
    }

    /**
     * Only the code and value are reset. fArrayDataType and fArraySize stay as they were, but
     * getArraySize still throws afterward because the code is no longer varArray.
     */
    public void setNull(){
        if (fValue != null)
        	fValue = null;
        fDataType = VariantTypeCode.varNull;
    }

    public void setEmpty(){
        if (fValue != null)
        	fValue = null;
        fDataType = VariantTypeCode.varEmpty;
    }

    /**
     * A variant that is not an array, or one whose element type differs, is rebuilt as a list of
     * empty variants, which discards any old items. Otherwise the list is resized in place. For
     * example, an int array of 3 grown to 5 gains empties at indices 3 and 4, and when shrunk to 1
     * it loses indices 2 and 1.
     */
    public void setArrayLength(int aLength, VariantTypeCode aDataType)
    {
        boolean isNotArray = fDataType != VariantTypeCode.varArray;
        boolean isDiffDataType = fArrayDataType != aDataType;

        if ((isNotArray) || (isDiffDataType)){
            // A negative aLength makes the ArrayList constructor throw IllegalArgumentException. A
            // length of 0 gives an empty varArray here, whereas 0 on the resize path below turns
            // the variant into varEmpty.
            fValue = new ArrayList<>(aLength);
            for (int i = 0, ui = aLength - 1; i <= ui; ++i){
            	((ArrayList)fValue).add(i, emptyVariant());
            }
            fArraySize = aLength;
            fDataType = VariantTypeCode.varArray;
            fArrayDataType = aDataType;
        } else {
            fArrayDataType = aDataType;
            // Shrinking to zero or less discards the list entirely and leaves a plain empty
            // variant.
            if (aLength <= 0){
                fValue = null;
                fDataType = VariantTypeCode.varEmpty;
                return; 
            }   
            int lOldLength = ((ArrayList)fValue).size();
            if (lOldLength < aLength){
                ((ArrayList)fValue).ensureCapacity(aLength);
                for (int i = lOldLength, to = aLength - 1; i <= to; ++i)
                	((ArrayList)fValue).add(i, emptyVariant());
            } else if (lOldLength > aLength){
                // Removal runs from the last index downward, so each index still exists when it is
                // removed.
                for (int i = lOldLength-1, down = aLength; i >= down; --i){
                	((ArrayList)fValue).remove(i);
                }
            }
            fArraySize = aLength;            
        }
    }
    
    /**
     * Throws when the variant is not an array. An index outside 0 to fArraySize-1 returns null
     * instead of throwing, and null is also returned when the slot holds something other than a
     * VariantType.
     */
    public VariantType getItemAtIndex(int anIndex) throws Throwable {
    	VariantType Result = null;
        if (fDataType != VariantTypeCode.varArray)
            throw new VariantTypeException("VariantType : Variant is not an array");

        // The range check uses fArraySize, which setArrayLength keeps equal to the list's size.
        boolean outOfRange = (anIndex < 0) || (anIndex >= fArraySize);
        if (outOfRange) 
        	return null;
        	
        Result = ((ArrayList)fValue).get(anIndex) instanceof VariantType ? (VariantType) ((ArrayList)fValue).get(anIndex) : null;        
        return Result;
    }
    
    /**
     * Writes at position anIndex, counting from 0 like getItemAtIndex. The item's type must equal
     * the array's element type.
     */
    public void setItem(VariantType anItem, int anIndex) throws Throwable {
        if (fDataType != VariantTypeCode.varArray) 
        	throw new VariantTypeException("VariantType : Variant is not an array");
        
        if (fArrayDataType != anItem.getDataType())
        	throw new VariantTypeException("VariantType : Variant is not an array");     
        
        // An index at or past the size first grows the array to anIndex+1 slots. With size 3 and
        // index 4, the array becomes 5 long and slot 4 is written.
        if (anIndex >= fArraySize)
            setArrayLength(anIndex + 1, fArrayDataType);
            
        ((ArrayList)fValue).set(anIndex, anItem);
    }

    /**
     * Only array variants have a size. Any other code throws, even varEmpty, whose fArraySize is
     * 0.
     */
    public int getArraySize() throws Throwable 
    {
        if(fDataType != VariantTypeCode.varArray)	
            throw new VariantTypeException("VariantType : Variant convert error");
        
        return fArraySize;
    }
    
    public VariantTypeCode getDataType(){
    	return fDataType;
    }
    
    public Object getValue(){
    	return fValue;
    }

    public VariantTypeCode getArrayDataType()
    {
        return fArrayDataType;
    }
    /**
     * The type code that each getter switches on. It decides how fValue is cast.
     */
    private VariantTypeCode fDataType;
    /**
     * The element type of an array variant, which setItem compares against each incoming item.
     */
    private VariantTypeCode fArrayDataType;
    /**
     * The element count of an array variant, kept in step with the list by setArrayLength.
     */
    private int fArraySize;
    /**
     * The payload, whose class must fit fDataType. For varArray it is an ArrayList of VariantType.
     */
    private Object fValue;
}
