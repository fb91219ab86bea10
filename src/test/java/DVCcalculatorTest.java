/*
 * Exercises DVCcalculator end to end by building a small install inside a temporary folder and
 * launching the program in a separate JVM, once per run. setUp writes the props file and the
 * NChome tree. The helpers profile, element, group and filter then write profile XML under
 * ism/profiles/active or inactive, and datalog writes record files under
 * ism/datalogs/<profile>/<datalog>/<day>.xml. run passes the props file through -Dpropsfile,
 * checks the exit status and returns the combined output. copy and records locate and read back
 * the results, and each record's third field is the status code the program assigned.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs DVCcalculator's main() in a JVM of its own, as a user starts it, on an install made in a
 * temporary folder. Its -nooverwrite copies go to /tmp, named after a profile unique to the test.
 */
public class DVCcalculatorTest {

	/**
	 * JUnit builds a new folder, and a new test instance, for every test, so installs and
	 * reassignments of fPropsfile never carry over between tests.
	 */
	@Rule
	public TemporaryFolder fFolder = new TemporaryFolder();

	/**
	 * NChome of the install; every profile and datalog helper writes below it, so setUp must have
	 * run first.
	 */
	private File fHome = null;

	private String fPropsfile = null;

	/**
	 * The nanoTime suffix keeps the /tmp copies of separate runs apart, and every derived profile
	 * name (suffix i, both, none, nodir) starts with it.
	 */
	private String fProfile = null;

	@Before
	public void setUp() throws IOException {

		fHome = fFolder.newFolder("nchome");

		// Created even when a test logs nothing, because without ism/datalogs the program stops
		// with "Could not find datalog directory".
		new File(fHome, "ism/datalogs").mkdirs();

		// transx is installed so that -monitor transx gets past the monitor name check and reaches
		// the transactions error.
		fPropsfile = write(fFolder.getRoot(), "ismserver.props", "NChome=" + fHome + "\nInstalledMonitors=http,snmp,transx\n").getPath();

		fProfile = "dvctest" + System.nanoTime();
	}

	@After
	public void tearDown() {

		// Matching by prefix also removes the copies of the derived profiles, such as
		// <profile>i_web_20261201.xml.
		for (File aFile : new File("/tmp").listFiles()) {

			if (aFile.getName().startsWith(fProfile)) {

				aFile.delete();
			}
		}
	}

	@Test
	public void recalculatesActiveAndInactiveProfilesIntoCopiesButNotTransactions() throws Exception {

		// Value 6 is GT 5, so it gets FAILED, code 3, with the filter text as comment. Value 4
		// matches no group and falls back to default GOOD, code 1, "Default Status". The transx
		// element must produce no copy.
		profile("active", fProfile, element("http", "web", "GOOD", group("FAILED", filter("v", "GT", "5"))) + element("transx", "trans", "GOOD", group("FAILED", filter("v", "GT", "5"))));

		profile("inactive", fProfile + "i", element("http", "web", "GOOD", group("MARGINAL", filter("v", "LT", "1"))));

		File anOriginal = datalog(fProfile, "web", "20261201", "v", "6", "4");

		datalog(fProfile, "trans", "20261201", "v", "6");

		datalog(fProfile + "i", "web", "20261201", "v", "0.5");

		// With -nooverwrite each result goes to /tmp/<profile>_<datalog>_<day>.xml and the
		// original stays as written; an inactive profile is recalculated like an active one.
		run(0, "-nooverwrite", "-nomatch", fProfile, fProfile + "i");

		assertEquals(Arrays.asList("h|0900|3|v GT 5|6", "h|0900|1|Default Status|4"), records(copy(fProfile, "web", "20261201")));

		assertEquals(Arrays.asList("h|0900|2|v LT 1|0.5"), records(copy(fProfile + "i", "web", "20261201")));

		assertEquals(Arrays.asList("h|0900|1|Default Status|6", "h|0900|1|Default Status|4"), records(anOriginal));

		assertFalse(copy(fProfile, "trans", "20261201").exists());
	}

