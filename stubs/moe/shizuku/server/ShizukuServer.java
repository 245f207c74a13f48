/*
 * Stand-in for the Shizuku server, the privileged app that grants the permission and starts user
 * services. The user's answer to the permission dialog is the system property shizuku.answer (allow
 * or deny, allow by default); user services are created in this process.
 */
package moe.shizuku.server;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

import static rikka.shizuku.ShizukuApiConstants.*;

public class ShizukuServer extends IShizukuService.Stub {
	private final Map<String, IBinder> userServices = new HashMap<>();
	private IShizukuApplication application;
	private boolean granted;
	private boolean denied;

	/** Starts the server and hands its binder to the app, as the Shizuku app does. */
	public static ShizukuServer start(Context context) {
		ShizukuServer server = new ShizukuServer();
		rikka.shizuku.Shizuku.onBinderReceived(server, context.getPackageName());
		return server;
	}

	@Override public void attachApplication(IShizukuApplication application, Bundle args) throws RemoteException {
		this.application = application;
		Bundle reply = new Bundle();
		reply.putInt(BIND_APPLICATION_SERVER_VERSION, SERVER_VERSION);
		reply.putInt(BIND_APPLICATION_SERVER_PATCH_VERSION, SERVER_PATCH_VERSION);
		reply.putInt(BIND_APPLICATION_SERVER_UID, getUid());
		reply.putBoolean(BIND_APPLICATION_PERMISSION_GRANTED, granted);
		reply.putBoolean(BIND_APPLICATION_SHOULD_SHOW_REQUEST_PERMISSION_RATIONALE, denied);
		application.bindApplication(reply);
	}

	/** Plays the permission dialog. */
	@Override public void requestPermission(int requestCode) throws RemoteException {
		granted = !"deny".equals(System.getProperty("shizuku.answer", "allow"));
		denied = !granted;
		Bundle reply = new Bundle();
		reply.putBoolean(REQUEST_PERMISSION_REPLY_ALLOWED, granted);
		application.dispatchRequestPermissionResult(requestCode, reply);
	}

	@Override public boolean checkSelfPermission() {
		return granted;
	}

	@Override public boolean shouldShowRequestPermissionRationale() {
		return denied;
	}

	@Override public int addUserService(IShizukuServiceConnection conn, Bundle args) throws RemoteException {
		String name = args.<ComponentName>getParcelable(USER_SERVICE_ARG_COMPONENT).getClassName();
		IBinder service = userServices.get(name);
		if (service == null) {
			try {
				service = (IBinder) Class.forName(name).getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException(e);
			}
			userServices.put(name, service);
		}
		conn.connected(service);
		return 0;
	}

	@Override public int removeUserService(IShizukuServiceConnection conn, Bundle args) {
		userServices.remove(args.<ComponentName>getParcelable(USER_SERVICE_ARG_COMPONENT).getClassName());
		return 0;
	}

	@Override public int getVersion() { return SERVER_VERSION; }
	@Override public int getUid() { return 2000; }
	@Override public int checkPermission(String permission) { return 0; }
	/**
	 * Returns null here, where the real Shizuku server starts the command as a new process.
	 */
	@Override public IRemoteProcess newProcess(String[] cmd, String[] env, String dir) { return null; }
	@Override public String getSELinuxContext() { return null; }
	/**
	 * Always gives the default here, unlike the real server, which reads the device's system
	 * property.
	 */
	@Override public String getSystemProperty(String name, String defaultValue) { return defaultValue; }
	@Override public void setSystemProperty(String name, String value) { }
	/**
	 * Does nothing here; the real server stops its own process.
	 */
	@Override public void exit() { }
	@Override public void attachUserService(IBinder binder, Bundle options) { }
	@Override public void dispatchPackageChanged(Intent intent) { }
	@Override public boolean isHidden(int uid) { return false; }
	@Override public void dispatchPermissionConfirmationResult(int requestUid, int requestPid, int requestCode, Bundle data) { }
	@Override public int getFlagsForUid(int uid, int mask) { return 0; }
	@Override public void updateFlagsForUid(int uid, int mask, int value) { }
}
