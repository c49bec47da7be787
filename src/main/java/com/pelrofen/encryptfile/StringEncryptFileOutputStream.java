/*
 * Adds nothing of its own and passes the path and append flag straight to EncryptFileOutputStream.
 */
package com.pelrofen.encryptfile;

import java.io.FileNotFoundException;

public class StringEncryptFileOutputStream extends EncryptFileOutputStream {
	public StringEncryptFileOutputStream(String filePath, boolean append) throws FileNotFoundException {
		super(filePath, append);
	}
}
