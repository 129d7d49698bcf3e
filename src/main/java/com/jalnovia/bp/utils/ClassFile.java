package com.jalnovia.bp.utils;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The start of a class file: its constant pool texts, access flags and internal name (a/b/C). The
 * stream is left at the super class index.
 */
public final class ClassFile {
	public final String[] utf8;
	public final int access;
	public final String name;

	public ClassFile(DataInputStream in) throws IOException {
		if (in.readInt() != 0xCAFEBABE) {
			throw new IOException("not a class file");
		}
		in.skipBytes(4);
		int count = in.readUnsignedShort();
		utf8 = new String[count];
		int[] classNames = new int[count];
		for (int i = 1; i < count; i++) {
			int tag = in.readUnsignedByte();
			if (tag == 1) {
				utf8[i] = in.readUTF();
			} else if (tag == 7) {
				classNames[i] = in.readUnsignedShort();
			} else if (tag == 5 || tag == 6) {
				in.skipBytes(8);
				i++;
			} else if (tag == 15) {
				in.skipBytes(3);
			} else if (tag == 8 || tag == 16 || tag == 19 || tag == 20) {
				in.skipBytes(2);
			} else if (tag >= 3 && tag <= 18 && tag != 13 && tag != 14) {
				in.skipBytes(4);
			} else {
				throw new IOException("bad constant pool tag " + tag);
			}
		}
		access = in.readUnsignedShort();
		name = utf8[classNames[in.readUnsignedShort()]];
	}
}
