// Stand-in for the monitoring server's library, which no registry serves: only what DVCcalculator calls.
package com.micromuse.ip.ismserver;

import java.util.ArrayList;

import org.w3c.dom.Element;

//A DVC: <dvc default="GOOD"> holding its <dvg> groups
public class DiscreteValueSLA {

	private Element fDVC = null;

	private ArrayList fDiscreteValueGroups = new ArrayList();

	//The groups are read once here, as the caller asks for them at every record
	public DiscreteValueSLA(Element aDVC) {

		fDVC = aDVC;

		Element[] groups = UtilityXML.GetElementsByTagName(aDVC, "dvg");

		for (int i = 0; i < groups.length; i++) {

			fDiscreteValueGroups.add(new DiscreteValueGroup(groups[i]));
		}
	}

	public ArrayList getDiscreteValueGroups() {

		return fDiscreteValueGroups;
	}

	public String getDefaultStatus() {

		return fDVC.getAttribute("default");
	}
}
