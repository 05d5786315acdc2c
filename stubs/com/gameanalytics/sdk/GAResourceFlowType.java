// Stand-in for GameAnalytics' GAResourceFlowType: currency gained (Source) or spent (Sink).
package com.gameanalytics.sdk;

public enum GAResourceFlowType { Source, Sink }
