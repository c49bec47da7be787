/*
 * A FileOutputStream that passes written bytes through a native ISEncryptFile handle and writes
 * the library header to new or empty files. The constructor chooses the mode. Appending to a
 * non-empty file that the native check reports as not encrypted leaves handle at 0, and bytes are
 * written plain. Otherwise a handle is opened; an existing encrypted file is seeked to its size
 * instead of getting a second header. close() closes the file before releasing the handle.
 */
package com.pelrofen.encryptfile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class EncryptFileOutputStream extends FileOutputStream {
	/**
	 * 0 means bytes pass through unchanged; any other value means each write is encrypted. It is
	 * reset to 0 on close, so a second close skips the native calls.
	 */
	private long handle;
	
	public EncryptFileOutputStream(File file, boolean append)
			throws FileNotFoundException {
		super(file, append);
		try {
			byte[] ISCrypterHeader = ISEncryptFile.ISCrypterHeader();
			if (append) {
				long sizeOfFile = ISEncryptFile.SizeOfFile(file.getPath());
				if (sizeOfFile > 0 && !ISEncryptFile.FileEncryptedByISCrypter(file.getPath())) {
					handle = 0;
				}
				else {
					handle = ISEncryptFile.InitHandle();
					ISEncryptFile.BeginEncryptionProcess(handle);
					if (sizeOfFile > 0) {
						//加密文件,同时文件已存在，需要Seek到前面，否则会损坏文件头
						ISEncryptFile.SeekOffset(handle, sizeOfFile, false);
					}
					else {
						super.write(ISCrypterHeader, 0, ISCrypterHeader.length);
					}
				}
			}
			else {
				handle = ISEncryptFile.InitHandle();
				ISEncryptFile.BeginEncryptionProcess(handle);
				super.write(ISCrypterHeader, 0, ISCrypterHeader.length);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}

	public EncryptFileOutputStream(String filePath, boolean append)
			throws FileNotFoundException {
	    this(new File(filePath), append);
	}
	
	@Override
	public void write(int oneByte) throws IOException {
	    // Routed through the array overload so that single bytes also pass through the handle.
	    write(new byte[]{(byte)oneByte}, 0, 1);
	}
	
	@Override
	public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException {
		if (handle != 0) {
			byte[] encryptData = ISEncryptFile.encryptData(handle, buffer, byteOffset, byteCount);
			super.write(encryptData, 0, byteCount);
		}
		else {
			super.write(buffer, byteOffset, byteCount);
		}
	}
	
	@Override
	public void close() throws IOException {
		super.close();
		if (handle != 0) {
			ISEncryptFile.EndEncryptionProcess(handle);
			ISEncryptFile.CloseHandle(handle);
			handle = 0;
		}
	}
}
