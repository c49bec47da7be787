/*
 * JNI bindings to the native encryptfile library, which is loaded when the class initializes;
 * every method except encryptData is native. A handle from InitHandle is used with
 * BeginEncryptionProcess, SeekOffset, EncryptDataToData and EndEncryptionProcess, then freed with
 * CloseHandle.
 */
package com.pelrofen.encryptfile;

public class ISEncryptFile {
	static
	{
		System.loadLibrary("encryptfile");
	};

	public static native byte[] ISCrypterHeader();
	public static native long InitHandle();
	public static native boolean BeginEncryptionProcess(long pISEncryptFile);
	public static native long EncryptDataToData(long pISEncryptFile, byte[] lpSrc, int srcOffset, long nSrcSize,
		  byte[] lpDest, int destOffset);
	public static native boolean EndEncryptionProcess(long pISEncryptFile);
	public static native boolean CloseHandle(long pISEncryptFile);
	public static native int EncryptFileToFile(String sourceFile, String destFile);
	public static native long SizeOfFile(String filePath);	
	public static native boolean SeekOffset(long pISEncryptFile, long offset, boolean absolute);
	public static native boolean FileEncryptedByISCrypter(String filePath);
	
	/**
	 * Allocates an output array of nSrcSize bytes and returns it whole; the native return value is
	 * ignored.
	 */
	public static byte[] encryptData(long pISEncryptFile, byte[] lpSrc, int srcOffset, int nSrcSize) {
		byte[] dest = new byte[nSrcSize];
		EncryptDataToData(pISEncryptFile, lpSrc, srcOffset, nSrcSize, dest, 0);
		return dest;
	}
}
