package com.google.android.vending.expansion.downloader;

/**
 * Stand-in for the Play expansion downloader's progress report. The stand-in never downloads, so
 * it never sends one.
 */
public class DownloadProgressInfo {
}
