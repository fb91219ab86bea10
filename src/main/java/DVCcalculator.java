/*
 * Recomputes the status and comment fields of logged datalog records by checking each record
 * against the DVGs and DVFs of its element's discrete value SLA. The constructor parses and checks
 * the arguments, loads the properties and resolves the profile, monitor and date range, exiting
 * the process on any error. calculateStatuses then goes from profile to monitor type, element,
 * datalog file and datalogelement record. For each element, a map from value-list name to column
 * position is built from the first datalog file and kept in a shared field. Both
 * verifyDiscreteValueSLA and evaluateDVF read that map, so it must be built before either runs.
 * Each rewritten file goes back in place or into the temporary directory, and its lines are then
 * trimmed.
 */
import com.micromuse.ip.ismserver.DatalogXML;
import com.micromuse.ip.ismserver.DiscreteValueFilter;
import com.micromuse.ip.ismserver.DiscreteValueGroup;
import com.micromuse.ip.ismserver.DiscreteValueSLA;
import com.micromuse.ip.ismserver.EntryObject;
import com.micromuse.ip.ismserver.ExtendedProperties;
import com.micromuse.ip.ismserver.Monitor;
import com.micromuse.ip.ismserver.MonitorPool;
import com.micromuse.ip.ismserver.ProfileXML;
import com.micromuse.ip.ismserver.Server;
import com.micromuse.ip.ismserver.UtilityFileFunction;
import com.micromuse.ip.ismserver.UtilityStringFunction;
import com.micromuse.ip.ismserver.UtilityXML;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * Calculates the statuses of logged values using DVCs and DVFs
 * The value list of the datalog files is indexed in a Hashtable so that
 * each logged value specified in a filter contained in a DVG can be looked up.
 * The statuses are evaluated based on the filters found in each DVG
 * The statuses are calculated and they are entered to files, depending
 * on the options chosen
 *
 */
public class DVCcalculator {

	/**
	 * Set by setProperties from Monitor.GetNChome and used as the root of the profile and datalog
	 * paths, so it must be set before those paths are built.
	 */
	private static String fNChome = "";
	/**
	 * Path separator from Monitor, used in every path this class builds by string concatenation.
	 */
	private static final char kSep = Monitor.GetSeparator();
	/**
	 * Names from the arguments that have a directory under the datalog home, filled by init and
	 * walked by calculateStatuses; it can be empty when no name qualifies.
	 */
	private static String[] fListProfiles = null;

	private String aProfileName = null;

	private boolean fOverwrite;	//set when the -overwrite option is specified
	private boolean fMatchIfNoElement;	//set when the -match option is specified
	//The -overwrite option specifies that the modified datalog files
	//overwrite the original ones
	//The -match option specifies that if a filter can not be evaluated
	//the filter is assumed to succeed

	private String fMonitorType = null;

	private GregorianCalendar fStartDate = null; //set when -daterange option is used
	private GregorianCalendar fEndDate = null;	//set when -daterange option is used

	private String fProfileHomeDirStr = "";

	private String fDatalogHomeDirStr = "";

	/**
	 * Maps each value-list name to its column index in a record split on "|". It is rebuilt for
	 * each element before any filter of that element is checked or evaluated.
	 */
	private Hashtable fValueListIndexHashtable = null;

	String fTmpDirName = "";

	/**
	 * Holds -nooverwrite output copies and the scratch file used when trimming lines.
	 */
	File fTmpDir = null;

	/**
	 * Any bad argument or setting ends the process inside init, so a constructed instance is
	 * always fully configured.
	 */
	public DVCcalculator (String[] arguments) {

		init(arguments);
	}

