/*
 * Checks ShizukuImpl against the in-process Shizuku stub server under Robolectric, with a fresh
 * activity, server and component for each test. Events from this component are collected as name
 * plus first argument, e.g. 权限申请回调true, so they compare as plain strings. Most tests first call
 * requestPermission, which asks and then idles the main looper so the reply arrives and the user
 * service connects. Without that step the file calls answer empty or false, as one test shows. The
 * user's answer comes from the shizuku.answer property, which is cleared before each test so allow
 * is the default.
 */
package com.e4a.runtime.components.impl.android.Shizuku;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.e4a.runtime.android.mainActivity;
import com.e4a.runtime.events.EventDispatcher;

import moe.shizuku.server.ShizukuServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShizukuImplTest {
	/**
	 * Each test gets its own temporary directory, removed afterwards; dir is its path.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private final List<String> events = new ArrayList<>();
	private Shizuku shizuku;
	private String dir;

	@Before public void setUp() {
		// System properties last for the whole JVM, so a deny set by an earlier test would
		// otherwise carry over.
		System.clearProperty("shizuku.answer");
		mainActivity activity = Robolectric.buildActivity(mainActivity.class).setup().get();
		ShizukuServer.start(activity);
		shizuku = new ShizukuImpl(activity);
		EventDispatcher.registerHandler((component, event, args) -> {
			// The stub keeps only the last handler registered, and the identity check keeps events
			// from any other component out of the list.
			if (component == shizuku) events.add(event + args[0]);
		});
		dir = tmp.getRoot().getPath();
	}

	private void requestPermission() {
		shizuku.权限申请();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String write(String name, String text) throws Exception {
		File file = new File(dir, name);
		// These helpers go through java.nio rather than the component, so they check its results
		// independently.
		Files.write(file.toPath(), text.getBytes(UTF_8));
		return file.getPath();
	}

	private String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), UTF_8);
	}

	@Test public void checkPermissionNeverAsks() {
		// Checking reports false before any request and queues nothing; idling then proves no
		// event was posted.
		assertFalse(shizuku.检查权限());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(events.isEmpty());
		requestPermission();
		assertTrue(shizuku.检查权限());
	}

	@Test public void requestPermissionAnswersThroughTheEventAndConnects() {
		requestPermission();
		assertEquals(List.of("权限申请回调true"), events);
		// The temporary folder exists, so true here shows the user service is connected, since
		// before connection this call answers false.
		assertTrue(shizuku.判断文件是否存在(dir));
	}

	@Test public void fileExists() throws Exception {
		requestPermission();
		assertTrue(shizuku.判断文件是否存在(write("a.txt", "a")));
		assertFalse(shizuku.判断文件是否存在(dir + "/missing"));
	}

	@Test public void readBytes() throws Exception {
		requestPermission();
		assertArrayEquals("字节".getBytes(UTF_8), shizuku.读取已存在文件的内容(write("a.bin", "字节")));
	}

	@Test public void readText() throws Exception {
		requestPermission();
		assertEquals("文本", shizuku.读取UTF8文本文件(write("a.txt", "文本")));
	}

	@Test public void createFolderWithItsParents() {
		requestPermission();
		assertTrue(shizuku.创建文件夹(dir + "/a/b"));
		assertTrue(new File(dir, "a/b").isDirectory());
	}

	@Test public void createEmptyFile() {
		requestPermission();
		assertTrue(shizuku.创建文件(dir + "/new.txt"));
		assertEquals(0, new File(dir, "new.txt").length());
	}

	@Test public void copyFile() throws Exception {
		requestPermission();
		assertTrue(shizuku.复制文件(write("a.txt", "复制"), dir + "/b.txt"));
		assertEquals("复制", read(dir + "/b.txt"));
		// The source is still intact after the copy.
		assertEquals("复制", read(dir + "/a.txt"));
	}

	@Test public void deleteFile() throws Exception {
		requestPermission();
		assertTrue(shizuku.删除文件(write("a.txt", "a")));
		assertFalse(new File(dir, "a.txt").exists());
	}

	@Test public void renameFile() throws Exception {
		requestPermission();
		assertTrue(shizuku.重命名文件(write("a.txt", "移动"), dir + "/b.txt"));
		assertFalse(new File(dir, "a.txt").exists());
		assertEquals("移动", read(dir + "/b.txt"));
	}

	@Test public void writeBytesReplacingTheFile() throws Exception {
		requestPermission();
		// The twelve old bytes are replaced rather than overwritten from the start, so the file
		// ends up exactly two bytes long.
		assertTrue(shizuku.写入文件(write("a.bin", "old contents"), new byte[]{1, 2}));
		assertArrayEquals(new byte[]{1, 2}, Files.readAllBytes(new File(dir, "a.bin").toPath()));
	}

	@Test public void writeText() throws Exception {
		requestPermission();
		assertTrue(shizuku.写入UTF8文本文件(dir + "/a.txt", "写入"));
		assertEquals("写入", read(dir + "/a.txt"));
	}

	/**
	 * There is no permission request here, so listing assets works without the service; the names
	 * come back in this order from the test assets.
	 */
	@Test public void listAssetFolder() {
		assertEquals(List.of("e4a.txt", "hello.txt"), Arrays.asList(shizuku.读取资源文件夹目录内容("files")));
	}

	@Test public void copyAsset() throws Exception {
		requestPermission();
		assertTrue(shizuku.复制资源文件("files/hello.txt", dir + "/hello.txt"));
		assertEquals("你好，Shizuku\n", read(dir + "/hello.txt"));
		// Copying into a folder that does not exist gives false; no parent folders are created.
		assertFalse(shizuku.复制资源文件("files/hello.txt", dir + "/missing/hello.txt"));
	}

	@Test public void fileCallsAnswerEmptyBeforeTheServiceConnects() throws Exception {
		String file = write("a.txt", "a");
		assertFalse(shizuku.判断文件是否存在(file));
		assertArrayEquals(new byte[]{}, shizuku.读取已存在文件的内容(file));
		assertEquals("", shizuku.读取UTF8文本文件(file));
		assertFalse(shizuku.创建文件夹(dir + "/b"));
		assertFalse(shizuku.创建文件(dir + "/c.txt"));
		assertFalse(shizuku.复制文件(file, dir + "/d.txt"));
		assertFalse(shizuku.重命名文件(file, dir + "/e.txt"));
		assertFalse(shizuku.写入文件(file, new byte[]{1}));
		assertFalse(shizuku.写入UTF8文本文件(file, "b"));
		assertFalse(shizuku.删除文件(file));
		assertFalse(shizuku.复制资源文件("files/hello.txt", dir + "/hello.txt"));
		// The folder still holds only a.txt with its old content, so none of the calls above
		// touched the file system.
		assertEquals(List.of("a.txt"), Arrays.asList(new File(dir).list()));
		assertEquals("a", read(file));
	}

	@Test public void deniedRequestIsNotAskedAgain() {
		// The denial arrives as a false event. Asking again, even after the answer is switched to
		// allow, returns false, posts no second event and leaves the permission denied.
		System.setProperty("shizuku.answer", "deny");
		requestPermission();
		assertEquals(List.of("权限申请回调false"), events);
		assertFalse(shizuku.检查权限());
		assertFalse(shizuku.创建文件夹(dir + "/a"));
		System.setProperty("shizuku.answer", "allow");
		assertFalse(shizuku.权限申请());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, events.size());
		assertFalse(shizuku.检查权限());
	}

	@Test public void missingFileReadsEmpty() {
		requestPermission();
		// A missing file reads as empty, the same as an empty file.
		assertArrayEquals(new byte[]{}, shizuku.读取已存在文件的内容(dir + "/missing"));
		assertEquals("", shizuku.读取UTF8文本文件(dir + "/missing"));
	}

	@Test public void missingAssets() {
		requestPermission();
		assertEquals(0, shizuku.读取资源文件夹目录内容("missing").length);
		assertFalse(shizuku.复制资源文件("missing.txt", dir + "/missing.txt"));
		assertFalse(new File(dir, "missing.txt").exists());
	}
}
