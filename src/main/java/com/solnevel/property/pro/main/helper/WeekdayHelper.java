/*
 * Maps day ids 1 to 7 (Monday to Sunday) and 8 (every day) to display names, and turns a list of
 * day ids into a short comma-separated label. The static blocks fill the name table and two fixed
 * id groups. formatDays uses these groups to collapse the full Monday to Friday set into Weekday
 * and the Saturday and Sunday pair into Weekend, then spells out any remaining days by short name.
 */
package com.solnevel.property.pro.main.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeekdayHelper {

	/**
	 * Keyed by day id; filled once in the static block below and only read afterwards.
	 */
	private static Map<Integer, DayInfo> days = new HashMap<>();

	static {
		days.put(1, new DayInfo(1, "Monday", "星期一", "Mon"));
		days.put(2, new DayInfo(2, "Tuesday", "星期二", "Tues"));
		days.put(3, new DayInfo(3, "Wednesday", "星期三", "Wed"));
		days.put(4, new DayInfo(4, "Thursday", "星期四", "Thur"));
		days.put(5, new DayInfo(5, "Friday", "星期五", "Fri"));
		days.put(6, new DayInfo(6, "Saturday", "星期六", "Sat"));
		days.put(7, new DayInfo(7, "Sunday", "星期日", "Sun"));
		days.put(8, new DayInfo(8, "Everyday", "每天", "Everyday"));
	}

	private static List<Integer> weekdayIds = new ArrayList<>();
	private static List<Integer> weekendIds = new ArrayList<>();

	static {
		weekdayIds.add(1);
		weekdayIds.add(2);
		weekdayIds.add(3);
		weekdayIds.add(4);
		weekdayIds.add(5);
		weekendIds.add(6);
		weekendIds.add(7);
	}

	/**
	 * dayId must be a key from 1 to 8; for any other id the lookup yields null and reading
	 * fullName throws.
	 */
	public static String getDayName(Integer dayId) {
		return days.get(dayId).fullName;
	}

	public static String formatDays(List<Integer> dayIds) {
		// Works on a copy so the removeAll calls below leave the caller's list unchanged.
		List<Integer> newDayIds = new ArrayList<>(dayIds);
		StringBuilder builder = new StringBuilder();

		// remove weekday ids from list and add weekday
		if (newDayIds.containsAll(weekdayIds)) {
			// removeAll drops every occurrence, so duplicate weekday ids vanish too.
			newDayIds.removeAll(weekdayIds);
			builder.append("Weekday");
			builder.append(", ");
		}

		// remove weekend ids from list and add weekend
		boolean weekend = false;
		// Weekend is only noted here and appended after the remaining ids, so it always ends the
		// label; e.g. [6, 7, 1, 3] gives "Mon, Wed, Weekend".
		if (newDayIds.containsAll(weekendIds)) {
			newDayIds.removeAll(weekendIds);
			weekend = true;
		}

		// Remaining ids keep the caller's order and any duplicates; an id outside 1 to 8 makes day
		// null and throws.
		for (int number : newDayIds) {
			DayInfo day = days.get(number);
			builder.append(day.shortName);
			builder.append(", ");
		}

		if (weekend) {
			builder.append("Weekend");
			builder.append(", ");
		}

		// Cuts the final ", " separator; the list must yield at least one part, since an empty
		// builder gives a negative end index.
		String _days = builder.substring(0, builder.length() - 2);
		return _days;
	}

	/**
	 * Names for one day; the outer class reads the private fields directly, as Java allows for
	 * nested classes.
	 */
	public static class DayInfo {
		private int number;
		private String fullName;
		private String chineseName;
		private String shortName;

		public DayInfo(int number, String fullName, String chineseName, String shortName) {
			this.number = number;
			this.fullName = fullName;
			this.chineseName = chineseName;
			this.shortName = shortName;
		}
	}

}