	private void init (String[] arguments) {

		if (System.getProperty("os.name").toLowerCase().indexOf("windows") != -1)
			fTmpDirName = "C:" + kSep + "Temp";
		else
			fTmpDirName = "" + kSep + "tmp";

		// Arguments are positional: overwrite flag, match flag, one or more profiles, then
		// optional -monitor and optional -daterange, in that order; -help is honoured only as the
		// first argument.
		if (arguments.length < 1) {

			logerror("No arguments were entered");
			usage();
			System.exit(1);
		}

		if (arguments[0].equals("-help")) {

			usage();
			System.exit(0);
		}

		else if (arguments[0].equals("-overwrite")) {

			fOverwrite = true;
		}
		else if (arguments[0].equals("-nooverwrite")) {

			fOverwrite = false;
		}
		else {
			logerror("Wrong first argument (-overwrite|-nooverwrite)");
			System.exit(1);
		}

		// The second argument is required; for example "-overwrite A" fails here because "A" is
		// neither -match nor -nomatch.
		if ((arguments.length > 1) && (arguments[1].equals("-match"))){

			fMatchIfNoElement = true;
		}
		else if ((arguments.length > 1) && (arguments[1].equals("-nomatch"))) {

			fMatchIfNoElement = false;
		}
		else {
			logerror("Wrong second argument (-match|-nomatch)");
			System.exit(1);
		}

		ArrayList profileArguments = new ArrayList();

		int aCounter = 2;

		// Profiles are read from index 2 until an option or the end; for "-overwrite -match A B
		// -monitor http" this collects A and B and stops with aCounter at 4.
		while ((aCounter < arguments.length) && !arguments[aCounter].equals("-monitor")
			   && !arguments[aCounter].equals("-daterange")) {

			profileArguments.add(arguments[aCounter]);

			aCounter++;
		}

		// aCounter still at 2 means the first token after the flags was an option or missing, so
		// there is no profile.
		if (aCounter == 2) {

			logerror("No profiles were entered");
			System.exit(1);
		}

		// Must run before the paths below, because it is what sets fNChome.
		setProperties();

		// Called only for its effect; the returned instance is not kept.
		MonitorPool.getInstance();

		fProfileHomeDirStr = fNChome + kSep + "ism" + kSep + "profiles";

		fDatalogHomeDirStr = fNChome + kSep + "ism" + kSep + "datalogs";

		File datalogFile = new File(fDatalogHomeDirStr);

		if ((datalogFile == null) || !datalogFile.isDirectory()) {
			logerror("Could not find datalog directory  " + fDatalogHomeDirStr);
			System.exit(1);
		}

		String[] datalogFileNames = datalogFile.list();

		if (datalogFileNames == null) {
			logerror("Problem in Listing content of: " + datalogFile.getPath());
			System.exit(1);
		}

		ArrayList datalogFiles = UtilityStringFunction.arrayToList(datalogFileNames);

		ArrayList existingProfiles = new ArrayList();

		ArrayList profilesWithNoDir = new ArrayList();

		File topDir = null;

		if (profileArguments != null) {

			for ( int i = 0; i < profileArguments.size(); i++ ) {

				String datalogName = (String) profileArguments.get(i);

				// A name counts only if it is listed in the datalog home and is a directory; other
				// names are reported but do not stop the run.
				if (datalogFiles.contains(datalogName)) {

					topDir = new File(fDatalogHomeDirStr, datalogName);

					if ((topDir != null) && topDir.isDirectory()) {

						existingProfiles.add(datalogName);
					}
					else {

						profilesWithNoDir.add(datalogName);
					}
				}
				else {

					profilesWithNoDir.add(datalogName);
				}
			}
			if (profilesWithNoDir.size() != 0) {
				System.out.println("");
				log("No datalog directory was found for profiles: ");

				for (int i = 0; i < profilesWithNoDir.size(); i++) {

					log((String) profilesWithNoDir.get(i));
				}
				System.out.println("");
			}
			profileArguments = null;
			fListProfiles = UtilityStringFunction.listToArray(existingProfiles);
		}

		String startDateStr = null;
		String endDateStr = null;

		// -monitor is checked only before -daterange; any tokens left after these options are not
		// examined.
		if ((aCounter < arguments.length) && arguments[aCounter].equals("-monitor")) {

			if (aCounter + 1>= arguments.length) {

				logerror("You must specify a monitor with the -monitor option");
				System.exit(1);
			}
			else {

				fMonitorType = arguments[aCounter + 1];

				if (!Monitor.Valid(fMonitorType)) {

					// When -daterange directly follows -monitor it is reported as a missing
					// monitor rather than an invalid name.
					if (fMonitorType.equals("-daterange")) {

						logerror("No monitors were entered");
						System.exit(1);
					}

					logerror("Invalid monitor name: " + fMonitorType);
					System.exit(1);
				}

				else 	if (fMonitorType.equalsIgnoreCase("transx")) {

					logerror("Recalculations are not done for transactions");
					System.exit(1);
				}
			}

			aCounter = aCounter +2;
		}

		if ((aCounter <arguments.length) && arguments[aCounter].equals("-daterange")) {

			// Two further tokens are needed, one for each date.
			if ((aCounter + 2 >= arguments.length)) {

				logerror("You must specify two dates when you use the -daterange option");
				System.exit(1);
			}

			startDateStr = arguments[aCounter +1];

			// Only the length is checked here; parseDate rejects non-digits, and because the
			// calendar is lenient a month of 13 rolls into the following year instead of failing.
			if (startDateStr.length() != 8) {
				logerror("Wrong format for start date");
				System.exit(1);
			}

			endDateStr = arguments[aCounter +2];

			if (endDateStr.length() != 8) {

				logerror("Wrong format for end date");
				System.exit(1);
			}

			fStartDate = parseDate(startDateStr);
			fEndDate = parseDate(endDateStr);

			if ((fStartDate == null) || (fEndDate == null)) {

				logerror("Unparsable date range: " + arguments[aCounter +1] + " " + arguments[aCounter + 2]);
				System.exit(1);
			}

			// Equal start and end dates are allowed and select a single day.
			if (fEndDate.before(fStartDate))	{

				logerror("The end date preceded the start date");
				System.exit(1);
			}
		}

		// -nooverwrite writes its copies to the temporary directory, and both options write the
		// scratch file of removeDatalogElementIndents there, so it is set up in either case.
		fTmpDir = new File(fTmpDirName);

		// A plain file at that path cannot serve as the directory, so the run stops here.
		if ((fTmpDir == null) || fTmpDir.isFile()) {

			logerror("Temporary directory " + fTmpDirName + " could not be created.");
			System.exit(1);
		}

		if (!(fTmpDir.exists())){

			log("Creating temporary directory " + fTmpDirName + ".");

			if (!fTmpDir.mkdir()) {

				logerror("Temporary directory " + fTmpDirName  + " could not be created.");
				System.exit(1);
			}
		}


	}//init

