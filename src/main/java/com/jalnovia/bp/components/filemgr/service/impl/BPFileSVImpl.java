package com.jalnovia.bp.components.filemgr.service.impl;

import java.io.OutputStream;
import java.util.Map;

/** Files produced for download. */
public class BPFileSVImpl {
	/** Writes a zip of the SQL that recreates the scenario SCENARIO_ID to out. */
	public static void produceSQLFile(Map param, OutputStream out) throws Exception {
		throw new UnsupportedOperationException("produceSQLFile");
	}
}
