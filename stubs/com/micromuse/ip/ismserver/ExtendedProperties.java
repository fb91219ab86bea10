// Stand-in for the monitoring server's library, which no registry serves: only what DVCcalculator calls.
package com.micromuse.ip.ismserver;

import java.util.Properties;

public class ExtendedProperties extends Properties {
}