	/**
	 * Writes the help text to standard error, unlike log and logerror, which write to standard
	 * output.
	 */
	private void usage() {

		System.err.println("\n-help");
		System.err.println("\n-overwrite|-nooverwrite -match|-nomatch { <ProfileName> } [-monitor <monitortype>] [-daterange <startdate (yyyymmdd)> <enddate (yyyymmdd)>] \n");
		System.err.println("\nNOTE:");
		System.err.println("When using the -overwrite option, existing datalog files are overwritten.");
		System.err.println("When using the -nooverwrite option, files are created in " + fTmpDirName + ".");
		System.err.println("When using the -match option, it is assumed that a filter has succeeded if it cannot be evaluated.");
		System.err.println("When using the -nomatch option, it is assumed that a filter has failed if it cannot be evaluated.");
		System.err.println("NOTE: Calculations can be made only if the DVCs for the element involve criteria contained in the default subset defined in the monitor's properties file.");

	}



	/**
	 * Reads the properties file named by the system property "propsfile" and hands it to Monitor
	 * and Server; a missing property, an unreadable file or a missing NChome directory ends the
	 * process.
	 */
	private void setProperties() {


		ExtendedProperties props =new ExtendedProperties();

		String propsFileName = null;

		try {

			propsFileName = System.getProperty("propsfile", null);

			if (null == propsFileName) {

				logerror("ismserver.props property must be set");
				System.exit(1);
			}

			props.load(new FileInputStream(propsFileName));

		}catch (java.io.IOException e){

			logerror("Could not read props file " + propsFileName);
			System.exit(1);
		}catch (java.lang.SecurityException e){

			logerror("Cannot access the ismserver.props");
			System.exit(1);
		}

		//The properties are set to the Monitor and Server classes
		Monitor.SetProperties(props);

		Server.SetInstalledMonitors(props);
		Server.setNChome(props);
		Server.SetMessageLevel(props);
		Server.setServer(props);
		Server.setPort(props);
		Server.SetProfileDistributionPort(props);

		// Read only after Monitor.SetProperties has received the loaded properties.
		fNChome = Monitor.GetNChome();


		File dir = new File(fNChome);

		if ((dir == null) || !dir.isDirectory()) {
			logerror("Could not find the NChome directory specified in the properties file");
			System.exit(1);
		}

		//Sets up cache of objects for the monitors and transactions
		Monitor.CreateObjects();

	}


	/**
	 * Does nothing when init found no usable profile; otherwise it processes each profile in
	 * argument order.
	 */
	public void calculateStatuses() {

		if ((fListProfiles == null) || (fListProfiles.length == 0))	{

			return;
		}

		for (int i = 0; i <  fListProfiles.length; i++) {

			calculateStatusesForProfile(fListProfiles[i]);
		}
	}


//Calculates the status values for each profile

