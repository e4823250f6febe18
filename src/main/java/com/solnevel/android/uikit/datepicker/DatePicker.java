/*
 * Compound date widget built from three number wheels for day, month and year, bounded by a min
 * and max date, with an optional extra year entry meaning "present" after the last year. The
 * constructor reads XML attributes, wires one shared change listener to all wheels, applies the
 * bounds and then sets the starting date. A wheel change flows one way: compute the candidate date
 * on a scratch calendar, clamp it into currentCalendar, rebuild wheel ranges in updateSpinners,
 * then notify. While the present flag is set, the day and month wheels show a blank and
 * currentCalendar keeps the last real date.
 */
package com.solnevel.android.uikit.datepicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.solnevel.android.uikit.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class DatePicker extends FrameLayout
{

	private static final String TAG = "DatePicker";

	private Locale currentLocale;

	private NumberPicker dayPicker;
	private NumberPicker monthPicker;
	private NumberPicker yearPicker;

	private String[] monthNames;
	/**
	 * Work calendar overwritten at the start of each use, so no method relies on what another left
	 * in it.
	 */
	private Calendar scratchCalendar;

	/**
	 * Inclusive bounds; setClampedDate and the wheel ranges keep currentCalendar between them.
	 */
	private Calendar minDateCalendar; // be set by user
	private Calendar maxDateCalendar; // be set by user
	/**
	 * Selected date; while present is set it still holds the last real date, which the getters
	 * return.
	 */
	private Calendar currentCalendar;

	/**
	 * True when the year wheel sits on the extra present entry.
	 */
	private boolean present;

	private boolean showDayOfMonth;
	private boolean showMonth;
	private boolean includePresent; // include Present date

	/**
	 * Months in the locale's calendar, derived in setCurrentLocale; 12 for a Gregorian calendar.
	 */
	private int monthCount;

	private OnDateChangedListener onDateChangedListener;
	private final DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");

	public DatePicker(Context context)
	{
		this(context, null);
	}

	public DatePicker(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public DatePicker(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		// Must run first: it creates all four calendars and the month names the code below reads.
		setCurrentLocale(Locale.getDefault());
		inflate(context, R.layout.nuk_date_picker, this);

		dayPicker = (NumberPicker) findViewById(R.id.nukNumberpickerDay);
		monthPicker = (NumberPicker) findViewById(R.id.nukNumberpickerMonth);
		yearPicker = (NumberPicker) findViewById(R.id.nukNumberpickerYear);

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.NUKDatePicker, defStyleAttr, 0);

		// The year attributes only supply fallbacks for when the min or max date attribute is
		// missing or unparseable.
		final int startYear = typedArray.getInt(
				R.styleable.NUKDatePicker_nukStartYear, 1900);
		final int endYear = typedArray.getInt(
				R.styleable.NUKDatePicker_nukEndYear, 2100);
		final String minDate = typedArray
				.getString(R.styleable.NUKDatePicker_nukMinDate);
		final String maxDate = typedArray
				.getString(R.styleable.NUKDatePicker_nukMaxDate);
		showDayOfMonth = typedArray.getBoolean(
				R.styleable.NUKDatePicker_nukShowDayOfMonth, true);
		showMonth = typedArray.getBoolean(
				R.styleable.NUKDatePicker_nukShowMonth, true);
		includePresent = typedArray.getBoolean(
				R.styleable.NUKDatePicker_nukIncludePresent, false);

		typedArray.recycle();

		dayPicker.setVisibility(showDayOfMonth ? View.VISIBLE : View.GONE);
		monthPicker.setVisibility(showMonth ? View.VISIBLE : View.GONE);

		// One listener serves all three wheels; it edits a copy of the current date so the clamp
		// step sees the whole candidate date.
		final NumberPicker.OnValueChangeListener onChangeListener = new NumberPicker.OnValueChangeListener()
		{
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal)
			{
				scratchCalendar.setTimeInMillis(currentCalendar.getTimeInMillis());
				if (picker == dayPicker)
				{
					// Detects the wheel wrapping: in a 31-day month, 31 to 1 is one day forward
					// into the next month, not 30 days back.
					final int maxDayOfMonth = scratchCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
					if (oldVal == maxDayOfMonth && newVal == 1)
					{
						scratchCalendar.add(Calendar.DAY_OF_MONTH, 1);
					}
					else if (oldVal == 1 && newVal == maxDayOfMonth)
					{
						scratchCalendar
								.add(Calendar.DAY_OF_MONTH, -1);
					}
					else
					{
						// Other moves add the difference, and Calendar rolls across month ends
						// itself.
						scratchCalendar.add(Calendar.DAY_OF_MONTH, newVal
								- oldVal);
					}
				}
				else if (picker == monthPicker)
				{
					// Same wrap handling for months, so December to January steps into the next
					// year.
					if (oldVal == Calendar.DECEMBER && newVal == Calendar.JANUARY)
					{
						scratchCalendar.add(Calendar.MONTH, 1);
					}
					else if (oldVal == Calendar.JANUARY && newVal == Calendar.DECEMBER)
					{
						scratchCalendar.add(Calendar.MONTH, -1);
					}
					else
					{
						scratchCalendar.add(Calendar.MONTH, newVal - oldVal);
					}
				}
				else if (picker == yearPicker)
				{
					// The value one past the max year is the present entry; picking it only sets
					// the flag and leaves the date alone.
					if (includePresent && newVal == (maxDateCalendar.get(Calendar.YEAR) + 1))
					{
						present = true;
					}
					else
					{
						present = false;
						// On a 29 February date, setting a non-leap year lets the default lenient
						// calendar roll forward to 1 March before clamping.
						scratchCalendar.set(Calendar.YEAR, newVal);
					}
				}
				else
				{
					throw new IllegalArgumentException();
				}

				// The date is untouched in present mode, so leaving present via the year wheel
				// resumes the last real date with the new year.
				if (!present)
				{
					setClampedDate(
							scratchCalendar.get(Calendar.YEAR),
							scratchCalendar.get(Calendar.MONTH),
							scratchCalendar.get(Calendar.DAY_OF_MONTH));
				}
				updateSpinners();
				notifyDateChanged();
			}
		};

		dayPicker
				.setOnLongPressUpdateInterval(100);
		dayPicker.setOnValueChangedListener(onChangeListener);

		// Initial month range from the locale; updateSpinners resets it for the actual date.
		monthPicker.setMinValue(Calendar.JANUARY);
		monthPicker.setMaxValue(monthCount - 1);
		monthPicker.setDisplayedValues(monthNames);
		monthPicker
				.setOnLongPressUpdateInterval(200);
		monthPicker.setOnValueChangedListener(onChangeListener);
		yearPicker.setOnLongPressUpdateInterval(100);
		yearPicker.setOnValueChangedListener(onChangeListener);

		// initialize from-date and to-date
		currentCalendar.setTimeInMillis(System.currentTimeMillis());
		// clear() zeroes the time fields, so the fallback min is midnight on 1 January of
		// startYear (1900 by default).
		scratchCalendar.clear();
		if (!TextUtils.isEmpty(minDate))
		{
			if (!parseDate(minDate, scratchCalendar))
			{
				scratchCalendar.set(startYear, 0, 1);
			}
		}
		else
		{
			scratchCalendar.set(startYear, 0, 1);
		}
		// currentCalendar already holds now, so applying a bound may pull it into range.
		setMinDate(scratchCalendar.getTimeInMillis());
		scratchCalendar.clear();
		// A missing or unparseable max becomes today when present is included, else 31 December of
		// endYear.
		if (!TextUtils.isEmpty(maxDate))
		{
			if (!parseDate(maxDate, scratchCalendar))
			{
				if (includePresent)
				{
					scratchCalendar.set(
							currentCalendar.get(Calendar.YEAR),
							currentCalendar.get(Calendar.MONTH),
							currentCalendar.get(Calendar.DAY_OF_MONTH));
				}
				else
				{
					scratchCalendar.set(endYear, 11, 31);
				}
			}
		}
		else
		{
			if (includePresent)
			{
				scratchCalendar.set(
						currentCalendar.get(Calendar.YEAR),
						currentCalendar.get(Calendar.MONTH),
						currentCalendar.get(Calendar.DAY_OF_MONTH));
			}
			else
			{
				scratchCalendar.set(endYear, 11, 31);
			}
		}
		setMaxDate(scratchCalendar.getTimeInMillis());

		// No listener is attached here; callers supply one via initialize or
		// setOnDateChangedListener.
		initialize(present, currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.DAY_OF_MONTH), null);
	}

	/**
	 * Rebuilds every calendar in the new locale while keeping its instant, then recomputes month
	 * count and names; the same locale again is a no-op.
	 */
	private void setCurrentLocale(Locale locale)
	{
		if (locale.equals(currentLocale))
		{
			return;
		}
		currentLocale = locale;
		scratchCalendar = localizeCalendar(scratchCalendar, locale);
		minDateCalendar = localizeCalendar(minDateCalendar, locale);
		maxDateCalendar = localizeCalendar(maxDateCalendar, locale);
		currentCalendar = localizeCalendar(currentCalendar, locale);
		// MONTH's maximum is zero-based, hence + 1.
		monthCount = scratchCalendar
				.getActualMaximum(Calendar.MONTH) + 1;
		monthNames = new String[monthCount];
		for (int i = 0; i < monthCount; i++)
		{
			// Index i holds the name for month value i, so a wheel value indexes it directly.
			monthNames[i] = DateUtils.getMonthString(Calendar.JANUARY + i,
					DateUtils.LENGTH_MEDIUM);
		}
	}

	/**
	 * Returns a calendar for the locale at the given calendar's instant, or at now when given
	 * null, which is how the constructor first creates them.
	 */
	private Calendar localizeCalendar(Calendar calendar, Locale locale)
	{
		if (calendar == null)
		{
			return Calendar.getInstance(locale);
		}
		else
		{
			final long currentTimeMillis = calendar.getTimeInMillis();
			final Calendar localizedCalendar = Calendar.getInstance(locale);
			localizedCalendar.setTimeInMillis(currentTimeMillis);
			return localizedCalendar;
		}
	}

	/**
	 * Sets the date while keeping the time-of-day fields, then snaps to the min or max bound if
	 * outside; a day before min becomes exactly min.
	 */
	private void setClampedDate(int year, int month, int dayOfMonth)
	{
		currentCalendar.set(year, month, dayOfMonth);
		if (currentCalendar.before(minDateCalendar))
		{
			currentCalendar.setTimeInMillis(minDateCalendar.getTimeInMillis());
		}
		else if (currentCalendar.after(maxDateCalendar))
		{
			currentCalendar.setTimeInMillis(maxDateCalendar.getTimeInMillis());
		}
	}

	/**
	 * Rebuilds wheel ranges and labels from currentCalendar, the bounds and the present flag, then
	 * sets the wheel values; call it after any of those change.
	 */
	private void updateSpinners()
	{
		if (present)
		{
			// the "present" entry sits one after the max year
			yearPicker.setValue(maxDateCalendar.get(Calendar.YEAR) + 1);

			// Collapsing each wheel to the single value 0 lets one blank label fill it.
			dayPicker.setMaxValue(0);
			dayPicker.setMinValue(0);
			dayPicker.setDisplayedValues(new String[]{" "});
			dayPicker.setValue(0);

			monthPicker.setMaxValue(0);
			monthPicker.setMinValue(0);
			monthPicker.setDisplayedValues(new String[]{" "});
			monthPicker.setValue(0);
		}
		else
		{
			// Labels are cleared first so the new ranges are not read against old, possibly
			// shorter label arrays.
			dayPicker.setDisplayedValues(null);
			monthPicker.setDisplayedValues(null);

			// Calendar.equals compares the instant and settings, so this matches only when the
			// date sits exactly on the bound, as after clamping; the wheels then start at the
			// current day and month and cannot wrap below them.
			if (currentCalendar.equals(minDateCalendar))
			{
				dayPicker.setMinValue(currentCalendar.get(Calendar.DAY_OF_MONTH));
				dayPicker.setMaxValue(currentCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
				dayPicker.setWrapSelectorWheel(false);

				monthPicker.setDisplayedValues(null);
				monthPicker.setMinValue(currentCalendar.get(Calendar.MONTH));
				monthPicker.setMaxValue(currentCalendar.getActualMaximum(Calendar.MONTH));
				monthPicker.setWrapSelectorWheel(false);
			}
			else if (currentCalendar.equals(maxDateCalendar))
			{
				dayPicker.setMinValue(currentCalendar.getActualMinimum(Calendar.DAY_OF_MONTH));
				dayPicker.setMaxValue(currentCalendar.get(Calendar.DAY_OF_MONTH));
				dayPicker.setWrapSelectorWheel(false);

				monthPicker.setDisplayedValues(null);
				monthPicker.setMinValue(currentCalendar.getActualMinimum(Calendar.MONTH));
				monthPicker.setMaxValue(currentCalendar.get(Calendar.MONTH));
				monthPicker.setWrapSelectorWheel(false);
			}
			else
			{
				// Away from the bounds, the full day range of the current month and all twelve
				// months, both wrapping.
				dayPicker.setMinValue(1);
				dayPicker.setMaxValue(currentCalendar.getActualMaximum(
						Calendar.DAY_OF_MONTH));
				dayPicker.setWrapSelectorWheel(true);

				monthPicker.setDisplayedValues(null);
				monthPicker.setMinValue(0);
				monthPicker.setMaxValue(11);
				monthPicker.setWrapSelectorWheel(true);
			}

			// make month names to set display month
			String[] displayedValues = Arrays.copyOfRange(monthNames,
					monthPicker.getMinValue(),
					monthPicker.getMaxValue() + 1);
			// The labels slice matches the wheel range: a range 3..11 takes nine names starting at
			// index 3.
			monthPicker.setDisplayedValues(displayedValues);

			yearPicker.setMinValue(minDateCalendar.get(Calendar.YEAR));
			if (includePresent)
			{
				// One extra year value for present: with min year Y and max Y+10, the max value
				// becomes Y+11 and the array needs 12 labels, the last being the present string.
				yearPicker.setMaxValue(maxDateCalendar.get(Calendar.YEAR) + 1);

				String[] displayedYears = new String[maxDateCalendar.get(Calendar.YEAR) -
						minDateCalendar.get(Calendar.YEAR) + 2];
				for (int i = minDateCalendar.get(Calendar.YEAR); i <= maxDateCalendar.get(Calendar.YEAR); i++)
				{
					displayedYears[i - minDateCalendar.get(Calendar.YEAR)] = Integer.toString(i);
				}
				displayedYears[maxDateCalendar.get(Calendar.YEAR) - minDateCalendar.get(Calendar.YEAR) + 1] =
						getResources().getString(R.string.nuk_date_picker_label_present);
				yearPicker.setDisplayedValues(displayedYears);
			}
			else
			{
				yearPicker.setMaxValue(maxDateCalendar.get(Calendar.YEAR));
				yearPicker.setDisplayedValues(null);
			}
			yearPicker.setWrapSelectorWheel(false);

			// Values are set after all ranges so each lands inside its final range.
			yearPicker.setValue(currentCalendar.get(Calendar.YEAR));
			monthPicker.setValue(currentCalendar.get(Calendar.MONTH));
			dayPicker.setValue(currentCalendar.get(Calendar.DAY_OF_MONTH));
		}
	}

	/**
	 * Sends a selection accessibility event, then reports the present flag and current date to the
	 * listener if one is set.
	 */
	private void notifyDateChanged()
	{
		sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
		if (onDateChangedListener != null)
		{
			onDateChangedListener.onDateChanged(this, isPresent(), getYear(), getMonth(), getDayOfMonth());
		}
	}

	public int getYear()
	{
		return currentCalendar.get(Calendar.YEAR);
	}

	/**
	 * Zero-based, as in Calendar.
	 */
	public int getMonth()
	{
		return currentCalendar.get(Calendar.MONTH);
	}

	public int getDayOfMonth()
	{
		return currentCalendar.get(Calendar.DAY_OF_MONTH);
	}

	public boolean isPresent()
	{
		return present;
	}

	/**
	 * No-op when unchanged; otherwise redraws and notifies, leaving the stored date as is.
	 */
	public void setPresent(boolean present)
	{
		if (this.present == present)
		{
			return;
		}
		this.present = present;
		updateSpinners();
		notifyDateChanged();
	}

	/**
	 * Parses MM/dd/yyyy into outDate; on failure it logs, leaves outDate unchanged and returns
	 * false so the caller applies its fallback.
	 */
	private boolean parseDate(String date, Calendar outDate)
	{
		try
		{
			outDate.setTime(dateFormat.parse(date));
			return true;
		}
		catch (ParseException e)
		{
			Log.w(TAG, "Date: " + date + " not in format: " + "MM/dd/yyyy");
			return false;
		}
	}

	/**
	 * Sets the clamped date, the present flag and the listener in one call without sending any
	 * change event.
	 */
	public void initialize(boolean present, int year, int monthOfYear, int dayOfMonth, OnDateChangedListener onDateChangedListener)
	{
		setClampedDate(year, monthOfYear, dayOfMonth);
		this.present = present;
		updateSpinners();
		this.onDateChangedListener = onDateChangedListener;
	}

	/**
	 * A max on the same calendar day as the current one is ignored even if the time differs;
	 * otherwise it is stored, currentCalendar is pulled back if later, and the wheels refresh.
	 */
	public void setMaxDate(long maxDate)
	{
		scratchCalendar.setTimeInMillis(maxDate);
		if (scratchCalendar.get(Calendar.YEAR) == maxDateCalendar.get(Calendar.YEAR) &&
				scratchCalendar.get(Calendar.DAY_OF_YEAR) == maxDateCalendar.get(Calendar.DAY_OF_YEAR))
		{
			return;
		}
		maxDateCalendar.setTimeInMillis(maxDate);
		if (currentCalendar.after(maxDateCalendar))
		{
			currentCalendar.setTimeInMillis(maxDateCalendar.getTimeInMillis());
		}
		updateSpinners();
	}

	/**
	 * Mirror of setMaxDate for the lower bound.
	 */
	public void setMinDate(long minDate)
	{
		scratchCalendar.setTimeInMillis(minDate);
		if (scratchCalendar.get(Calendar.YEAR) == minDateCalendar.get(Calendar.YEAR) &&
				scratchCalendar.get(Calendar.DAY_OF_YEAR) == minDateCalendar.get(Calendar.DAY_OF_YEAR))
		{
			return;
		}
		minDateCalendar.setTimeInMillis(minDate);
		if (currentCalendar.before(minDateCalendar))
		{
			currentCalendar.setTimeInMillis(minDateCalendar.getTimeInMillis());
		}
		updateSpinners();
	}

	public OnDateChangedListener getOnDateChangedListener()
	{
		return onDateChangedListener;
	}

	public void setOnDateChangedListener(OnDateChangedListener onDateChangedListener)
	{
		this.onDateChangedListener = onDateChangedListener;
	}

	/**
	 * Any toggle clears present. Turning it on moves max to today at midnight, which redraws
	 * through setMaxDate; turning it off only redraws and keeps the old max.
	 */
	public void setPresentIncluded(boolean includePresent)
	{
		if (this.includePresent == includePresent)
		{
			return;
		}
		this.includePresent = includePresent;
		present = false;
		if (this.includePresent)
		{
			scratchCalendar.clear();
			Calendar today = Calendar.getInstance();
			scratchCalendar.set(
					today.get(Calendar.YEAR),
					today.get(Calendar.MONTH),
					today.get(Calendar.DATE));
			setMaxDate(scratchCalendar.getTimeInMillis());
		}
		else
		{
			updateSpinners();
		}
	}

	/**
	 * Only toggles visibility; the day is still tracked while hidden.
	 */
	public void setDayOfMonthShown(boolean showDayOfMonth)
	{
		if (this.showDayOfMonth == showDayOfMonth)
		{
			return;
		}
		this.showDayOfMonth = showDayOfMonth;
		dayPicker.setVisibility(this.showDayOfMonth ? View.VISIBLE : View.GONE);
	}

	public void setMonthShown(boolean showMonth)
	{
		if (this.showMonth == showMonth)
		{
			return;
		}
		this.showMonth = showMonth;
		monthPicker.setVisibility(this.showMonth ? View.VISIBLE : View.GONE);
	}

	/**
	 * Bounds are not saved; the constructor rebuilds them from XML attributes before restore runs.
	 */
	@Override
	protected Parcelable onSaveInstanceState()
	{
		Parcelable superState = super.onSaveInstanceState();
		return new SavedState(superState, currentCalendar.getTimeInMillis(), present, showDayOfMonth, showMonth, includePresent);
	}

	/**
	 * Order matters: setPresentIncluded clears present, so the saved flag is written after it and
	 * the wheels redrawn once more.
	 */
	@Override
	protected void onRestoreInstanceState(Parcelable state)
	{
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		Calendar currentDate = Calendar.getInstance();
		currentDate.setTimeInMillis(ss.savedDate);
		setClampedDate(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));
		setDayOfMonthShown(ss.showDayOfMonth);
		setMonthShown(ss.showMonth);
		setPresentIncluded(ss.includePresent);
		present = ss.present;
		updateSpinners();
	}

	/**
	 * Parcel form of the picker state; write and read order must match field for field.
	 */
	public static class SavedState extends BaseSavedState
	{
		long savedDate;
		boolean present;
		boolean showDayOfMonth;
		boolean showMonth;
		boolean includePresent;

		public SavedState(Parcelable superState, long savedDate, boolean present, boolean showDayOfMonth, boolean showMonth, boolean includePresent)
		{
			super(superState);
			this.savedDate = savedDate;
			this.present = present;
			this.showDayOfMonth = showDayOfMonth;
			this.showMonth = showMonth;
			this.includePresent = includePresent;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			super.writeToParcel(dest, flags);
			dest.writeLong(savedDate);
			// Booleans go in as 1 or 0; the reader treats only 1 as true.
			dest.writeInt(present ? 1 : 0);
			dest.writeInt(showDayOfMonth ? 1 : 0);
			dest.writeInt(showMonth ? 1 : 0);
			dest.writeInt(includePresent ? 1 : 0);
		}

		private SavedState(Parcel source)
		{
			super(source);
			savedDate = source.readLong();
			present = (source.readInt() == 1) ? true : false;
			showDayOfMonth = (source.readInt() == 1) ? true : false;
			showMonth = (source.readInt() == 1) ? true : false;
			includePresent = (source.readInt() == 1) ? true : false;
		}

		/**
		 * Lets the framework rebuild SavedState from a parcel through the private constructor.
		 */
		public static final Parcelable.Creator<SavedState> CREATOR = new Creator<SavedState>()
		{

			public SavedState createSavedState(Parcel source)
			{
				return new SavedState(source);
			}

			public SavedState[] createSavedStateArray(int size)
			{
				return new SavedState[size];
			}

			@Override
			public SavedState createFromParcel(Parcel source)
			{
				return createSavedState(source);
			}

			@Override
			public SavedState[] newArray(int size)
			{
				return createSavedStateArray(size);
			}
		};
	}

	/**
	 * Receives changes made through the wheels or setPresent; monthOfYear is zero-based.
	 */
	public interface OnDateChangedListener
	{
		/**
		 * Called upon a date change.
		 *
		 * @param view        The view associated with this listener.
		 * @param present     The 'present' boolean value.
		 * @param year        The year value.
		 * @param monthOfYear The month value.
		 * @param dayOfMonth  The day of month.
		 */
		public void onDateChanged(DatePicker view, boolean present, int year,
								  int monthOfYear, int dayOfMonth);
	}
}
