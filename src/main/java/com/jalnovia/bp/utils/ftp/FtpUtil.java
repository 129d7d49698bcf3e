package com.jalnovia.bp.utils.ftp;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Files on the FTP server named by a code of ftp.properties (CODE.host, .port, .user, .password, .path;
 * a system property of the same key wins). {@code home} is the login folder, {@code cwd} the current
 * one, which starts at the code's folder (created when missing). Paths given to the methods are
 * relative to {@code home}. Each operation uses its own passive, binary connection.
 */
public class FtpUtil {
	private static final Properties SETTINGS = new Properties();

	static {
		try (InputStream in = FtpUtil.class.getResourceAsStream("/ftp.properties")) {
			if (in != null) {
				SETTINGS.load(in);
			}
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public String home;
	public String cwd;
	private final String host;
	private final int port;
	private final String user;
	private final String password;

	public FtpUtil(String code) throws IOException {
		host = setting(code, "host");
		port = Integer.parseInt(setting(code, "port"));
		user = setting(code, "user");
		password = setting(code, "password");
		FTPClient ftp = open();
		try {
			home = ftp.printWorkingDirectory();
			String path = "";
			for (String part : setting(code, "path").split("/")) {
				if (part.isEmpty()) {
					continue;
				}
				path += "/" + part;
				if (!ftp.changeWorkingDirectory(absolute(path))
						&& !(ftp.makeDirectory(absolute(path)) && ftp.changeWorkingDirectory(absolute(path)))) {
					throw new IOException("cannot create " + path + ": " + ftp.getReplyString());
				}
			}
			cwd = ftp.printWorkingDirectory();
		} finally {
			close(ftp);
		}
	}

	private static String setting(String code, String name) {
		String key = code + "." + name;
		String value = System.getProperty(key, SETTINGS.getProperty(key));
		if (value == null) {
			throw new IllegalArgumentException("no FTP setting " + key);
		}
		return value.trim();
	}

	/**
	 * Goes to the folder dir (relative to home); a missing sub-folder of the current folder is
	 * created, any other missing folder leaves cwd as it is and returns false.
	 */
	public boolean changeWorkingDirectory(String dir) throws IOException {
		FTPClient ftp = open();
		try {
			String path = absolute(dir);
			if (!ftp.changeWorkingDirectory(path) && !(path.startsWith(cwd + "/") && ftp.makeDirectory(path)
					&& ftp.changeWorkingDirectory(path))) {
				return false;
			}
			cwd = ftp.printWorkingDirectory();
			return true;
		} finally {
			close(ftp);
		}
	}

	/** Stores the stream as fileName in the current folder. */
	public void upload(String fileName, InputStream in) throws IOException {
		FTPClient ftp = openCwd();
		try {
			if (!ftp.storeFile(fileName, in)) {
				throw new IOException("upload of " + fileName + " failed: " + ftp.getReplyString());
			}
		} finally {
			close(ftp);
		}
	}

	/** Writes fileName of the current folder to out. */
	public void download(String fileName, OutputStream out) throws IOException {
		downloads(fileName, null, out);
	}

	/** Writes fileName of the sub-folder path of the current folder (the current folder when path is empty) to out. */
	public void downloads(String fileName, String path, OutputStream out) throws IOException {
		FTPClient ftp = openCwd();
		try {
			if (path != null && !path.trim().isEmpty() && !ftp.changeWorkingDirectory(path.trim().replaceFirst("^/+", ""))) {
				throw new FileNotFoundException(path);
			}
			if (!ftp.retrieveFile(fileName, out)) {
				throw new FileNotFoundException(fileName);
			}
		} finally {
			close(ftp);
		}
	}

	/** Names of the entries of the current folder. */
	public String[] list() throws IOException {
		FTPClient ftp = openCwd();
		try {
			List<String> names = new ArrayList<String>();
			for (FTPFile file : ftp.listFiles()) {
				names.add(file.getName());
			}
			return names.toArray(new String[0]);
		} finally {
			close(ftp);
		}
	}

	/** The folder named name found in or below the current folder (nearest first), relative to home; null when there is none. */
	public String dirExist(String name) throws IOException {
		FTPClient ftp = openCwd();
		try {
			LinkedList<String> queue = new LinkedList<String>();
			queue.add(cwd);
			while (!queue.isEmpty()) {
				String dir = queue.removeFirst();
				for (FTPFile file : ftp.listDirectories(dir)) {
					String child = (dir.endsWith("/") ? dir : dir + "/") + file.getName();
					if (file.getName().equals(name)) {
						return child.substring(home.length());
					}
					if (!".".equals(file.getName()) && !"..".equals(file.getName())) {
						queue.add(child);
					}
				}
			}
			return null;
		} finally {
			close(ftp);
		}
	}

	private String absolute(String dir) {
		String base = home.endsWith("/") ? home.substring(0, home.length() - 1) : home;
		return dir == null || dir.isEmpty() ? home : base + (dir.startsWith("/") ? dir : "/" + dir);
	}

	private FTPClient openCwd() throws IOException {
		FTPClient ftp = open();
		if (!ftp.changeWorkingDirectory(cwd)) {
			close(ftp);
			throw new FileNotFoundException(cwd);
		}
		return ftp;
	}

	private FTPClient open() throws IOException {
		FTPClient ftp = new FTPClient();
		ftp.setControlEncoding("UTF-8");
		ftp.setConnectTimeout(10000);
		ftp.setDefaultTimeout(30000);
		ftp.connect(host, port);
		try {
			if (!FTPReply.isPositiveCompletion(ftp.getReplyCode()) || !ftp.login(user, password)) {
				throw new IOException("FTP login to " + host + ":" + port + " refused: " + ftp.getReplyString());
			}
			ftp.enterLocalPassiveMode();
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			return ftp;
		} catch (IOException e) {
			close(ftp);
			throw e;
		}
	}

	private static void close(FTPClient ftp) {
		try {
			if (ftp.isConnected()) {
				ftp.logout();
			}
		} catch (IOException ignored) {
		} finally {
			try {
				ftp.disconnect();
			} catch (IOException ignored) {
			}
		}
	}
}
