package io.rayshift.translatefgo;

import io.rayshift.translatefgo.NGFSError;

/** The file calls of the NGFS user service; each boolean answers whether the call succeeded. */
interface INGFS {
	String[] ListDirectoryContents(String path, in NGFSError error);
	boolean GetFileExists(String path, in NGFSError error);
	byte[] ReadExistingFile(String path, in NGFSError error);
	boolean createFolder(String path);
	boolean createFile(String path);
	boolean CopyFile(String path, String targetFilePath, in NGFSError error);
	boolean RemoveFileIfExists(String path, in NGFSError error);
	boolean renameFile(String path, String targetFilePath);
	boolean WriteFileContents(String path, in byte[] data, int offset, int length, in NGFSError error);
}
