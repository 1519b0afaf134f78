package com.mitanex.sdk;

/**
 * Type codes of a VariantType. Each constant has an entry in the dictionary that
 * VariantType.getVariantCode reads, so no constant may be added without one.
 */
public enum VariantTypeCode {
	varEmpty,
	varNull,
	varInt8,
	varInt32,
	varSingle,
	varDouble,
	varCurrency,
	varDateTime,
	varString,
	varDispatch,
	varError,
	varBoolean,
	varVariant,
	varUnknown,
	varDecimal,
	varInt16,
	varByte,
	varWord,
	varLongWord,
	varInt64,
	varGuid,
	varDelphiString,
	varDelphiUtfString,
	varArray,
	varBinary
}
