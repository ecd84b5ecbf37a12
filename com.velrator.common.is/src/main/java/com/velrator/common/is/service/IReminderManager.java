/*
 * Manages named reminders per session; the default methods return a fresh empty list or null, so
 * an implementation that does not override them reports no reminders.
 */
package com.velrator.common.is.service;

import java.util.ArrayList;
import java.util.List;

public interface IReminderManager {
	void addReminder(String sessionId, String reminderName, long timeInterval);
	void removeReminder(String reminderName);
	default List<IReminder> getReminders() {
		return new ArrayList<IReminder>();
	}
	default IReminder getReminder(String name) {
		return null;
	}
	default List<IReminder> getReminders(String sessionID) {
		return new ArrayList<IReminder>();
	}
}
