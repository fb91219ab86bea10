// Stand-in for the monitoring server's library, which no registry serves: only what DVCcalculator calls.
package com.micromuse.ip.ismserver;

import org.w3c.dom.Element;

//A DVF: <dvf name="responseTime" logic="GT" value="5"/>, with the status of its group
public class DiscreteValueFilter {

	private Element fDVF = null;

	private String fStatus = null;

	public DiscreteValueFilter(Element aDVF, String aStatus) {

		fDVF = aDVF;

		fStatus = aStatus;
	}

	//{logical name, operand, status}
	public String[] getSLAElements() {

		return new String[] {fDVF.getAttribute("name"), fDVF.getAttribute("value"), fStatus};
	}

	public String getFilterLogic() {

		return fDVF.getAttribute("logic");
	}
}