	private void calculateStatusesForProfile(String name) {

		ProfileXML profileXML = null;
		String[] profileMonitors = null;
		List entryObjectsList = null;


		log("\nCalculating status values for profile: " + name);

		profileXML = setupProfile(name);

		if (profileXML == null) {

			return;
		}

		// Without -monitor, every type from Monitor.GetMonitorList is tried; transx is skipped in
		// the loop below, and init rejects it when it is given explicitly.
		if (fMonitorType == null) {

			profileMonitors = Monitor.GetMonitorList();
		}
		else {

			profileMonitors = new String[1];
			profileMonitors[0] = fMonitorType;
		}

		for (int idx = 0; idx < profileMonitors.length; idx++)	{

			String monitorType = profileMonitors[idx];

			if (!monitorType.equalsIgnoreCase("transx")) {

				// Each entry object is an element of this profile for this monitor type, carrying
				// its monitor, datalog name and SLA.
				entryObjectsList = profileXML.getEntryObjects(monitorType);

				log("");

				if (entryObjectsList == null || entryObjectsList.isEmpty()) {

					log(monitorType + ": No elements found.");

					continue;
				}

				log(monitorType + ":");

				for (int i = 0; i < entryObjectsList.size(); i++) {

					EntryObject entryObject = (EntryObject)entryObjectsList.get(i);

					log("\tElement " + entryObject.getPartialDatalogFileName());

					calculateStatusesForOneElement(entryObject, name);

				}
			}
		}//for monitortypes
	}


//For a specific element inside a profile, the datalog files of the element are listed
//	and the DVC is accessed though the method getDiscreteValueSLA
//The recalculation is done by evaluating DVG by DVG the values of the log files
//		against the filters contained in the DVG
//The status calculated is then entered to the file in the specified location
//depending on whether the overwrite option is used.