	@Test
	public void matchOptionDecidesValuesLoggedAsFailed() throws Exception {

		profile("active", fProfile, element("http", "web", "GOOD", group("FAILED", filter("v", "GT", "5"))));

		// The literal value "failed" cannot be compared with GT 5; the -match option decides
		// whether it counts as a match.
		datalog(fProfile, "web", "20261201", "v", "failed");

		run(0, "-nooverwrite", "-nomatch", fProfile);

		assertEquals(Arrays.asList("h|0900|1|Default Status|failed"), records(copy(fProfile, "web", "20261201")));

		// The second run replaces the copy written by the first, so the assertion sees only the
		// -match result.
		run(0, "-nooverwrite", "-match", fProfile);

		assertEquals(Arrays.asList("h|0900|3|v GT 5|failed"), records(copy(fProfile, "web", "20261201")));
	}

	@Test
	public void monitorAndDateRangeLimitTheFiles() throws Exception {

		profile("active", fProfile, element("http", "web", "GOOD", group("FAILED", filter("v", "GT", "5"))) + element("snmp", "net", "GOOD", group("FAILED", filter("v", "GT", "5"))));

		for (String aDay : new String[] {"20261201", "20261202", "20261203"}) {

			datalog(fProfile, "web", aDay, "v", "6");

			datalog(fProfile, "net", aDay, "v", "6");
		}

		// Only snmp elements and the days from 20261202 through 20261203, both ends included, are
		// recalculated.
		run(0, "-nooverwrite", "-nomatch", fProfile, "-monitor", "snmp", "-daterange", "20261202", "20261203");

		assertEquals(Arrays.asList("h|0900|3|v GT 5|6"), records(copy(fProfile, "net", "20261202")));

		assertTrue(copy(fProfile, "net", "20261203").exists());

		assertFalse(copy(fProfile, "net", "20261201").exists());

		assertFalse(copy(fProfile, "web", "20261202").exists());
	}

	@Test
	public void profilesAndElementsThatCannotBeUsedAreReportedAndLeftAlone() throws Exception {

		// Element bad filters on x, which its value list lacks. It is skipped with an error, while
		// web in the same profile is still recalculated.
		profile("active", fProfile, element("http", "bad", "GOOD", group("FAILED", filter("x", "GT", "5"))) + element("http", "web", "GOOD", group("FAILED", filter("v", "GT", "5"))));

		datalog(fProfile, "bad", "20261201", "v", "6");

		datalog(fProfile, "web", "20261201", "v", "6");

		// A profile present in both active and inactive is reported and left untouched.
		profile("active", fProfile + "both", "");

		profile("inactive", fProfile + "both", "");

		datalog(fProfile + "both", "web", "20261201", "v", "6");

		// Datalogs exist but no profile XML does.
		datalog(fProfile + "none", "web", "20261201", "v", "6");

		// Profile XML exists but has no datalog folder.
		profile("active", fProfile + "nodir", "");

		// These problems are reported, yet the run still exits with 0.
		String anOutput = run(0, "-nooverwrite", "-nomatch", fProfile + "nodir", fProfile + "both", fProfile + "none", fProfile);

		assertTrue(anOutput, anOutput.contains("No datalog directory was found for profiles: \n" + fProfile + "nodir\n"));

		assertTrue(anOutput, anOutput.contains("ERROR : " + fProfile + "both.xml was found both in the active and inactive directories"));

		assertTrue(anOutput, anOutput.contains("ERROR : XML file for profile " + fProfile + "none was not found"));

		assertTrue(anOutput, anOutput.contains("ERROR : Exception DVFDeciferingException: Historical data does not contain entry for 'x'.\nERROR : Datalog files for element bad will not be changed"));

		assertFalse(copy(fProfile, "bad", "20261201").exists());

		assertFalse(copy(fProfile + "both", "web", "20261201").exists());

		assertTrue(copy(fProfile, "web", "20261201").exists());
	}

