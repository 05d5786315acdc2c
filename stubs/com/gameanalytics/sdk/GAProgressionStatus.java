// Stand-in for GameAnalytics' GAProgressionStatus: the status of a progression event.
package com.gameanalytics.sdk;

public enum GAProgressionStatus { Start, Fail, Complete }
