package io.rayshift.translatefgo;

parcelable NGFSError;
