package com.hp.webapp.tablerock;

// Constants used to display Notification Settings
public interface INotificationsConstants {

	// Scan-to and Fax notification mask
	public final static String ScanToNotificationsMasks = "ScanToNotifications";
	public final static String FaxNotificationsMasks = "FaxNotifications";
	
	// Scan-to and Fax notification bit position
	public final static String ScanToNotificationsVal = "Notifications.ScanToNotifications";
	public final static String FaxNotificationsVal = "Notifications.FaxNotifications";
	
	// Fax notification types
	public final static String FaxLogChanged = FaxNotificationsVal + ".FaxLogChanged";
	/**
	 * Nested keys are built by appending to FaxNotificationsVal, e.g.
	 * "Notifications.FaxNotifications.FaxUploadStateDone".
	 */
	public final static String FaxUploadStateDone = FaxNotificationsVal + ".FaxUploadStateDone";
		
	/**
	 * These plain names have no "Notifications." prefix, unlike the keys above.
	 */
	public final static String FaxUploaded = "FaxUploaded";
	public final static String FaxPrinted = "FaxPrinted";
	public final static String FaxNotifications = "FaxNotifications";
	public final static String NotificationSeverity = "Notification";
}
