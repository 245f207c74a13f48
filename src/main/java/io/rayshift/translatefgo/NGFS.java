/*
 * Implements the INGFS binder interface directly on the file system, with one java.io or java.nio
 * call per method. Each method turns a failure into an empty array or false instead of throwing,
 * so the caller on the other side of the binder always gets a value back.
 */
package io.rayshift.translatefgo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * The Shizuku user service that ShizukuImpl binds by class name; it does the file work with java.io.
 */
public class NGFS extends INGFS.Stub {
	@Override public String[] ListDirectoryContents(String path, NGFSError error) {
		String[] names = new File(path).list();
		// File.list gives null when the path is not a readable directory, and that becomes an
		// empty array.
		return names == null ? new String[]{} : names;
	}

	@Override public boolean GetFileExists(String path, NGFSError error) {
		return new File(path).exists();
	}

	@Override public byte[] ReadExistingFile(String path, NGFSError error) {
		try {
			return Files.readAllBytes(Paths.get(path));
		} catch (IOException e) {
			// A missing or unreadable file therefore reads the same as an empty one.
			return new byte[]{};
		}
	}

	@Override public boolean createFolder(String path) {
		// mkdirs also creates missing parents, and gives false when the folder already exists.
		return new File(path).mkdirs();
	}

	@Override public boolean createFile(String path) {
		try {
			return new File(path).createNewFile();
		} catch (IOException e) {
			return false;
		}
	}

	@Override public boolean CopyFile(String path, String targetFilePath, NGFSError error) {
		try {
			// Without REPLACE_EXISTING, copying onto an existing target would throw and give
			// false.
			Files.copy(Paths.get(path), Paths.get(targetFilePath), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Override public boolean RemoveFileIfExists(String path, NGFSError error) {
		try {
			// Gives true also when there was nothing to delete.
			Files.deleteIfExists(Paths.get(path));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Override public boolean renameFile(String path, String targetFilePath) {
		return new File(path).renameTo(new File(targetFilePath));
	}

	@Override public boolean WriteFileContents(String path, byte[] data, int offset, int length, NGFSError error) {
		// Opening truncates an existing file or creates a missing one, and then only the slice is
		// written, e.g. offset 1 and length 2 of {1, 2, 3} leaves the file holding {2, 3}.
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(data, offset, length);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
