/*
 * Keeps up to ten named reminders in a map keyed by name, and builds each as a Reminder that
 * reports to the single listener given at construction. Replacing a name stops the old reminder
 * first, and removing a reminder stops it before it is unmapped.
 */
package com.velrator.common.is.service;

import com.velrator.common.is.service.internal.Reminder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ReminderManager implements IReminderManager {
	private ITimeElapsedEventListener handler;
	private Map<String, IReminder> reminders;
	private static final int MAXIMUM_REMINDER = 10;

	public ReminderManager(ITimeElapsedEventListener handler) {
		this.handler = handler;
		reminders = new HashMap<>();
	}

	@Override
	public void addReminder(String timerSessionId, String reminderName, long timeInterval) {
		// The cap is checked before any replacement, so once ten entries exist even re-adding an
		// existing name is silently ignored.
		if (reminders.size() < MAXIMUM_REMINDER) {
			IReminder reminder = new Reminder(timerSessionId, reminderName, timeInterval, handler);
			removeReminder(reminderName);
			reminders.put(reminderName, reminder);
		}
	}

	@Override
	public void removeReminder(String reminderName) {
		IReminder reminder = reminders.get(reminderName);
		if (reminder != null) {
			reminder.stop();
			reminders.remove(reminderName);
		}
	}

	@Override
	public List<IReminder> getReminders() {
		// Returns a snapshot copy, so callers can modify the list without touching the map.
		return new ArrayList<>(reminders.values());
	}

	@Override
	public IReminder getReminder(String name) {
		return reminders.get(name);
	}

	@Override
	public List<IReminder> getReminders(String sessionID) {
		// sessionID must not be null here, or the equals call throws; reminders whose own session
		// id is null never match.
		return reminders.values().stream().filter(reminder -> {
			return sessionID.equals(reminder.getSessionId());
		}).collect(Collectors.toList());
	}
}
