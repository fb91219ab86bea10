// Stand-in for the monitoring server's library, which no registry serves: only what DVCcalculator calls.
package com.micromuse.ip.ismserver;

import java.util.ArrayList;

import org.w3c.dom.Element;

//A DVC: <dvc default="GOOD"> holding its <dvg> groups
public class DiscreteValueSLA {

	private Element fDVC = null;

	public DiscreteValueSLA(Element aDVC) {

		fDVC = aDVC;
	}

	public ArrayList getDiscreteValueGroups() {

		ArrayList discreteValueGroups = new ArrayList();

		Element[] groups = UtilityXML.GetElementsByTagName(fDVC, "dvg");

		for (int i = 0; i < groups.length; i++) {

			discreteValueGroups.add(new DiscreteValueGroup(groups[i]));
		}

		return discreteValueGroups;
	}

	public String getDefaultStatus() {

		return fDVC.getAttribute("default");
	}
}
