/*
 * Turns jars fetched from FTP into domain rows. domainCollcet downloads each listed file into
 * memory, readJar walks its entries, and readClass parses each class file far enough to list
 * public methods; all rows then go to one importDomainExcel call. A file that fails with an
 * IOException or a wrong name is reported under FAIL_FILES with a reason, and the run continues
 * with the next file.
 */
package com.jalnovia.bp.components.collectmgr.service.impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import com.ai.appframe2.service.ServiceFactory;
import com.jalnovia.bp.components.collectmgr.service.interfaces.IBPCollectSV;
import com.jalnovia.bp.service.interfaces.IDomainSV;
import com.jalnovia.bp.utils.ClassFile;
import com.jalnovia.bp.utils.PartTool;
import com.jalnovia.bp.utils.ftp.FtpUtil;

/**
 * Collects domains from jars on the FTP server: the jar's name without ".jar" is the domain code,
 * its META-INF/maven pom.properties gives groupId, artifactId and version, each public top-level class
 * is a domain class and each public method of it a class interface. The rows are recorded by
 * IDomainSV.importDomainExcel; a collected jar is copied to the DOMAIN_SERVICE_PATH folder (jarDownload).
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class BPCollectSVImpl implements IBPCollectSV {
	public Map domainCollcet(Map input) throws Exception {
		String ftpCode = PartTool.getString(input, "FTP_CODE", "DOMAIN_PATH");
		List<Map> rows = new ArrayList<Map>();
		List<Map> failFiles = new ArrayList<Map>();
		// Jar bytes are held in input order until the import has run, so nothing is uploaded for a
		// batch whose import throws.
		Map<String, byte[]> jars = new LinkedHashMap<String, byte[]>();
		for (Map file : (List<Map>) input.get("FTP_FILES")) {
			String name = PartTool.getString(file, "fileName", "").trim();
			String reason = null;
			// The check lowercases the name, so "Order.JAR" passes; removing the last 4 characters
			// below then gives the domain code "Order".
			if (!name.toLowerCase().endsWith(".jar")) {
				reason = "不是jar文件！";
			} else {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try {
					new FtpUtil(ftpCode).downloads(name, PartTool.getString(file, "path", null), out);
					List<Map> jarRows = readJar(name.substring(0, name.length() - 4), out.toByteArray());
					if (jarRows.isEmpty()) {
						reason = "jar中没有公共类！";
					} else {
						rows.addAll(jarRows);
						jars.put(name, out.toByteArray());
					}
				} catch (FileNotFoundException e) {
					reason = "文件不存在！";
				} catch (IOException e) {
					reason = "jar读取失败：" + e.getMessage();
				}
			}
			if (reason != null) {
				Map fail = new HashMap();
				fail.put("fileName", name);
				fail.put("REASON", reason);
				failFiles.add(fail);
			}
		}
		Map ret;
		if (rows.isEmpty()) {
			ret = new HashMap();
			ret.put("RESULT_CODE", "0");
			ret.put("RESULT_MSG", "没有可采集的jar文件！");
		} else {
			Map param = new HashMap();
			param.put("excelList", rows);
			ret = ((IDomainSV) ServiceFactory.getService(IDomainSV.class)).importDomainExcel(param);
			for (Map.Entry<String, byte[]> jar : jars.entrySet()) {
				new FtpUtil("DOMAIN_SERVICE_PATH").upload(jar.getKey(), new ByteArrayInputStream(jar.getValue()));
			}
		}
		ret.put("FAIL_FILES", failFiles);
		return ret;
	}

	private static List<Map> readJar(String domainCode, byte[] jar) throws IOException {
		Properties pom = new Properties();
		Map<String, Set<String>> classes = new TreeMap<String, Set<String>>();
		JarInputStream in = new JarInputStream(new ByteArrayInputStream(jar));
		for (JarEntry entry; (entry = in.getNextJarEntry()) != null;) {
			if (entry.getName().startsWith("META-INF/maven/") && entry.getName().endsWith("/pom.properties")) {
				// Properties.load reads to the end of the stream, and JarInputStream ends the
				// stream at the end of the current entry, so only this entry is read; a later
				// pom.properties overwrites the same keys.
				pom.load(in);
			} else if (entry.getName().endsWith(".class")) {
				readClass(in, classes);
			}
		}
		List<Map> rows = new ArrayList<Map>();
		for (Map.Entry<String, Set<String>> cls : classes.entrySet()) {
			// A public class with no public methods still yields one row, with an empty interface
			// code and name.
			Set<String> methods = cls.getValue().isEmpty() ? Collections.singleton("") : cls.getValue();
			for (String method : methods) {
				Map row = new HashMap();
				row.put("domainCode", domainCode);
				row.put("domainName", domainCode);
				row.put("groupId", pom.getProperty("groupId"));
				row.put("artifactId", pom.getProperty("artifactId"));
				row.put("version", pom.getProperty("version"));
				row.put("domainClassCode", cls.getKey());
				// The name is the part after the last dot, so "a.b.OrderSV" gives "OrderSV"; a
				// class in the default package keeps its whole name.
				row.put("domainClassName", cls.getKey().substring(cls.getKey().lastIndexOf('.') + 1));
				row.put("classInterfaceCode", method);
				row.put("classInterfaceName", method);
				rows.add(row);
			}
		}
		return rows;
	}

	/** Adds the class to classes with its public methods when it is public, top-level and not synthetic. */
	private static void readClass(InputStream stream, Map<String, Set<String>> classes) throws IOException {
		DataInputStream in = new DataInputStream(stream);
		ClassFile file = new ClassFile(in);
		String name = file.name.replace('/', '.');
		// 0x1001 masks the public and synthetic flags, so only public, non-synthetic classes pass;
		// a "$" marks a nested class, and "-info" excludes package-info and module-info.
		if ((file.access & 0x1001) != 0x0001 || name.contains("$") || name.endsWith("-info")) {
			return;
		}
		// The reads below follow the class file layout from super_class on: that index, then the
		// interface count and two bytes per interface. They rely on ClassFile having consumed
		// everything before it.
		in.skipBytes(2);
		in.skipBytes(2 * in.readUnsignedShort());
		for (int fields = in.readUnsignedShort(); fields > 0; fields--) {
			in.skipBytes(6);
			skipAttributes(in);
		}
		Set<String> methods = new LinkedHashSet<String>();
		for (int n = in.readUnsignedShort(); n > 0; n--) {
			int flags = in.readUnsignedShort();
			// The name is looked up in ClassFile's utf8 table by its index; the descriptor index
			// is skipped, so overloaded methods collapse into one set entry.
			String method = file.utf8[in.readUnsignedShort()];
			in.skipBytes(2);
			skipAttributes(in);
			// 0x1041 adds the bridge flag to the public and synthetic flags, so only plain public
			// methods count; names starting with "<" are constructors and static initialisers.
			if ((flags & 0x1041) == 0x0001 && !method.startsWith("<")) {
				methods.add(method);
			}
		}
		classes.put(name, methods);
	}

	private static void skipAttributes(DataInputStream in) throws IOException {
		// Each attribute is a two-byte name index and a four-byte length, followed by that many
		// bytes.
		for (int n = in.readUnsignedShort(); n > 0; n--) {
			in.skipBytes(2);
			in.skipBytes(in.readInt());
		}
	}
}
