/*
 * Runs every component call once against the in-process Shizuku stub under Robolectric and prints
 * each call with its result. Nothing is asserted, so it shows behaviour rather than checking it.
 * The permission is asked for and the main looper idled before the file calls, because those calls
 * only reach the file system once the reply has arrived and the user service is connected.
 */
package com.e4a.runtime.components.impl.android.Shizuku;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.e4a.runtime.android.mainActivity;
import com.e4a.runtime.events.EventDispatcher;

import moe.shizuku.server.ShizukuServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/**
 * The E4A app's part: a form with the component on it, which runs each job in -Dexample.dir.
 */
@RunWith(RobolectricTestRunner.class)
public class ShizukuExample {
	@Test public void run() {
		ShadowLog.stream = System.out;
		mainActivity activity = Robolectric.buildActivity(mainActivity.class).setup().get();
		ShizukuServer.start(activity);
		Shizuku shizuku = new ShizukuImpl(activity);
		// Prints every event with its first argument, such as the permission answer.
		EventDispatcher.registerHandler((component, event, args) -> print("事件 " + event, args[0]));
		print("检查权限", shizuku.检查权限());
		print("权限申请", shizuku.权限申请());
		// Idling runs the queued permission reply, so the second check and the file calls see the
		// grant.
		shadowOf(Looper.getMainLooper()).idle();
		print("检查权限", shizuku.检查权限());

		// The relative default resolves against the JVM's working directory.
		String dir = System.getProperty("example.dir", "target/example");
		String folder = dir + "/folder", file = folder + "/file.txt", copy = dir + "/copy.txt", moved = dir + "/moved.txt";
		print("创建文件夹 " + folder, shizuku.创建文件夹(folder));
		print("创建文件 " + file, shizuku.创建文件(file));
		print("写入UTF8文本文件", shizuku.写入UTF8文本文件(file, "你好，E4A"));
		print("读取UTF8文本文件", shizuku.读取UTF8文本文件(file));
		// Replaces the text just written, so the read below prints [1, 2, 3].
		print("写入文件", shizuku.写入文件(file, new byte[]{1, 2, 3}));
		print("读取已存在文件的内容", Arrays.toString(shizuku.读取已存在文件的内容(file)));
		print("复制文件 " + copy, shizuku.复制文件(file, copy));
		print("重命名文件 " + moved, shizuku.重命名文件(copy, moved));
		// After the rename the copy is gone, so this prints false and the next line prints true.
		print("判断文件是否存在 " + copy, shizuku.判断文件是否存在(copy));
		print("判断文件是否存在 " + moved, shizuku.判断文件是否存在(moved));
		print("删除文件 " + file, shizuku.删除文件(file));
		print("读取资源文件夹目录内容 files", Arrays.toString(shizuku.读取资源文件夹目录内容("files")));
		print("复制资源文件 " + dir + "/hello.txt", shizuku.复制资源文件("files/hello.txt", dir + "/hello.txt"));
	}

	private static void print(String call, Object result) {
		System.out.println(call + " → " + result);
	}
}
