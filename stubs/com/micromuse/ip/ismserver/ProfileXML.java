// Stand-in for the monitoring server's library, which no registry serves: only what DVCcalculator calls.
package com.micromuse.ip.ismserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A profile file, &lt;NChome&gt;/ism/profiles/active/&lt;name&gt;.xml or inactive/: one
 * &lt;element monitor="..." datalog="..."&gt; a monitored element, each holding its &lt;dvc&gt;.
 */
public class ProfileXML {

	private String fName = null;

	private boolean fActive;

	private Document fDocument = null;

	public ProfileXML(String name, boolean active) {

		fName = name;

		fActive = active;
	}

	//Loads the profile file; false if it cannot be read
	public boolean createXMLDocument() {

		char aSep = Monitor.GetSeparator();

		File aFile = new File(Monitor.GetNChome() + aSep + "ism" + aSep + "profiles" + aSep + (fActive ? "active" : "inactive") + aSep + fName + ".xml");

		try {

			fDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(aFile);
		}
		catch (Exception e) {

			return false;
		}

		return true;
	}

	//The elements of monitor, in file order
	public List getEntryObjects(String monitor) {

		ArrayList entryObjects = new ArrayList();

		Element[] elements = UtilityXML.GetElementsByTagName(fDocument.getDocumentElement(), "element");

		for (int i = 0; i < elements.length; i++) {

			if (elements[i].getAttribute("monitor").equals(monitor)) {

				entryObjects.add(new EntryObject(elements[i]));
			}
		}

		return entryObjects;
	}
}
