/*
 * Holds no data: writeToParcel writes nothing and createFromParcel reads nothing, so each instance
 * crosses the binder as a new, empty one.
 */
package io.rayshift.translatefgo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The error argument of the INGFS calls; callers only construct it and never read it back.
 */
public class NGFSError implements Parcelable {
	public static final Creator<NGFSError> CREATOR = new Creator<NGFSError>() {
		@Override public NGFSError createFromParcel(Parcel in) {
			return new NGFSError();
		}

		@Override public NGFSError[] newArray(int size) {
			return new NGFSError[size];
		}
	};

	@Override public int describeContents() {
		// No file descriptors are written, so the contents flag is 0.
		return 0;
	}

	@Override public void writeToParcel(Parcel dest, int flags) {
	}
}