	private void calculateStatusesForOneElement(EntryObject entryObject, String profile) {

		DatalogXML datalogXMLFile = null;

		File[] elementDatalogFile = null;

		File elementDatalogDir = null;

		String[] elementDatalogFileList = null;

		SimpleDateFormat sdf = null;

		GregorianCalendar startDate = null;


		String aMonitor = entryObject.getMonitor();

		String anExtern = entryObject.getPartialDatalogFileName();

		DiscreteValueSLA aDiscreteValueSLA = entryObject.getDiscreteValueSLA();

		// Datalog files sit at datalogs/<profile>/<partial datalog name>/ and are named
		// yyyyMMdd.xml, as the date-range loop below expects.
		elementDatalogDir = new File(fDatalogHomeDirStr, profile + Monitor.GetSeparator() + anExtern);

		if ((elementDatalogDir != null) && elementDatalogDir.isDirectory()) {

			elementDatalogFileList = elementDatalogDir.list();

			if (elementDatalogFileList.length < 1) {

				log("There are no datalog files.");
				return;
			}

			elementDatalogFile = new File[elementDatalogFileList.length];

			for (int i = 0; i <  elementDatalogFileList.length; i++) {

				elementDatalogFile[i] = new File(fDatalogHomeDirStr, profile + Monitor.GetSeparator() + anExtern + Monitor.GetSeparator() + elementDatalogFileList[i]);
			}

		}
		else {

			log("There is no datalog directory.");
			return;
		}

		datalogXMLFile = new DatalogXML();

		String[] valueList = null;

		// The value list is taken from the first regular file only, so every file of the element
		// is assumed to share its column order.
		for (int i = 0; i < elementDatalogFile.length; i++)	{

			if ( (elementDatalogFile[i] != null) && (elementDatalogFile[i].isFile())) {

				datalogXMLFile.setFile(elementDatalogFile[i].getAbsolutePath());

				valueList = datalogXMLFile.getValueList(false, null);

				break;
			}
		}

		if (valueList == null) {

			log("No value list could be found.");
			return;
		}

		// Must be built before verification, which looks names up in this map.
		fValueListIndexHashtable =  buildValueListHashtable(valueList);

		try {

			// If any filter fails verification, none of this element's files are rewritten.
			verifyDiscreteValueSLA(aDiscreteValueSLA);
		}

		catch (DVFDeciferingException e){

			logerror("Exception " + e);

			logerror("Datalog files for element " + anExtern + " will not be changed");

			return;
		}


		if (fStartDate != null ) {

			sdf = new SimpleDateFormat("yyyyMMdd");
			startDate = new GregorianCalendar();

			startDate.setTime(fStartDate.getTime());

			File file = null;

			boolean fileFound = false;

			// Steps one day at a time with both ends at midnight, so the end day is included; a
			// range three days apart checks four file names and silently skips missing ones.
			while(startDate.getTime().getTime() <= fEndDate.getTime().getTime()) {

				file = new File(elementDatalogDir, sdf.format(startDate.getTime()) + ".xml");

				if ((file != null) && file.isFile()) {

					calculateStatusesForOneFile(profile, aMonitor, anExtern, file, aDiscreteValueSLA);
					fileFound = true;
				}

				startDate.add(Calendar.DATE, 1);
			}

			if (!fileFound) {

				log("No datalog files were found in the date range");
			}

		}
		else{

			// Without a date range every regular file in the directory is processed, whatever its
			// name.
			for (int i = 0; i < elementDatalogFile.length; i++) {

				if ( (elementDatalogFile[i] != null) && (elementDatalogFile[i].isFile())) {

					calculateStatusesForOneFile(profile, aMonitor, anExtern, elementDatalogFile[i], aDiscreteValueSLA);
				}
			}

		}

	}//calculateStatusesForOneElement

//verifies that the DiscreteValueSLA contains no invalid DVFs
	private void verifyDiscreteValueSLA (DiscreteValueSLA aDiscreteValueSLA) throws DVFDeciferingException {

		DiscreteValueGroup aDiscreteValueGroup = null;

		String[] aStringArray = null;

		String[] theElements = null;

		DiscreteValueFilter aDiscreteValueFilter = null;

		ArrayList discreteValueFilters = new ArrayList();

		ArrayList discreteValueGroups = aDiscreteValueSLA.getDiscreteValueGroups();

		for (int i = 0; i < discreteValueGroups.size(); i++) {

			aDiscreteValueGroup = (DiscreteValueGroup)discreteValueGroups.get(i);

			int numberOfFilters = aDiscreteValueGroup.getFilterCount();

			for (int j = 0; j < numberOfFilters; j++) {

				discreteValueFilters.add(aDiscreteValueGroup.getFilter(j));
			}
		}

		for (int i = 0; i < discreteValueFilters.size(); i++) {

			aDiscreteValueFilter = (DiscreteValueFilter)discreteValueFilters.get(i);

			theElements = aDiscreteValueFilter.getSLAElements();

			String theLogicalName = theElements[0];

			String theLogic = aDiscreteValueFilter.getFilterLogic();

			if (theLogic.equalsIgnoreCase("IGNORE")) {

				continue;
			}

			Integer aValueListIndexInHashtable = (Integer) fValueListIndexHashtable.get(theLogicalName);

			if (aValueListIndexInHashtable == null)	{

				throw new DVFDeciferingException("Historical data does not contain entry for '" + theLogicalName + "'.");
			}

			if (theLogic.equals("BETWEEN") || theLogic.equals("OUTSIDE")) {

				aStringArray = stringToArray(theElements[1], ",");

				if (aStringArray.length != 2) {

					throw new DVFDeciferingException("Invalid bounds: " + theElements[1]);
				}
			}
		}
	}

//For a specific file, the logged values from the elements
//	are passed through the discreteValueSLA checking
//	if the values match the respective DVF
//	If so, the status of the DVG is assumed, as well as the status
//	of the element.
//The status and its comment are rewritten in each datalogelement of the XML log file
//The XML file is entered into the file, indicated by the location chosen by the option
	private void calculateStatusesForOneFile(String profile, String aMonitor, String anExtern, File dFile, DiscreteValueSLA aDiscreteValueSLA) {

		DatalogXML datalogXMLFile = null;

		Element root = null;

		Element[] valueNodes = null;

		String value = null;

		String[] aStringArray = null;

		File tFile = null;

		datalogXMLFile = new DatalogXML();

		datalogXMLFile.setFile(dFile.getAbsolutePath());

		root = datalogXMLFile.getXMLDocument().getDocumentElement();

		valueNodes = UtilityXML.GetElementsByTagName(root, "datalogelement");

		for( int j = 0; j < valueNodes.length; j++ ) {

			value = UtilityXML.GetNodeValue(valueNodes[j]);

			aStringArray = stringToArray(value, "|");

			StringBuffer commentBuffer = new StringBuffer();

			aStringArray[2] = Integer.toString(getDatalogElementStatus(aMonitor, aStringArray, aDiscreteValueSLA, commentBuffer));

			aStringArray[3] = commentBuffer.toString();

			String aRecord = arrayToString(aStringArray, '|');

			UtilityXML.SetNodeValue(valueNodes[j], aRecord, null);

		}

		try	{

			if (fOverwrite) {

				tFile = dFile;
			}
			else {

				tFile = new File(fTmpDir.getAbsolutePath() + kSep + profile + "_" + anExtern + "_"+ dFile.getName());
			}

			datalogXMLFile.setFile(tFile.getAbsolutePath());

			datalogXMLFile.writeXMLFile();

			// Runs after the write because it rewrites whatever file was just produced.
			removeDatalogElementIndents (tFile);
		}
		catch (Exception x) {

			// Any failure stops the whole run, and files already written earlier stay changed.
			logerror("Problem occurred when producing file: " + tFile.getAbsolutePath());
			System.exit(1);
		}
	}//calculateStatusesForOneFile


//The status is calculated of the value contained within the element
//This is done by evaluating all the filters within the DVGs specified
//	within DiscreteValueSLA
//Of all the DVGs whose filters match, the one with the highest status is assumed
//	and its status will be assumed by the logged value

