// Stand-in for the monitoring server's library, which no registry serves: only what DVCcalculator calls.
package com.micromuse.ip.ismserver;

import java.io.File;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A datalog file: &lt;datalog&gt;&lt;valuelist&gt;name|name|...&lt;/valuelist&gt; then one
 * &lt;datalogelement&gt;value|value|...&lt;/datalogelement&gt; a record.
 */
public class DatalogXML {

	private String fFileName = null;

	private Document fDocument = null;

	//Names the file that is read, if the document is not loaded yet, and that writeXMLFile writes
	public void setFile(String path) {

		fFileName = path;
	}

	//The file's DOM, loaded once and kept so that writeXMLFile writes the changes made to it; null if the file cannot be read
	public Document getXMLDocument() {

		if (fDocument == null) {

			try {

				fDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fFileName));
			}
			catch (Exception e) {

				return null;
			}
		}

		return fDocument;
	}

	//The '|'-separated field names of the value list, null if there is none; the caller's false and null are not used
	public String[] getValueList(boolean unusedFlag, String unusedName) {

		Document aDocument = getXMLDocument();

		if (aDocument == null) {

			return null;
		}

		Element[] valueLists = UtilityXML.GetElementsByTagName(aDocument.getDocumentElement(), "valuelist");

		if (valueLists.length == 0) {

			return null;
		}

		StringTokenizer aTokenizer = new StringTokenizer(UtilityXML.GetNodeValue(valueLists[0]), "|");

		String[] valueList = new String[aTokenizer.countTokens()];

		for (int i = 0; i < valueList.length; i++) {

			valueList[i] = aTokenizer.nextToken();
		}

		return valueList;
	}

	//Writes the kept document, one element a line, to the file set last
	public void writeXMLFile() throws TransformerException, XPathExpressionException {

		// The layout read with the file is dropped, so that the indenting puts each element on a line of its own
		NodeList blanks = (NodeList) XPathFactory.newInstance().newXPath().evaluate("//text()[normalize-space()='']", getXMLDocument(), XPathConstants.NODESET);

		for (int i = 0; i < blanks.getLength(); i++) {

			Node aBlank = blanks.item(i);

			aBlank.getParentNode().removeChild(aBlank);
		}

		Transformer aTransformer = TransformerFactory.newInstance().newTransformer();

		aTransformer.setOutputProperty(OutputKeys.INDENT, "yes");

		aTransformer.transform(new DOMSource(getXMLDocument()), new StreamResult(new File(fFileName)));
	}
}
