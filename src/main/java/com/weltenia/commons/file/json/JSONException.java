package com.weltenia.commons.file.json;

/**
 * JSON error of the Weltenia file helpers. Deliberately not an IOException.
 */
public class JSONException extends Exception {
}
