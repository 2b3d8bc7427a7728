/*
 * Parses comma-separated text such as "1.5, 2, 3" into a PVector, filling x, y and z in that
 * order. Missing, unparsable, NaN or infinite parts stay 0, and any parts after the third are
 * ignored.
 */
package cvc.util;

import com.bigbrowncupboard.util.Logger;

import processing.core.PVector;

public class DataUtil {	
	
	public static PVector vectorFromString(String str) {
		return vectorFromString(str, new PVector());
	}
	
	public static PVector vectorFromString(String str, PVector result) {
		float x = 0;
		float y = 0;
		float z = 0;		
		String[] parts = str.split(",");
		int count = parts.length;
		if(count > 0) x = parseFloat(parts[0], x);
		if(count > 1) y = parseFloat(parts[1], y);
		if(count > 2) z = parseFloat(parts[2], z);
		result.set(x, y, z);
		return result;
	}
	
	private static float parseFloat(String flt, float def) {
		float value = def;
		float parsed = def;
		try {
			// An empty or blank part such as "" throws here, is logged, and leaves the default in
			// place.
			parsed = Float.parseFloat(flt.trim());
		} catch(NumberFormatException e) {
			Logger.error(e.toString()+"\n"+e.getStackTrace());
		} finally {
			// Float.parseFloat accepts "NaN" and "Infinity", so this check rejects them and keeps
			// the default.
			value = (Float.isNaN(parsed)||Float.isInfinite(parsed))?value:parsed;
		}
		return value;
	}
	
}