	@Test
	public void eachArgumentCheckEndsWithItsErrorAndStatusOne() throws Exception {

		// Each row holds the expected message first and the arguments after it. In the sixth row
		// -monitor is followed straight by another option, so it counts as no monitors.
		String[][] checks = {
			{"No arguments were entered"},
			{"Wrong first argument (-overwrite|-nooverwrite)", "-x"},
			{"Wrong second argument (-match|-nomatch)", "-overwrite"},
			{"No profiles were entered", "-overwrite", "-match"},
			{"You must specify a monitor with the -monitor option", "-overwrite", "-match", "p", "-monitor"},
			{"No monitors were entered", "-overwrite", "-match", "p", "-monitor", "-daterange", "20260101", "20260102"},
			{"Invalid monitor name: ftp", "-overwrite", "-match", "p", "-monitor", "ftp"},
			{"Recalculations are not done for transactions", "-overwrite", "-match", "p", "-monitor", "transx"},
			{"You must specify two dates when you use the -daterange option", "-overwrite", "-match", "p", "-daterange", "20260101"},
			{"Wrong format for start date", "-overwrite", "-match", "p", "-daterange", "2026011", "20260102"},
			{"Wrong format for end date", "-overwrite", "-match", "p", "-daterange", "20260101", "2026012"},
			{"Unparsable date range: 2026x101 20260102", "-overwrite", "-match", "p", "-daterange", "2026x101", "20260102"},
			{"The end date preceded the start date", "-overwrite", "-match", "p", "-daterange", "20260102", "20260101"}};

		for (String[] aCheck : checks) {

			String anOutput = run(1, Arrays.copyOfRange(aCheck, 1, aCheck.length));

			assertTrue(anOutput, anOutput.contains("ERROR : " + aCheck[0] + "\n"));
		}

		// Kept because the loop below overwrites fPropsfile.
		String aPropsfile = fPropsfile;

		// Four cases, in order: no -Dpropsfile at all, a path that does not exist, NChome naming a
		// missing folder, and an NChome without ism/datalogs. The double space is part of the
		// program's message.
		String[][] settings = {
			{null, "ismserver.props property must be set"},
			{aPropsfile + ".missing", "Could not read props file " + aPropsfile + ".missing"},
			{write(fFolder.getRoot(), "nohome.props", "NChome=" + fHome + "x\n").getPath(), "Could not find the NChome directory specified in the properties file"},
			{write(fFolder.getRoot(), "nodatalogs.props", "NChome=" + fFolder.getRoot() + "\n").getPath(), "Could not find datalog directory  " + fFolder.getRoot() + "/ism/datalogs"}};

		for (String[] aSetting : settings) {

			fPropsfile = aSetting[0];

			String anOutput = run(1, "-overwrite", "-match", "p");

			assertTrue(anOutput, anOutput.contains("ERROR : " + aSetting[1] + "\n"));
		}
	}

	@Test
	public void overwriteRewritesTheFilesInPlaceWithoutIndents() throws Exception {

		profile("active", fProfile, element("http", "web", "GOOD", group("FAILED", filter("v", "GT", "5"))));

		// datalog() indents records by two spaces, so the expected text below shows the rewrite
		// dropped that layout.
		File aFirst = datalog(fProfile, "web", "20261201", "v", "6");

		File aSecond = datalog(fProfile, "web", "20261202", "v", "4");

		run(0, "-overwrite", "-nomatch", fProfile);

		String aRewritten = read(aFirst);

		// Everything up to the first line break, the line the writer puts before <datalog>, is
		// left out of the comparison.
		assertEquals("<datalog>\n<valuelist>host|time|status|comment|v</valuelist>\n<datalogelement>h|0900|3|v GT 5|6</datalogelement>\n</datalog>\n", aRewritten.substring(aRewritten.indexOf('\n') + 1));

		// A file whose records keep their statuses reads the same after the run.
		assertEquals(Arrays.asList("h|0900|1|Default Status|4"), records(aSecond));

		assertFalse(copy(fProfile, "web", "20261201").exists());
	}

