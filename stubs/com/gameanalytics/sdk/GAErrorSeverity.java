// Stand-in for GameAnalytics' GAErrorSeverity: the severity of an error event.
package com.gameanalytics.sdk;

public enum GAErrorSeverity { Error }