	private int getDatalogElementStatus(String aMonitor, String[] aStringArray, DiscreteValueSLA aDiscreteValueSLA, StringBuffer data) {

		String defaultComment = null;

		int discreteValueStatus = -1;

		ArrayList discreteValueGroups = aDiscreteValueSLA.getDiscreteValueGroups();

		DiscreteValueGroup aDiscreteValueGroup = null;

		int matchValue = -1;

		DiscreteValueFilter aDiscreteValueFilter = null;

		int numberOfFilters = 0;

		defaultComment = "Default Status";

		for (int i = 0; i < discreteValueGroups.size(); i++) {

			StringBuffer buff = new StringBuffer();
			aDiscreteValueGroup = (DiscreteValueGroup)discreteValueGroups.get(i);
			numberOfFilters = aDiscreteValueGroup.getFilterCount();

			int j;

			for (j = 0; j < numberOfFilters; j++) {

				aDiscreteValueFilter = aDiscreteValueGroup.getFilter(j);

				StringBuffer buffer = new StringBuffer();

				matchValue = evaluateDVF(aMonitor, aDiscreteValueFilter, aStringArray, buffer);

				if (matchValue == -2) {

					// An IGNORE filter is skipped only when it is the first of several; a group
					// whose single filter is IGNORE, or with IGNORE in a later position, never
					// passes.
					if ((numberOfFilters == 1) || (j > 0)) {
						break;
					}

					continue;
				}

				else if (matchValue == -1)	{

					break;
				}

				else if ((fMatchIfNoElement == false) && (matchValue == -3)) {

					break;
				}

				else {

					// Joins matched filter texts, for example "cpu GT 80 AND mem LT 10" for a
					// two-filter group.
					if (j > 0)  buff.append(" AND ");

					buff.append(buffer);
				}
			}

			if (j == numberOfFilters) {

				matchValue = getStatusInteger(aDiscreteValueGroup.getDVCGroupStatus());

				// Strictly greater, so when two passing groups have equal status the earlier
				// group's comment is kept.
				if (matchValue > discreteValueStatus) {

					discreteValueStatus = matchValue;

					defaultComment = buff.toString();
				}
			}
		}//for discreteValueGroups

		// The comment stays "Default Status" when no group passed.
		data.append(defaultComment);

		if (discreteValueStatus >= 0) {

			return discreteValueStatus;
		}

		else {

			// The SLA default is used when no group passed; an unknown default string yields -1,
			// which is then written as the status.
			String defaultStatus = aDiscreteValueSLA.getDefaultStatus();

			return getStatusInteger(defaultStatus);
		}
	}

//Evaluates the Discrete Value Filter against the values of the element
//	located in hashValues
//snmp is a special case - if the value to be checked are not numeric, tests are done using string arithmentics