	@Test
	public void helpPrintsTheUsageAndExitsZero() throws Exception {

		String anOutput = run(0, "-help");

		assertTrue(anOutput, anOutput.contains("-overwrite|-nooverwrite -match|-nomatch { <ProfileName> }"));
	}

	/**
	 * One element, with its own folder e<i>, per operator. BETWEEN counts 10 as inside 10,20, and
	 * OUTSIDE counts 20 as not outside. CONTAINS and NCONTAINS test substrings on snmp text
	 * values.
	 */
	@Test
	public void eachOperatorMatchesOnlyItsValues() throws Exception {

		// monitor, operator, operand, a value that matches, a value that does not
		String[][] operators = {
			{"http", "EQ", "5", "5", "6"},
			{"http", "NEQ", "5", "6", "5"},
			{"http", "GT", "5", "6", "5"},
			{"http", "LT", "5", "4", "5"},
			{"http", "LT_EQ", "5", "5", "6"},
			{"http", "GT_EQ", "5", "5", "4"},
			{"http", "BETWEEN", "10,20", "10", "21"},
			{"http", "OUTSIDE", "10,20", "21", "20"},
			{"snmp", "CONTAINS", "down", "linkdown", "up"},
			{"snmp", "NCONTAINS", "down", "up", "linkdown"},
			{"snmp", "EQ", "up", "up", "down"}};

		String elements = "";

		for (int i = 0; i < operators.length; i++) {

			elements = elements + element(operators[i][0], "e" + i, "GOOD", group("FAILED", filter("v", operators[i][1], operators[i][2])));

			datalog(fProfile, "e" + i, "20261201", "v", operators[i][3], operators[i][4]);
		}

		profile("active", fProfile, elements);

		run(0, "-nooverwrite", "-nomatch", fProfile);

		for (int i = 0; i < operators.length; i++) {

			String aComment = "v " + operators[i][1] + " " + operators[i][2];

			assertEquals(aComment, Arrays.asList("h|0900|3|" + aComment + "|" + operators[i][3], "h|0900|1|Default Status|" + operators[i][4]), records(copy(fProfile, "e" + i, "20261201")));
		}
	}

	@Test
	public void worstMatchingGroupWinsElseTheDefaultStatus() throws Exception {

		// Record 1 (v 7, w 1) matches both MARGINAL groups and the FAILED group; FAILED wins, with
		// its two filters joined by AND. Record 2 (v 7, w 4) fails w LT 3, and the IGNORE-only
		// FAILED group gives no FAILED. The first MARGINAL group's comment, v GT 1, is kept over v
		// GT 6. Record 3 (v 0) matches the GOOD group, code 1, overriding the MARGINAL default.
		// Record 4 (v 1) matches nothing and gets default MARGINAL, code 2.
		String groups = group("MARGINAL", filter("v", "GT", "1")) + group("MARGINAL", filter("v", "GT", "6")) + group("FAILED", filter("v", "GT", "5"), filter("w", "LT", "3")) + group("FAILED", filter("w", "IGNORE", "")) + group("GOOD", filter("w", "IGNORE", ""), filter("v", "EQ", "0"));

		profile("active", fProfile, element("http", "web", "MARGINAL", groups));

		// Written on one line, with the time field numbering the records. records() can still read
		// the copy only because the copy is written one element per line.
		write(fHome, "ism/datalogs/" + fProfile + "/web/20261201.xml", "<datalog><valuelist>host|time|status|comment|v|w</valuelist><datalogelement>h|1|1|c|7|1</datalogelement><datalogelement>h|2|1|c|7|4</datalogelement><datalogelement>h|3|1|c|0|4</datalogelement><datalogelement>h|4|1|c|1|4</datalogelement></datalog>");

		run(0, "-nooverwrite", "-nomatch", fProfile);

		List<String> aRecords = records(copy(fProfile, "web", "20261201"));

		assertEquals("h|1|3|v GT 5 AND w LT 3|7|1", aRecords.get(0));

		assertEquals("h|2|2|v GT 1|7|4", aRecords.get(1));

		assertTrue(aRecords.get(2), aRecords.get(2).matches("h\\|3\\|1\\|[^|]*v EQ 0\\|0\\|4"));

		assertEquals("h|4|2|Default Status|1|4", aRecords.get(3));
	}

