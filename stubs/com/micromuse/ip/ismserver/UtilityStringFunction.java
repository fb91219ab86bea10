// Stand-in for the monitoring server's library, which no registry serves: only what DVCcalculator calls.
package com.micromuse.ip.ismserver;

import java.util.ArrayList;
import java.util.Arrays;

public class UtilityStringFunction {

	public static ArrayList arrayToList(String[] anArray) {

		return new ArrayList(Arrays.asList(anArray));
	}

	public static String[] listToArray(ArrayList aList) {

		return (String[]) aList.toArray(new String[aList.size()]);
	}
}
