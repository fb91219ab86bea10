// Stand-in for the monitoring server's library, which no registry serves: only what DVCcalculator calls.
package com.micromuse.ip.ismserver;

import org.w3c.dom.Element;

//A monitored element of a profile: <element monitor="..." datalog="..."><dvc .../></element>
public class EntryObject {

	private Element fElement = null;

	public EntryObject(Element anElement) {

		fElement = anElement;
	}

	public String getMonitor() {

		return fElement.getAttribute("monitor");
	}

	//The element's folder under its profile's datalog folder
	public String getPartialDatalogFileName() {

		return fElement.getAttribute("datalog");
	}

	public DiscreteValueSLA getDiscreteValueSLA() {

		return new DiscreteValueSLA(UtilityXML.GetElementsByTagName(fElement, "dvc")[0]);
	}
}
