package com.normevik.searcharound.android.utils;

/**
 * Shared by the classes that talk to the places service; it holds no constant that they read.
 */
public interface ApplicationConstants {
}
