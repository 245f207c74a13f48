/*
 * Carries out the file component by passing each remote file operation to a service bound through
 * Shizuku, whose interface is held in `service`. Permission goes first. 权限申请 checks it and, if it
 * has never been asked for, requests it with code 10086. The listener registered in the
 * constructor gets the answer, rebinds the service and fires the 权限申请回调 event. The connection
 * callback fills `service` and sets `isConnection`. Each remote file method checks that flag first
 * and turns a RemoteException into false or an empty result. The two asset methods read the app's
 * own assets through the mainActivity context.
 */
package com.e4a.runtime.components.impl.android.Shizuku;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;

import com.e4a.runtime.android.mainActivity;
import com.e4a.runtime.components.ComponentContainer;
import com.e4a.runtime.components.impl.ComponentImpl;
import com.e4a.runtime.events.EventDispatcher;

import io.rayshift.translatefgo.INGFS;
import io.rayshift.translatefgo.NGFS;
import io.rayshift.translatefgo.NGFSError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class ShizukuImpl extends ComponentImpl implements Shizuku {
	/**
	 * Describes the user service for bind and unbind: the NGFS class in this app's package,
	 * version 1, process name suffix "service". The same object is passed to both calls.
	 */
	private final rikka.shizuku.Shizuku.UserServiceArgs userServiceArgs =
			new rikka.shizuku.Shizuku.UserServiceArgs(new ComponentName(mainActivity.getContext().getPackageName(), NGFS.class.getName()))
					.daemon(false)
					.processNameSuffix("service")
					.debuggable(true)
					.version(1);
	/**
	 * Stays null until onServiceConnected gets a binder that answers a ping.
	 */
	private INGFS service;
	/**
	 * Gate read by each remote file method. It is set true on connect and false when the ping
	 * fails or an unbind starts.
	 */
	private boolean isConnection;

	public ShizukuImpl (ComponentContainer container) {
		super(container);
		// Field initializers run before this body, the listener declared further down included, so
		// the reference registered here is not null.
		rikka.shizuku.Shizuku.addRequestPermissionResultListener(REQUEST_PERMISSION_RESULT_LISTENER);
	}

	/**
	 * Only reports the state and never starts a request, unlike 权限申请.
	 */
	@Override public boolean 检查权限() {
		return checkPermissionWithoutRequest();
	}

	/**
	 * Returns true only on Shizuku v11 or later with the permission granted. Any Throwable from
	 * the Shizuku calls is caught and gives false.
	 */
	private boolean checkPermissionWithoutRequest() {
		if (rikka.shizuku.Shizuku.isPreV11()) {
			// Pre-v11 is unsupported
			return false;
		}

		try {
			if (rikka.shizuku.Shizuku.checkSelfPermission() == PackageManager.PERMISSION_GRANTED) {
				Tog.w("已授权");
				return true;
			} else if (rikka.shizuku.Shizuku.shouldShowRequestPermissionRationale()) {
				// Users choose "Deny and don't ask again"
				Tog.w("权限被用户永久拒绝");
				return false;
			} else {
				return false;
			}
		} catch (Throwable e) {
			Tog.w("Shizuku连接出错");
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Same checks as checkPermissionWithoutRequest, but a plain "not granted" also starts a
	 * request. It returns false at once, and the outcome comes later through
	 * onRequestPermissionsResult.
	 */
	private boolean checkPermission() {
		if (rikka.shizuku.Shizuku.isPreV11()) {
			// Pre-v11 is unsupported
			return false;
		}

		try {
			if (rikka.shizuku.Shizuku.checkSelfPermission() == PackageManager.PERMISSION_GRANTED) {
				Tog.w("已授权");
				return true;
			} else if (rikka.shizuku.Shizuku.shouldShowRequestPermissionRationale()) {
				// Users choose "Deny and don't ask again"
				Tog.w("权限被用户永久拒绝");
				return false;
			} else {
				// Request the permission
				rikka.shizuku.Shizuku.requestPermission(10086);
				return false;
			}
		} catch (Throwable e) {
			Tog.w("Shizuku连接出错");
			e.printStackTrace();
			return false;
		}
	}

	private final rikka.shizuku.Shizuku.OnRequestPermissionResultListener REQUEST_PERMISSION_RESULT_LISTENER = this::onRequestPermissionsResult;

	/**
	 * Fires true only when the result is PERMISSION_GRANTED and the request code is 10086. For
	 * example, grantResult PERMISSION_DENIED, or a grant under another code, fires false.
	 */
	private void onRequestPermissionsResult(int requestCode, int grantResult) {
		boolean granted = grantResult == PackageManager.PERMISSION_GRANTED;
		// Handle the result.
		if (granted && requestCode == 10086) {
			// Unbinding before the bind, and before the event fires, means a handler that calls
			// file methods sees a cleared isConnection until the new connection arrives.
			unbindUserService();
			bindUserService();
			权限申请回调(true);
		} else {
			权限申请回调(false);
			Tog.w("用户拒绝授权");
		}
	}

	/**
	 * Added again on each bindUserService call.
	 */
	private final rikka.shizuku.Shizuku.OnBinderDeadListener   BINDER_DEAD_LISTENER = () ->  Tog.w("连接Shizuku服务失败");

	private final ServiceConnection userServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// isConnection is set true first and cleared only if the binder is null or fails
			// pingBinder.
			Tog.w("收到连接回报：" + name.getClassName());
			isConnection = true;
			if (binder != null && binder.pingBinder()) {
				service = INGFS.Stub.asInterface(binder);
			} else {
				Tog.w("服务连接失败：" + name);
				isConnection = false;
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Tog.w("服务连接断开：" + name.getClassName());
		}
	};

	private void unbindUserService() {
		// Cleared before anything else, so file methods return failure values even when the
		// version check skips the unbind or the call throws.
		isConnection = false;
		try {
			if (rikka.shizuku.Shizuku.getVersion() < 10) {
				Tog.w("requires Shizuku API 10");
			} else {
				// The remove flag is true, so the user service is removed rather than only
				// detached.
				rikka.shizuku.Shizuku.unbindUserService(userServiceArgs, userServiceConnection, true /* remove */);
			}
		} catch (Exception e) {
			Tog.w("Shizuku服务连接失败！");
			e.printStackTrace();
		}
	}

	private void bindUserService() {
		try {
			// Below Shizuku API 10 nothing is bound, and isConnection keeps whatever value it had.
			if (rikka.shizuku.Shizuku.getVersion() < 10) {
				Tog.w("requires Shizuku API 10");
			} else {
				Tog.w("正在连接服务");
				rikka.shizuku.Shizuku.addBinderDeadListener(BINDER_DEAD_LISTENER);
				rikka.shizuku.Shizuku.bindUserService(userServiceArgs, userServiceConnection);
			}
		} catch (Exception e) {
			Tog.w("Shizuku服务连接失败！");
			e.printStackTrace();
		}
	}

	/**
	 * Runs a fixed chain. It lists Android/data, makes testFolder there, creates test.txt, writes
	 * it, reads it back, renames it, copies it to the storage root, overwrites the copy and
	 * deletes. Each step catches its own exception, so later steps still run. The copy at
	 * shizuku.txt is not deleted.
	 */
	private void shizukuFileTest() {
		shizukuScanDataTest();
		// 文件目录创建测试
		String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/testFolder";
		try {
			boolean success = 创建文件夹(folderPath);
			if (success) {
				Tog.w("创建文件目录成功");
			} else {
				Tog.w("创建文件目录失败");
			}
		} catch (Exception e) {
			Tog.w("创建文件目录失败");
			e.printStackTrace();
		}

		// 创建文件
		String filePath = folderPath + "/test.txt";
		try {
			boolean success = 创建文件(filePath);
			if (success) {
				Tog.w("创建文件成功");
			} else {
				Tog.w("创建文件失败");
			}
		} catch (Exception e) {
			Tog.w("创建文件失败");
			e.printStackTrace();
		}


		// 写文件
		try {
			String textStr = "测试的写入内容";
			boolean success = 写入文件(filePath, textStr.getBytes(StandardCharsets.UTF_8));
			if (success) {
				Tog.w("写文件成功");
			} else {
				Tog.w("写文件失败");
			}
		} catch (Exception e) {
			Tog.w("写文件失败");
			e.printStackTrace();
		}


		// 读文件
		try {
			byte[] data = 读取已存在文件的内容(filePath);
			String fileStr = new String(data, StandardCharsets.UTF_8);
			Tog.w("读取的文件内容：" + fileStr);
		} catch (Exception e) {
			Tog.w("读取文件失败");
			e.printStackTrace();
		}


		// 重命名文件
		String reNamePath = filePath + ".txt";
		try {
			boolean success = 重命名文件(filePath, reNamePath);
			if (success) {
				Tog.w("重命名文件成功");
			} else {
				Tog.w("重命名文件失败");
			}
		} catch (Exception e) {
			Tog.w("重命名文件失败");
			e.printStackTrace();
		}


		// 复制文件
		String copyPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/shizuku.txt";
		try {
			boolean success = 复制文件(reNamePath, copyPath);
			if (success) {
				Tog.w("复制文件成功");
			} else {
				Tog.w("复制文件失败");
			}
		} catch (Exception e) {
			Tog.w("复制文件失败");
			e.printStackTrace();
		}


		// 写入复制后的文件
		try {
			String textStr = "追加写入的内容";
			boolean success = 写入文件(copyPath, textStr.getBytes(StandardCharsets.UTF_8));
			if (success) {
				Tog.w("写文件成功");
			} else {
				Tog.w("写文件失败");
			}
		} catch (Exception e) {
			Tog.w("写文件失败");
			e.printStackTrace();
		}

		// 删除文件
		try {
			boolean success = 删除文件(reNamePath);
			if (success) {
				Tog.w("删除文件成功");
			} else {
				Tog.w("删除文件失败");
			}
			// Aims at the pre-rename path, and its result is ignored.
			删除文件(filePath);
		} catch (Exception e) {
			Tog.w("删除文件失败");
			e.printStackTrace();
		}


	}

	@Override public void 权限申请回调(boolean granted) {
		// The event name string must equal the declared event method's name.
		EventDispatcher.dispatchEvent(this, "权限申请回调", granted);
	}

	/**
	 * Returns true only when permission is already granted, after rebinding. Otherwise it returns
	 * false, and any request it started reports through 权限申请回调.
	 */
	@Override public boolean 权限申请() {
		if (checkPermission()) {
			unbindUserService();
			bindUserService();
			return true;
		}
		return false;
	}

	// 不规范的获取文件测试
	private void shizukuScanDataTest() {
		try {
			StringBuilder builder = new StringBuilder();
			String Android_data_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data";
			NGFSError error = new NGFSError();
			String[] files = service.ListDirectoryContents(Android_data_path, error);

			if (files == null || files.length == 0) {
				Tog.w("文件目录获取失败");
				return;
			}

			for (int i = 0; i < files.length; i++) {
				if (files[i].contains("com.nex")) {
					Tog.w("找到了游戏缓存目录");
				}
				builder.append(files[i]).append("\n");
			}

			Tog.w("Android/data目录内容：" + builder);

		} catch (RemoteException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Not connected and RemoteException both give false, so false does not tell a missing file
	 * from a failed call. The NGFSError passed is never read afterwards.
	 */
	@Override public boolean 判断文件是否存在(String path) {
		Tog.w("判断文件是否存在");
		if (!isConnection) {
			Tog.w("服务连接失败");
			return false;
		}
		try {
			NGFSError ngfsError = new NGFSError();
			return service.GetFileExists(path, ngfsError);
		} catch (RemoteException e) {
			return false;
		}
	}

	/**
	 * Returns an empty array when not connected or on RemoteException. Otherwise the service
	 * result is returned unchanged.
	 */
	@Override public byte[] 读取已存在文件的内容(String path) {
		Tog.w("读取已存在文件的内容");
		if (!isConnection) {
			return new byte[]{};
		}
		try {
			NGFSError ngfsError = new NGFSError();
			return service.ReadExistingFile(path, ngfsError);
		} catch (RemoteException e) {
			return new byte[]{};
		}
	}

	@Override public String 读取UTF8文本文件(String path) {
		byte[] file = 读取已存在文件的内容(path);
		// Null, empty file and failed read all give "".
		if (file == null || file.length == 0) {
			return "";
		}
		return new String(file, StandardCharsets.UTF_8);
	}

	/**
	 * Unlike the NGFSError-taking calls, createFolder and createFile take only the path.
	 */
	@Override public boolean 创建文件夹(String path) {
		if (!isConnection) {
			return false;
		}
		try {
			return service.createFolder(path);
		} catch (RemoteException e) {
			return false;
		}
	}

	@Override public boolean 创建文件(String path) {
		if (!isConnection) {
			return false;
		}
		try {
			return service.createFile(path);
		} catch (RemoteException e) {
			return false;
		}
	}

	@Override public boolean 复制文件(String path, String targetFilePath) {
		if (!isConnection) {
			return false;
		}
		try {
			NGFSError ngfsError = new NGFSError();
			// Returns the service's boolean. The NGFSError is not inspected.
			return service.CopyFile(path, targetFilePath, ngfsError);
		} catch (RemoteException e) {
			return false;
		}
	}

	@Override public boolean 删除文件(String path) {
		if (!isConnection) {
			return false;
		}
		try {
			NGFSError ngfsError = new NGFSError();
			// Returns the service's boolean.
			return service.RemoveFileIfExists(path, ngfsError);
		} catch (RemoteException e) {
			return false;
		}
	}

	@Override public boolean 重命名文件(String path, String targetFilePath) {
		if (!isConnection) {
			return false;
		}
		try {
			// Returns the service's boolean directly, with no NGFSError passed.
			return service.renameFile(path, targetFilePath);
		} catch (RemoteException e) {
			return false;
		}
	}

	@Override public boolean 写入文件(String path, byte[] data) {
		if (!isConnection) {
			return false;
		}
		try {
			NGFSError ngfsError = new NGFSError();
			// Sends the whole array as offset 0 and length data.length. For example, 5 bytes go as
			// range 0 to 5.
			return service.WriteFileContents(path, data, 0, data.length, ngfsError);
		} catch (RemoteException e) {
			return false;
		}
	}

	@Override public boolean 写入UTF8文本文件(String path, String data) {
		if (!isConnection) {
			return false;
		}
		try {
			// Length is counted in UTF-8 bytes, not chars. For example, "测试" is 2 chars but 6
			// bytes.
			byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
			NGFSError ngfsError = new NGFSError();
			return service.WriteFileContents(path, bytes, 0, bytes.length, ngfsError);
		} catch (RemoteException e) {
			return false;
		}
	}

	/**
	 * Needs no service connection, since it reads the app's own assets. An IOException gives an
	 * empty array.
	 */
	@Override public String[] 读取资源文件夹目录内容(String path) {
		String[] list;
		try {
			list = mainActivity.getContext().getAssets().list(path);
		} catch (IOException e) {
			Tog.w("目录读取失败");
			e.printStackTrace();
			return new String[]{};
		}

		return list;
	}

	/**
	 * Loads the whole asset into memory before one remote write, and returns that write's answer.
	 */
	@Override public boolean 复制资源文件(String assetFilePath, String targetFilePath) {
		if (!isConnection) {
			return false;
		}
		InputStream inputStream;
		try {
			// 打开 assets 文件
			inputStream = mainActivity.getContext().getAssets().open(assetFilePath);
		} catch (Exception e) {
			Tog.w("复制assets文件失败");
			e.printStackTrace();
			return false;
		}

		// 读取内容并写入目标文件，结束后关闭 assets 文件流
		try (InputStream stream = inputStream) {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int bytesRead;
			// Copies in 1024-byte chunks. For example, a 2500-byte asset takes reads of 1024, 1024
			// and 452.
			while ((bytesRead = stream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, bytesRead);
			}
			outputStream.flush();
			byte[] data = outputStream.toByteArray();
			outputStream.close();
			NGFSError ngfsError = new NGFSError();
			// The whole asset goes in one write at offset 0.
			return service.WriteFileContents(targetFilePath, data, 0, data.length, ngfsError);
		} catch (Exception e) {
			Tog.w("复制assets文件失败");
			e.printStackTrace();
			return false;
		}
	}

}
