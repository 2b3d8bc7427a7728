package com.bigbrowncupboard.util;

public class ByteUtil{
	
	/**
	 * Writes the 4 bytes of f big-endian into b from index i
	 * @return the index after the written bytes
	 */
	public static int addFloatToBytes(float f, byte[] b, int i){
		int bits = Float.floatToIntBits(f);
		b[i++] = (byte)(bits >> 24);
		b[i++] = (byte)(bits >> 16);
		b[i++] = (byte)(bits >> 8);
		b[i++] = (byte)bits;
		return i;
	}
}
