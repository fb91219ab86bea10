// Stand-in for the monitoring server's library, which no registry serves: only what DVCcalculator calls.
package com.micromuse.ip.ismserver;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UtilityXML {

	//All the descendants of element named tag, in document order
	public static Element[] GetElementsByTagName(Element element, String tag) {

		NodeList aNodeList = element.getElementsByTagName(tag);

		Element[] anElementArray = new Element[aNodeList.getLength()];

		for (int i = 0; i < anElementArray.length; i++) {

			anElementArray[i] = (Element) aNodeList.item(i);
		}

		return anElementArray;
	}

	public static String GetNodeValue(Element element) {

		return element.getTextContent();
	}

	//Replaces the text of element; the caller's null document is not used
	public static void SetNodeValue(Element element, String text, Document unusedDocument) {

		element.setTextContent(text);
	}
}