	private int  evaluateDVF(String aMonitor, DiscreteValueFilter aDiscreteValueFilter, String[] hashValues, StringBuffer data){


		String logicalName = null;

		String theLogic = null;

		String[] filterArray = null;

		String discreteValueStatus = null;

		String discreteValue = null;

		float floatValue = 0;

		float lowerBoundFilterValue = 0;

		float higherBoundFilterValue = 0;

		float filterValue = 0;

		String stringValue = null;

		boolean match = false;

		boolean stringFlag = false;

		filterArray = aDiscreteValueFilter.getSLAElements();

		logicalName = filterArray[0];

		theLogic = aDiscreteValueFilter.getFilterLogic();

		discreteValueStatus = filterArray[2];

		match = false;

		data.append(logicalName + " " + theLogic + " " + filterArray[1]);

		if (theLogic.equalsIgnoreCase("IGNORE")) {

			return -2;
		}

	    try {

			// The record column is found through the value-list map and parsed as a float. For a
			// non-snmp monitor, a non-numeric value returns -3 if it is literally "failed" and -1
			// otherwise; snmp switches to string comparison instead.
			discreteValue =  hashValues[((Integer) fValueListIndexHashtable.get(logicalName)).intValue()];
			floatValue = Float.valueOf(discreteValue).floatValue();
		}
		catch (NumberFormatException nfe) {

			if (!aMonitor.equalsIgnoreCase("snmp")) {
				if (discreteValue.equals("failed")) {

					return -3;
				}

				return -1;
			}

			stringFlag = true;
		}

		try	{

			// Bounds that fail to parse give -1 for every monitor type, snmp included.
			if (theLogic.equalsIgnoreCase("BETWEEN") || theLogic.equalsIgnoreCase("OUTSIDE")){

				String[] aStringArray = stringToArray(filterArray[1], ",");

				lowerBoundFilterValue = Float.valueOf(aStringArray[0]).floatValue();
				higherBoundFilterValue = Float.valueOf(aStringArray[1]).floatValue();
			}
		}
		catch (NumberFormatException nfe){

			logerror("Exception " + nfe);

			return -1;
		}

		try {

			// For snmp a non-numeric operand also switches to string mode, even when the logged
			// value itself was numeric.
			if ((!theLogic.equalsIgnoreCase("BETWEEN")) && (!theLogic.equalsIgnoreCase("OUTSIDE"))) {

				stringValue = filterArray[1];
				filterValue = Float.valueOf(stringValue).floatValue();
			}
		}
		catch (NumberFormatException nfe) {

			if (!aMonitor.equalsIgnoreCase("snmp")) {

				logerror("Exception " + nfe);

				return -1;
			}

			stringFlag = true;
		}

		// CONTAINS and NCONTAINS are evaluated only in string mode; with numeric values they reach
		// the unsupported-logic branch and do not match.
		if ((stringFlag == true) && (theLogic.equals("CONTAINS"))) {

			if (discreteValue.indexOf(stringValue) != -1) {

				match = true;
			}
		}
		else if ((stringFlag == true) && (theLogic.equals("NCONTAINS"))) {

			if (discreteValue.indexOf(stringValue) == -1) {

				match = true;
			}
		}
		else if (theLogic.equals("EQ")) {

			// In string mode EQ and NEQ compare exact text; otherwise they compare the two floats.
			if (stringFlag == true) {

				if (discreteValue.equals(stringValue)) {

					match = true;
				}
			}
			else if (floatValue == filterValue) {

				match = true;
			}
		}
		else if (theLogic.equals("NEQ")) {

			if (stringFlag == true) {

				if (!discreteValue.equals(stringValue)) {

					match = true;
				}
			}
			else if (floatValue != filterValue) {

				match = true;
			}
		}
		else if (theLogic.equals("GT")) {

			if (floatValue > filterValue) {

				match = true;
			}
		}
		else if (theLogic.equals("LT")) {

			if (floatValue < filterValue) {

				match = true;
			}
		}
		else if (theLogic.equals("LT_EQ")) {

			if (floatValue <= filterValue) {

				match = true;
			}
		}
		else if (theLogic.equals("GT_EQ")) {

			if (floatValue >= filterValue) {

				match = true;
			}
		}
		else if (theLogic.equals("BETWEEN")) {

			// Inclusive bounds: with "10,20", both 10 and 20 match but 20.5 does not; OUTSIDE
			// below is the exact complement.
			if ((floatValue >= lowerBoundFilterValue) && (floatValue <= higherBoundFilterValue)) {

				match = true;
			}
		}
		else if (theLogic.equals("OUTSIDE")) {

			if ((floatValue < lowerBoundFilterValue) || (floatValue > higherBoundFilterValue)) {

				match = true;
			}
		}
		else {

			logerror("Unsupported logic: " + theLogic);
		}

		if (match == true) {

			// A match returns the filter's own status rank; an unknown status string gives -1,
			// which callers read as no match.
			return getStatusInteger(discreteValueStatus);
		}

		return -1;
	}


	/**
	 * Maps each name to its position; for ["a","b","c"] this gives a→0, b→1, c→2, and with a
	 * duplicate name the later position wins.
	 */
	private Hashtable buildValueListHashtable(String[] valueList) {

		Hashtable aHashtable = new Hashtable(valueList.length);

		for (int i = 0; i <  valueList.length; i++)	{

			aHashtable.put(valueList[i], new Integer(i));
		}

		return aHashtable;
	}

	/**
	 * Looks for <name>.xml under profiles/active and profiles/inactive. The profile is refused
	 * when both exist or neither is a file, and also when its document cannot be loaded; otherwise
	 * the inactive or active copy decides the flag passed to ProfileXML.
	 */
	private ProfileXML setupProfile(String name) {

		ProfileXML profileXML = null;

		File activeFile = null;

		File inactiveFile = null;

		boolean isActiveProfile = true;

		activeFile = new File( fNChome + kSep +"ism" + kSep + "profiles" + kSep + "active" + kSep + name + ".xml");

		inactiveFile = new File( fNChome + kSep +"ism" + kSep + "profiles" + kSep + "inactive" + kSep + name + ".xml");

		if ((inactiveFile != null) && inactiveFile.exists() && (activeFile != null) && activeFile.exists()) {

			logerror(name + ".xml was found both in the active and inactive directories");
			return null;
		}

		if ((inactiveFile != null) && inactiveFile.isFile()) {

			isActiveProfile = false;
		}
		else {

			if ((activeFile != null) && activeFile.isFile()) {

				isActiveProfile = true;
			}
			else {

				logerror("XML file for profile " + name + " was not found");
				return null;
			}
		}

		profileXML = new ProfileXML(name, isActiveProfile);

		if (!profileXML.createXMLDocument())	{

			logerror("Unable to load profile " + name);
			return null;
		}

		return profileXML;

	}

//	Returns the rank of a status string, -1 if it is unknown
	private int getStatusInteger( String status ) {


		if (status.equals("FAILED"))

			return 3;

		if (status.equals("MARGINAL"))

			return 2;

		if (status.equals("GOOD"))

			return 1;


		logerror("Unknown status string: " + status);

		return -1;

	}


