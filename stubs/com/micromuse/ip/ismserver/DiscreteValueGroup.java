// Stand-in for the monitoring server's library, which no registry serves: only what DVCcalculator calls.
package com.micromuse.ip.ismserver;

import org.w3c.dom.Element;

//A DVG: <dvg status="FAILED"> holding its <dvf> filters, which all take its status
public class DiscreteValueGroup {

	private Element fDVG = null;

	private Element[] fFilters = null;

	public DiscreteValueGroup(Element aDVG) {

		fDVG = aDVG;

		fFilters = UtilityXML.GetElementsByTagName(aDVG, "dvf");
	}

	public int getFilterCount() {

		return fFilters.length;
	}

	public DiscreteValueFilter getFilter(int j) {

		return new DiscreteValueFilter(fFilters[j], getDVCGroupStatus());
	}

	public String getDVCGroupStatus() {

		return fDVG.getAttribute("status");
	}
}
