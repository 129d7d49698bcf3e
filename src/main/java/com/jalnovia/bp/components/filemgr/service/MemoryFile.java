package com.jalnovia.bp.components.filemgr.service;

/** A file held in memory: its path in an archive and its bytes. */
public class MemoryFile {
	public String fileName;
	public byte[] content;
}