	/**
	 * Trims leading and trailing whitespace from every line into a fixed scratch file in the
	 * temporary directory, ending each line with "\n". The scratch file is then moved over aFile,
	 * so the result replaces the input.
	 */
	private void removeDatalogElementIndents (File aFile) throws IOException {

		String inputLine = null;

		BufferedReader oldFileReader = new BufferedReader(new FileReader(aFile));

		BufferedWriter newFileWriter = null;

		try {

			newFileWriter = new BufferedWriter(new FileWriter(new File(fTmpDir.getAbsolutePath() + kSep + "RemoveDatalogTempFile")));

			inputLine  = oldFileReader.readLine();

			while (inputLine != null) {

				inputLine = inputLine.trim();

				inputLine = inputLine + "\n";

				newFileWriter.write(inputLine, 0, inputLine.length());

				inputLine  = oldFileReader.readLine();
			}

			newFileWriter.flush();
		}
		finally {

			// Closing both streams in finally means they are released even when a read or write
			// fails.
			oldFileReader.close();

			if (newFileWriter != null)

				newFileWriter.close();
		}

		UtilityFileFunction.MoveFileOrDir(fTmpDir.getAbsolutePath() + kSep + "RemoveDatalogTempFile", aFile.getPath());

	 }


	/**
	 * Appends the separator after every element and then drops the last character; for ["a","b"]
	 * and '|' this builds "a|b|" and returns "a|b".
	 */
	public static String arrayToString(String[] aStringArray, char separator){

		String aString = "";

		for (int i = 0; i < aStringArray.length; i++)	{

			aString = aString + aStringArray[i] + separator;
		}

		return aString.substring(0,aString.length() - 1);
	}

	/**
	 * Parses yyyyMMdd into a calendar at local midnight; the month is reduced by one because
	 * Calendar months start at 0. Non-numeric parts log an error and return null.
	 */
	public GregorianCalendar parseDate (String dateStr) {

		GregorianCalendar date = null;
		int year = 0;
		int month = 0;
		int day = 0;

		try {

			year    = Integer.parseInt(dateStr.substring(0,4));
			month   = Integer.parseInt(dateStr.substring(4,6)) - 1;
			day     = Integer.parseInt(dateStr.substring(6,8));
		}

		catch (NumberFormatException e) {

			logerror("String " + dateStr + " could not be parsed");

			return null;
		}

		date = new GregorianCalendar(year, month, day, 0, 0, 0);

		// Forces the lenient fields to be computed and normalized now, so that out-of-range values
		// have already rolled over before the dates are compared.
		date.setTime(date.getTime());

		return date;
	}

	/**
	 * Tokenizes twice, first to size the array and then to fill it. Each character of delimiter
	 * separates tokens, and runs of delimiters give no empty tokens: "10,20" with "," yields
	 * ["10","20"].
	 */
	public static String[] stringToArray(String s, String delimiter) {

		StringTokenizer sToken = new StringTokenizer(s, delimiter);

		int numTokens = 0;
		int count = 0;

		while (sToken.hasMoreTokens()) {
			numTokens++;
			sToken.nextToken();
		}

		String[] stringArray= new String[numTokens];

		sToken = new StringTokenizer(s, delimiter);

		count = 0;

		while (sToken.hasMoreTokens())
		{
			stringArray[count++] = sToken.nextToken();
		}

		return stringArray ;
	}


	public void log(String s){

		System.out.println(s);

	}

	/**
	 * Errors also go to standard output, marked only by the "ERROR : " prefix.
	 */
	public void logerror (String s) {

		System.out.println("ERROR : " + s);
	}


	/**
	 * Construction does all parsing and checking, exiting on error, before any datalog file is
	 * touched.
	 */
	public static void main(String[] args) {

		DVCcalculator aDVCcalculator = null;

		aDVCcalculator = new DVCcalculator(args);

		aDVCcalculator.calculateStatuses();

	}
}
