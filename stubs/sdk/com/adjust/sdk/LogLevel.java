// Stand-in for the Adjust SDK's LogLevel: only the level this app sets.
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE
}