	/**
	 * Uses the test's own JRE and classpath. Output is read to its end before waitFor, so a full
	 * pipe cannot stall the child. The captured output doubles as the failure message when the
	 * status differs.
	 */
	private String run(int status, String... arguments) throws Exception {

		List<String> aCommand = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path")));

		// A null props path leaves the property unset, which the settings check relies on.
		if (fPropsfile != null) {

			aCommand.add("-Dpropsfile=" + fPropsfile);
		}

		aCommand.add("DVCcalculator");

		aCommand.addAll(Arrays.asList(arguments));

		Process aProcess = new ProcessBuilder(aCommand).redirectErrorStream(true).start();

		String anOutput = new String(aProcess.getInputStream().readAllBytes(), StandardCharsets.UTF_8);

		assertEquals(anOutput, status, aProcess.waitFor());

		return anOutput;
	}

	private static File write(File aDir, String aPath, String aText) throws IOException {

		File aFile = new File(aDir, aPath);

		// Creates missing folders, so callers can name deep paths directly.
		aFile.getParentFile().mkdirs();

		Files.write(aFile.toPath(), aText.getBytes(StandardCharsets.UTF_8));

		return aFile;
	}

	private static String read(File aFile) throws IOException {

		return new String(Files.readAllBytes(aFile.toPath()), StandardCharsets.UTF_8);
	}

	private void profile(String aFolder, String aName, String elements) throws IOException {

		// aFolder is "active" or "inactive", the two folders the program searches for a profile.
		write(fHome, "ism/profiles/" + aFolder + "/" + aName + ".xml", "<profile>" + elements + "</profile>");
	}

	private static String element(String aMonitor, String aDatalog, String aDefault, String groups) {

		return "<element monitor=\"" + aMonitor + "\" datalog=\"" + aDatalog + "\"><dvc default=\"" + aDefault + "\">" + groups + "</dvc></element>";
	}

	private static String group(String aStatus, String... filters) {

		return "<dvg status=\"" + aStatus + "\">" + String.join("", filters) + "</dvg>";
	}

	private static String filter(String aName, String aLogic, String aValue) {

		return "<dvf name=\"" + aName + "\" logic=\"" + aLogic + "\" value=\"" + aValue + "\"/>";
	}

	//A datalog of one record a value, with the value list host|time|status|comment|<field>
	private File datalog(String aProfile, String aDatalog, String aDay, String aField, String... values) throws IOException {

		String aText = "<datalog>\n<valuelist>host|time|status|comment|" + aField + "</valuelist>\n";

		for (String aValue : values) {

			// Every record starts as host h, time 0900, status 1, "Default Status", so a record
			// that recalculates to the default looks unchanged.
			aText = aText + "  <datalogelement>h|0900|1|Default Status|" + aValue + "</datalogelement>\n";
		}

		return write(fHome, "ism/datalogs/" + aProfile + "/" + aDatalog + "/" + aDay + ".xml", aText + "</datalog>\n");
	}

	private static File copy(String aProfile, String aDatalog, String aDay) {

		// Where a -nooverwrite run puts its result for one profile, element folder and day.
		return new File("/tmp", aProfile + "_" + aDatalog + "_" + aDay + ".xml");
	}

	private static List<String> records(File aFile) throws IOException {

		List<String> aRecords = new ArrayList<String>();

		// Assumes one record per line: it keeps lines holding a datalogelement tag and strips the
		// tags and indentation.
		for (String aLine : read(aFile).split("\n")) {

			if (aLine.contains("<datalogelement>")) {

				aRecords.add(aLine.replaceAll("</?datalogelement>", "").trim());
			}
		}

		return aRecords;
	}
}
