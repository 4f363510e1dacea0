/*
 * Shows a form as a scrolling list where each row renders one control of the current content held
 * by AppState, and writes each answer straight back into those shared control objects. onCreate
 * builds the views, copies each control's stored selection into a one-shot list that getView uses
 * to preselect answers, and installs ControlsAdapter. Submitting runs isFormValid, a confirmation
 * dialog and SubmitTask, which serializes answers with buildResponseJson and then posts them or
 * queues them while offline. A one-second timer adds time on screen to the watched time, and the
 * date and time pickers share fields set by showPicker.
 */
package com.cysaro.dronalite.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.FormBuilderVO;
import com.cysaro.dronalite.vo.GridRowVO;
import com.cysaro.dronalite.vo.OptionsVO;
import com.cysaro.wipro.R;

import app.ui.ViewBinder;
import dhq__.common.ActivityHelper;
import dhq__.core.AppState;
import dhq__.common.DialogHelper;
import dhq__.data.AppSessionTracker;
import dhq__.data.DownloadDatabase;
import dhq__.dialog.ConfirmDialog;
import dhq__.images.ImageLoader;
import app.net.ApiClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * The activity is its own click listener for the back and submit sections of the top bar; row
 * buttons and pickers get their own anonymous listeners inside ControlsAdapter.
 */
public class FormBuilderPagesActivity extends AbstractAppPauseActivity implements View.OnClickListener {

	
	public static final String TAG = FormBuilderPagesActivity.class.getSimpleName();
	/**
	 * Read from the top bar's layout height in setupViews. It is also the back section's width,
	 * and getView shows a row's submit and reset section only while it is greater than zero.
	 */
	public int topBarHeight;
	public ListView listView;
	public ListTouchHandler listTouchHandler;
	public RelativeLayout backSection, submitSection, topBarSection, viewPagerSection, contentLayout;
	public LinearLayout bottomBarContainer;
	public TextView categoryNameView;
	public ImageView backImage;
	public GifImageView progressBar;
	public Button submitButton, resetButton;
	/**
	 * Created in onCreate, registered on each onResume and unregistered in onDestroy; it finishes
	 * this screen when the close-app broadcast arrives.
	 */
	public FinishReceiver closeReceiver;
	public ConfirmDialog dialog;

	public SharedPreferences prefs;
	public TextView txtSubmittingYourAns, txtSubmitting;
	public RelativeLayout overlaySubmitting;

	/**
	 * The date or time text view whose picker is open; showPicker sets it, the picker listeners
	 * write into it, and clearPendingPicker resets it to null.
	 */
	public TextView pendingTextView;
	/**
	 * The Calendar of the row whose picker is open. It is the row's own instance, so a picked
	 * value also changes what that row passes to its next picker.
	 */
	public Calendar calendar;
	public ImageThumbLayout topBarLogo;
	public ImageView moreOptionsView;
	public Typeface robotoLightTypeface, condensedBoldTypeface, condensedLightTypeface;

	public AppVO appVO;

	/**
	 * Seconds counted by the timer task, which runs on the Timer's own thread; onStop and
	 * clearAnswers set it back to zero after it has been saved or discarded.
	 */
	public long timeSpent = 0;
	/**
	 * At most one submit is tracked: each new submit cancels the previous task before starting
	 * another.
	 */
	public SubmitTask submitTask = null;
	/**
	 * Index into the control list whose sub-answer setDateText and setTimeText overwrite; getView
	 * sets it before filling a default date or time, and showPicker before opening a picker.
	 */
	public int controlIndex;
	public Timer timer;
	/**
	 * Set to true by the dialog's alternative button and to false by its positive button;
	 * onPostExecute reads it to decide whether to open the next content.
	 */
	public boolean forceSubmit = false;

	@Override
	public void onBackPressed() {
		
		// Back never leaves at once: action 101 asks first and finishes only on the positive
		// button.
		showConfirmation(getResources().getString(R.string.exit_quiz), 101);

	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.backSection) {
			showConfirmation(getResources().getString(R.string.exit_quiz), 101);
		} else if (id == R.id.submitSection) {
			// isFormValid scrolls to and highlights the first incomplete control before returning
			// false, so the user sees which answer blocks the submit.
			if (isFormValid()) {
				showConfirmation(getResources().getString(R.string.submit_form_confirmation), 102);
			} else {
				DialogHelper.showDialog(FormBuilderPagesActivity.this, getResources().getString(R.string.systemmessage),
						getResources().getString(R.string.all_fields_are_mandatory), 11, 0, false, "");
			}
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape gives the content 70% of the display width, for example 896 px on a 1280
			// px display; portrait fills the parent.
			applyHalfWidthLayout();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			int contentlayoutwidth = LayoutParams.MATCH_PARENT;
			int contentlayoutHeight = LayoutParams.MATCH_PARENT;
			contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(contentlayoutwidth, contentlayoutHeight));
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.quiz_survey_screen);
		// The tracker is initialized with this activity before the data and views are set up.
		AppSessionTracker.initialize(this);

		closeReceiver = new FinishReceiver();

		// appVO must be set before setupViews, which reads its header style.
		appVO = AppState.getInstance().getMetaVO().getApplicationVO();

		ActivityHelper.setup(this);

		// Phones are locked to portrait, so only tablets ever reach the landscape branches of this
		// class.
		if (!this.getResources().getBoolean(R.bool.isTablet)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// setupViews must run first: it finds backSection and submitSection, which setupButtons
		// binds, and it fills the list.
		setupViews();
		setupButtons();
	}

	@Override
	public Dialog onCreateDialog(int id) {
		final Calendar c;
		// Id 104 builds a date picker and 105 a 24-hour time picker. Each starts from the calendar
		// that showPicker stored, or from the current moment when none is pending. With the legacy
		// showDialog API, the framework creates the dialog for an id once and then shows it again
		// on later calls.
		switch (id) {
		case 104:
			if (calendar != null) {
				c = calendar;
				return new DatePickerDialog(this, dateSetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			} else {
				c = Calendar.getInstance();
				return new DatePickerDialog(this, dateSetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			}
		case 105:
			if (calendar != null) {
				c = calendar;
				return new TimePickerDialog(this, timeSetListener, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
			} else {
				c = Calendar.getInstance();
				return new TimePickerDialog(this, timeSetListener, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
			}

		default:
			return null;
		}
	}

	/**
	 * Copies the picked date into the pending calendar, shows and stores it through setDateText,
	 * then clears the pending state. If no picker is pending, calendar is null and the exception
	 * is only logged.
	 */
	public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

			try {
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, monthOfYear);
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				setDateText(pendingTextView, calendar);
				clearPendingPicker();
			} catch (Exception e) {
				Utils.logException(e, "onDateSet", TAG);
			}
		}
	};

	/**
	 * Same flow as the date listener, for hour of day and minute; setTimeText writes the text and
	 * the control's sub-answer.
	 */
	public TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hrs, int min) {
			try {
				calendar.set(Calendar.HOUR_OF_DAY, hrs);
				calendar.set(Calendar.MINUTE, min);
				setTimeText(pendingTextView, calendar);
				clearPendingPicker();
			} catch (Exception e) {
				Utils.logException(e, "onTimeSet", TAG);
			}
		}
	};

	@Override
	public void onDestroy() {
		// Wipes every answer in the shared data and saves it with the watched time set to zero,
		// before the receiver is removed.
		clearAnswers();
		Utils.unregisterReceiverSafely(FormBuilderPagesActivity.this, closeReceiver);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Counting stops while paused; the seconds gathered stay in timeSpent until onStop saves
		// them.
		if (timer != null) {
			timer.cancel();
		}
		Utils.sendAppTimeSpentOnScreenSleep(FormBuilderPagesActivity.this);
		super.onPause();
	}

	@Override
	public void onResume() {
		// A fresh Timer is made on every resume because a cancelled java.util.Timer cannot
		// schedule again.
		startTimer();
		Utils.initAppTimer();
		prefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
		Utils.onAppResumed(FormBuilderPagesActivity.this, prefs);
		// The close receiver is registered here on each resume.
		registerCloseReceiver();

		super.onResume();
	}

	@Override
	public void onStop() {
		// Only when a timer exists: the seconds counted are added to the stored watched time, for
		// example 45 on top of 120 saves 165. Resetting timeSpent afterwards keeps the same
		// seconds from being added on a later stop.
		try {
			if (timer != null) {
				saveProgress();
				timer.cancel();
				timeSpent = 0;
			}
		} catch (Exception e) {
			Utils.logException(e, "onStop", TAG);
		}
		super.onStop();
	}

	/**
	 * Fixed-rate ticks start with no delay, so the first tick lands at once: after 2.5 seconds the
	 * task has run at 0, 1 and 2 s and timeSpent is 3. Scheduling errors are ignored.
	 */
	public final void startTimer() {
		try {
			timer = new Timer();
			timer.scheduleAtFixedRate(new TimerTask() {

				@Override
				public void run() {
					timeSpent++;
				}
			}, 0, 1000);
		} catch (Exception e) {
		}
	}

	/**
	 * For each control, the one-shot list Selected_Index_To_Show is rebuilt as a copy of its
	 * stored selected_index. getView clears or trims that list once it has applied a preselection,
	 * so a preselection is applied the first time its row is built, and later rebuilds go by the
	 * answer map. The adapter is given the shared control list itself, so edits in rows change the
	 * same objects that are validated and submitted.
	 */
	public final void populateList() {
		progressBar.setVisibility(View.VISIBLE);
		for (int i = 0; i < AppState.getInstance().getCurrentData().getControl_list().size(); i++) {
			AppState.getInstance().getCurrentData().getControl_list().get(i).getSelected_Index_To_Show().clear();
			for (int j = 0; j < AppState.getInstance().getCurrentData().getControl_list().get(i).getSelected_index().size(); j++) {
				AppState.getInstance().getCurrentData().getControl_list().get(i).getSelected_Index_To_Show()
						.add(AppState.getInstance().getCurrentData().getControl_list().get(i).getSelected_index().get(j));
			}
		}
		progressBar.setVisibility(View.GONE);
		listView.setAdapter(new ControlsAdapter(AppState.getInstance().getCurrentData().getControl_list()));
	}

	/**
	 * Touch listener on the list. Only onTouch changes anything; the gesture callbacks defer to
	 * the base class or log, and onTouch returns false so the list still scrolls normally.
	 */
	public class ListTouchHandler extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
		public float previousY = -1, currentY;
		public boolean isScrollable ;

		public ListTouchHandler(Context context) {
			this(context, null);
		}

		public ListTouchHandler(Context context, GestureDetector detector) {
			if (detector == null) {
				new GestureDetector(context, this);
			}
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public void onShowPress(MotionEvent e) {

			super.onShowPress(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			Utils.logMessage("d", "on scroll", "gesture detector");
			return false;
		}

		// hides or shows the top bar while a scrollable list is dragged
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {

			case MotionEvent.ACTION_MOVE:
				try {
					ListAdapter adapter = listView.getAdapter();
					if (adapter != null) {
						// Scrollability is estimated by measuring the list unconstrained and
						// multiplying that height by the row count, plus one divider per row.
						// Example: measured 200 px, 5 rows, 1 px dividers gives 1005 px, which is
						// scrollable when the list is 900 px tall.
						listView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
								View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
						int totalRowHeight = listView.getMeasuredHeight() * adapter.getCount(), totalDividersHeight = adapter
								.getCount() * listView.getDividerHeight();
						if (totalRowHeight + totalDividersHeight > listView.getHeight()) {
							isScrollable = true;
						} else {
							isScrollable =  false;
						}

						currentY = event.getRawY();
						// previousY is -1 before the first move of a gesture, so the first sample
						// only records a position. A dead band of 3 px ignores jitter: a finger
						// moving up by more than 3 px hides the top bar and a finger moving down
						// by more than 3 px shows it again.
						if (previousY != -1 && isScrollable) {
							if (previousY > currentY + 3) {
								if (topBarSection.getVisibility() != View.GONE) {
									topBarSection.setVisibility(View.GONE);
									topBarSection.setAnimation(AnimationUtils.loadAnimation(FormBuilderPagesActivity.this, R.anim.slide_bottom_to_top));
								}
							} else if (previousY + 3 < currentY) {
								if (topBarSection.getVisibility() != View.VISIBLE) {
									topBarSection.setVisibility(View.VISIBLE);
									topBarSection.setAnimation(AnimationUtils.loadAnimation(FormBuilderPagesActivity.this, R.anim.slide_top_to_bottom));
								}
							}
						}

					}
					previousY = currentY;
				} catch (Exception e) {
					previousY = currentY;
				}
				break;
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				// Resetting on release keeps the next gesture's first move from being compared
				// with where the last one ended.
				previousY = -1;
				break;
			}
			return false;
		}
	}

	/**
	 * Both top-bar sections send clicks to onClick, which tells them apart by view id.
	 */
	public void setupButtons() {

		ViewBinder.setOnClickListener(backSection, this);
		ViewBinder.setOnClickListener(submitSection, this);
		backSection.setBackgroundResource(R.drawable.button_pressed);
		submitSection.setBackgroundResource(R.drawable.button_pressed);

	}
	
	
	/**
	 * Called after a picker result is applied, so a later result cannot write into a row it was
	 * not opened for.
	 */
	public final void clearPendingPicker() {
		pendingTextView = null;
		calendar = null;
	}
	
	/**
	 * Listens for the close-app action with filter priority 1; any registration error is ignored.
	 */
	private void registerCloseReceiver() {
		try {
			IntentFilter filter = new IntentFilter();
			filter.setPriority(1);
			filter.addAction("finish_all_activities_close_app");
			Utils.registerLocalReceiver(FormBuilderPagesActivity.this, filter, closeReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * Finishes this activity when the close-app action is received; any other action is ignored
	 * and errors are logged.
	 */
	public class FinishReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			try {
				if (arg1.getAction().equals("finish_all_activities_close_app")) {
					finish();
				}
			} catch (Exception e) {
				Utils.logException(e, "onReceive", TAG);
			}
		}

	}
	
	/**
	 * Delegates to ControlsAdapter.scrollToPosition, which highlights the row and brings it near
	 * the top. Nothing happens when the list has no adapter yet.
	 */
	public final void scrollToIncomplete(int position) {
		try {
			if (listView.getAdapter() != null) {
				((ControlsAdapter) listView.getAdapter()).scrollToPosition(position);
			}
		} catch (Exception e) {
			Utils.logException(e, "takeUserToIncompleteQuestion", TAG);
		}
	}

	/**
	 * Adds the unsaved seconds to the content's watched time and saves the content under its cid.
	 * When a downloads record exists for that cid, it is updated as well. timeSpent is not reset
	 * here; each caller resets it.
	 */
	public final void saveProgress() {
		// add the time spent here and store the content

		AppState.getInstance().getCurrentData().setSlideWatchedTime(AppState.getInstance().getCurrentData().getSlideWatchedTime() + timeSpent);
		DownloadDatabase.getInstance().saveDataVO(AppState.getInstance().getCurrentData().getCid(), AppState.getInstance().getCurrentData());
		if (DownloadDatabase.getInstance().recordExists(AppState.getInstance().getCurrentData().getCid(), "saveToDownloads", "_cid")) {
			DownloadDatabase.getInstance().updateDownload(AppState.getInstance().getCurrentData().getCid(), AppState.getInstance().getCurrentData());
		}
	}

	/**
	 * Resets every control to the unanswered state, then stops the timer, sets the watched time to
	 * zero, saves, and redraws the rows. Because the timer is cancelled here, time is not counted
	 * again until the next onResume.
	 */
	public final void clearAnswers() {
		try {


			for (int j = 0; j < AppState.getInstance().getCurrentData().getControl_list().size(); j++) {
				AppState.getInstance().getCurrentData().getControl_list().get(j).getAnswerMap().clear();
				AppState.getInstance().getCurrentData().getControl_list().get(j).setSubAns("");
				// Marking every control not applicable makes slider rows show their not-applicable
				// box checked until a value is picked.
				AppState.getInstance().getCurrentData().getControl_list().get(j).setNotApplicable(true);
				if (AppState.getInstance().getCurrentData().getControl_list().get(j).getRow().size() > 0) {
					ArrayList<GridRowVO> gridOptions = AppState.getInstance().getCurrentData().getControl_list().get(j).getRow();
					for (int i = 0; i < gridOptions.size(); i++) {
						gridOptions.get(i).setAnswer("");
					}
					AppState.getInstance().getCurrentData().getControl_list().get(j).setRow(gridOptions);
				}
			}

			// timeSpent is zeroed before saveProgress, so the saved watched time stays at zero.
			if (timer != null) {
				timer.cancel();
				timeSpent = 0;
			}
			AppState.getInstance().getCurrentData().setSlideWatchedTime(0);
			saveProgress();
			((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
		} catch (Exception e) {
			Utils.logException(e, "clearAnswerList", TAG);
		}

	}

	public final void finishActivity() {
		finish();

	}


	/**
	 * One row per control. Each getView call inflates a new row rather than reusing convertView,
	 * so listeners and dynamic children belong only to the row just built, and every state change
	 * is read from and written to the shared control objects.
	 */
	public class ControlsAdapter extends BaseAdapter {
		public ArrayList<FormBuilderVO> controls;
		public int viewWidth, viewHeight;
		public LayoutInflater inflater;
		/**
		 * Position of the row to highlight after a failed validation; -1 highlights none.
		 */
		public int selectedPosition = -1;

		public ControlsAdapter(ArrayList<FormBuilderVO> controls) {
			this.controls = controls;
			new ImageLoader(FormBuilderPagesActivity.this);
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		}



		@Override
		public int getCount() {
			return controls.size();
		}

		@Override
		public Object getItem(int position) {
			return controls.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		/**
		 * The highlight is drawn by getView on the redraw that notifyDataSetChanged triggers, and
		 * the row is then placed 60 dp below the list's top. Errors are ignored.
		 */
		public void scrollToPosition(int position) {
			try {
				selectedPosition = position;
				notifyDataSetChanged();
				listView.setSmoothScrollbarEnabled(true);
				listView.setSelectionFromTop(position, Utils.scaleForDensity(FormBuilderPagesActivity.this, 60));
			} catch (Exception e) {

			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {

			View view;
			TextView questionNameInList;
			final RadioGroup rdoGroup;
			final LinearLayout lnrLayoutrOptions;

			final EditText includeOtherCheckBoxText;

			final EditText includeOtherRadioButtonText;
			RelativeLayout seekBarSection;
			try {
				// If inflating fails, the recycled view is returned as is, which can be null.
				view = inflater.inflate(R.layout.formbuilder_page, arg2, false);
			} catch (Exception e) {
				return convertView;
			}
			try {
				int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
				// Cards are 70% of the display width on a tablet in landscape, matching
				// applyHalfWidthLayout, and full width otherwise; for example 896 px on a 1280 px
				// display.
				if (getResources().getBoolean(R.bool.isTablet)) {
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						viewWidth = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.70);
					} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						viewWidth = getWindowManager().getDefaultDisplay().getWidth();
					}
				} else {
					viewWidth = getWindowManager().getDefaultDisplay().getWidth();
				}
				// The first row is padded down by the top bar's height plus 10 dp.
				viewHeight = topBarSection.getLayoutParams().height;

				String contentType = AppState.getInstance().getCurrentData().getControl_list().get(position).getType();
				questionNameInList = (TextView) view.findViewById(R.id.title);
				rdoGroup = (RadioGroup) view.findViewById(R.id.radiogroup);
				lnrLayoutrOptions = (LinearLayout) view.findViewById(R.id.listView);

				
				seekBarSection = (RelativeLayout) view.findViewById(R.id.seekbarSection);
				final RelativeLayout mainLayout = (RelativeLayout) view.findViewById(R.id.main_activity_root);
				// LnrLayout for assigning border
				final RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.topSection);
				LinearLayout submitSection = (LinearLayout) view.findViewById(R.id.submitSection);

				RelativeLayout mainBackSection = (RelativeLayout) view.findViewById(R.id.main_activity_card_face_withBorder);
				View seperator = (View) view.findViewById(R.id.seperator);
				mainLayout.getLayoutParams().width = viewWidth;
				// The first row gets top padding and the last row 60 dp of bottom padding. The
				// submit and reset section appears on the last row, or on the first when it is the
				// only control, and only while topBarHeight is positive.
				if (position == 0) {
					view.setPadding(Utils.scaleForDensity(FormBuilderPagesActivity.this, 10), Utils.scaleForDensity(FormBuilderPagesActivity.this, 10) + viewHeight,
							Utils.scaleForDensity(FormBuilderPagesActivity.this, 10), 0);

					if (controls.size() == 1 && topBarHeight > 0) {
						submitSection.setVisibility(View.VISIBLE);
					}
				} else if (position == controls.size() - 1) {
					view.setPadding(Utils.scaleForDensity(FormBuilderPagesActivity.this, 10), 0,
							Utils.scaleForDensity(FormBuilderPagesActivity.this, 10), Utils.scaleForDensity(FormBuilderPagesActivity.this, 60));

					if (topBarHeight > 0) {
						submitSection.setVisibility(View.VISIBLE);
					}
				}
				questionNameInList.setTypeface(condensedBoldTypeface);
				String questionText = AppState.getInstance().getCurrentData().getControl_list().get(position).getHeader();

				TextView helpText = (TextView) view.findViewById(R.id.helpText);
				helpText.setTypeface(robotoLightTypeface);
				if (!questionText.equals("")) {
					questionText = Utils.decodeUnicodeEscapes(questionText);
					// Required controls that are not sections get a trailing asterisk coloured by
					// a span over the last character: "Name" becomes "Name*", with the span over
					// positions 4 to 5.
					if (AppState.getInstance().getCurrentData().getControl_list().get(position).isRequired() && !contentType.equalsIgnoreCase("section")) {
						questionText += "*";
						SpannableString contentQuestion = new SpannableString(questionText);
						contentQuestion.setSpan(new ForegroundColorSpan(Color.RED), questionText.length() - 1, questionText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						questionNameInList.setText(contentQuestion);
					} else {
						questionNameInList.setText(questionText);
					}
				}
				String help_text = AppState.getInstance().getCurrentData().getControl_list().get(position).getHelp_text();
				if (!help_text.equals("")) {
					help_text = Utils.decodeUnicodeEscapes(help_text);
					helpText.setText(help_text);
					helpText.setVisibility(View.VISIBLE);
				}

				includeOtherRadioButtonText = (EditText) view.findViewById(R.id.includeOtherRadioButtonTextBox);

				includeOtherCheckBoxText = (EditText) view.findViewById(R.id.includeOtherCheckBoxTextBox);

				// These fields are overwritten by every row built; the listeners attached near the
				// end of getView go to the buttons of the row being built.
				submitButton = (Button) view.findViewById(R.id.btnSubmit);
				resetButton = (Button) view.findViewById(R.id.btnReset);
				// Each option becomes a RadioButton in the row's RadioGroup, with a 1 dp divider
				// added before every option after the first.
				if (contentType.equalsIgnoreCase("radio")) {
					try {
						lnrLayoutrOptions.setVisibility(View.GONE);
						final int size = AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list().size();

						for (int i = 0; i < size; i++) {
							if (i > 0) {
								View view1 = new View(FormBuilderPagesActivity.this);
								android.widget.RadioGroup.LayoutParams viewParams = new android.widget.RadioGroup.LayoutParams(LayoutParams.MATCH_PARENT,
										Utils.scaleForDensity(FormBuilderPagesActivity.this, 1));
								view1.setLayoutParams(viewParams);
								String colorCode = "#DEDEDE";
								view1.setBackgroundColor(Color.parseColor(colorCode));
								rdoGroup.addView(view1);
							}
							final OptionsVO rdOptions = AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list().get(i);

							final int index = i;
							final RadioButton radioButton = new RadioButton(FormBuilderPagesActivity.this);
							String rdText = rdOptions.get_O();
							rdText = Utils.decodeUnicodeEscapes(rdText);
							radioButton.setTypeface(condensedLightTypeface);
							radioButton.setTextColor(Color.BLACK);
							radioButton.setTextSize(18);
							radioButton.setText(rdText);
							RadioGroup.LayoutParams layoutparams = new RadioGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

							layoutparams.setMargins(Utils.scaleForDensity(FormBuilderPagesActivity.this, 8), 0, 0, 0);

							radioButton.setLayoutParams(layoutparams);
							radioButton.setButtonDrawable(R.drawable.radio_button_selector_quiz);
							// One watcher is added to the shared other-text box for each option,
							// and every watcher runs on each edit. Each clears the map and then
							// stores its own option, so the map ends with only the last option's
							// index mapped to the typed text.
							includeOtherRadioButtonText.addTextChangedListener(new TextWatcher() {

								@Override
								public void onTextChanged(CharSequence s, int start, int before, int count) {


								}

								@Override
								public void beforeTextChanged(CharSequence s, int start, int count, int after) {


								}

								@Override
								public void afterTextChanged(Editable s) {

									AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().clear();
									AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().put(rdOptions.getIndex(), s.toString());
									
									// A negative offset lifts the row so the lower part of the
									// group stays visible while typing. Example: a 600 px group
									// and 50 dp at 3x density (150 px) give -450, placing the
									// row's top 450 px above the list's top.
									listView.setSelectionFromTop(position, -(rdoGroup.getHeight() - Utils.scaleForDensity(FormBuilderPagesActivity.this, 50)));
								}
							});
							ViewBinder.bindFocusChange(includeOtherRadioButtonText, new View.OnFocusChangeListener() {
								@Override
								public void onFocusChange(View v, boolean hasFocus) {
									if (hasFocus) {
										
										listView.setSelectionFromTop(position, -(rdoGroup.getHeight() - Utils.scaleForDensity(FormBuilderPagesActivity.this, 50)));
									}
								}
							});
							// Single choice: a checked option replaces the whole answer map. The
							// last option, when the control allows an other answer, shows the text
							// box and stores its current text; any other option stores its label.
							// Unchecking the last option only hides the box.
							radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

									if (isChecked) {
										
										AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().clear();
										if (index == size - 1 && AppState.getInstance().getCurrentData().getControl_list().get(position).isInclude_other()) {
											
											includeOtherRadioButtonText.setVisibility(View.VISIBLE);
											

											AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap()
													.put(rdOptions.getIndex(), includeOtherRadioButtonText.getText().toString());

										} else {
											AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().put(rdOptions.getIndex(), buttonView.getText().toString());
										}

									} else if (AppState.getInstance().getCurrentData().getControl_list().get(position).isInclude_other()) {
										if (index == size - 1) {
											
											includeOtherRadioButtonText.setVisibility(View.GONE);
										}
	
									}
								}
							});

							rdoGroup.addView(radioButton);

							// Restores the other text when an answer is stored under the loop
							// position. It has to come before the checks below, because checking
							// re-runs the listener, which stores whatever the box then holds.
							if (index == size - 1 && AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().containsKey(index) && AppState.getInstance().getCurrentData().getControl_list().get(position).isInclude_other()) {
								
								includeOtherRadioButtonText.setText(AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().get(index));
							}
							
							// One-shot preselection: when the first queued index equals this
							// option's index, the option is checked, which through its listener
							// writes the answer, and the queue is emptied so the preselection is
							// not applied again.
							if (AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().size() > 0) 
							{
								if (AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().get(0) >= 0)
								{
									if(AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().get(0) == rdOptions.getIndex())
									{
										rdoGroup.check(radioButton.getId());
										AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().clear();
										
									}
								} 

							}		
							// A stored answer re-checks its option whenever the row is rebuilt;
							// the listener then rewrites the same single entry.
							if (AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().containsKey(rdOptions.getIndex())) {
								
								rdoGroup.check(radioButton.getId());
							}

						}

					} catch (Exception e) {
						return view;
					}

				} else if (contentType.equalsIgnoreCase("checkbox")) {
					// Options go into the plain linear container as checkboxes; several can be
					// stored at once, keyed by option index.
					rdoGroup.setVisibility(View.GONE);
					AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list().clone();
					final int size = AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list().size();

					for (int i = 0; i < size; i++) {

						if (i > 0) {
							View view1 = new View(FormBuilderPagesActivity.this);
							android.widget.RadioGroup.LayoutParams viewParams = new android.widget.RadioGroup.LayoutParams(LayoutParams.MATCH_PARENT,
									Utils.scaleForDensity(FormBuilderPagesActivity.this, 1));
							view1.setLayoutParams(viewParams);
							String colorCode = "#DEDEDE";
							view1.setBackgroundColor(Color.parseColor(colorCode));
							lnrLayoutrOptions.addView(view1);
						}
						final int index = i;

						final OptionsVO optionVo = AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list().get(index);

						final CheckBox chkBox = new CheckBox(FormBuilderPagesActivity.this);
						String chkOptionText = optionVo.get_O();
						chkOptionText = Utils.decodeUnicodeEscapes(chkOptionText);
						chkBox.setTextSize(18);
						chkBox.setTypeface(condensedLightTypeface);
						chkBox.setTextColor(Color.BLACK);
						chkBox.setText(chkOptionText);
						chkBox.setBackgroundColor(Color.WHITE);
						chkBox.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
						chkBox.setPadding(Utils.scaleForDensity(FormBuilderPagesActivity.this, 46), 0, 0, 0);

						chkBox.setButtonDrawable(R.drawable.checkbox_selector_quiz);

						// A queued preselection adds the option's text as an answer unless one
						// exists, then removes one matching entry from the queue. Example: a queue
						// of [2, 5] and option index 5 store 5 with its text and leave [2].
						if (AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().contains(optionVo.getIndex())) {
							if (!AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().containsKey(optionVo.getIndex())) {
								AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().put(optionVo.getIndex(), chkOptionText);
							}
							for (int j = 0; j < AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().size(); j++) {
								if (AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().get(j) == optionVo.getIndex()) {
									
									AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().remove(j);
									break;

								}
							}

						}
						// The checked state is set before the listener is attached, so restoring
						// it does not write to the answer map.
						if (AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().containsKey(optionVo.getIndex())) {
							
							chkBox.setChecked(true);
						} else {
							
							chkBox.setChecked(false);
						}

						lnrLayoutrOptions.addView(chkBox);

						// Edits are written only while the box has focus, so text set
						// programmatically while restoring is not stored. Of these per-option
						// watchers, only the last option's writes, replacing its answer with the
						// typed text; every one of them keeps the row in view.
						includeOtherCheckBoxText.addTextChangedListener(new TextWatcher() {

							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {


							}

							@Override
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {


							}

							@Override
							public void afterTextChanged(Editable s) {
								if (includeOtherCheckBoxText.hasFocus()) {
									if (index == size - 1 && AppState.getInstance().getCurrentData().getControl_list().get(position).isInclude_other()) {
										
										AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().remove(optionVo.getIndex());
										
										AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().put(optionVo.getIndex(), s.toString());

									}
									
									listView.setSelectionFromTop(position, -(lnrLayoutrOptions.getHeight() - Utils.scaleForDensity(FormBuilderPagesActivity.this, 50)));
								}
							}
						});

						ViewBinder.bindFocusChange(includeOtherCheckBoxText, new View.OnFocusChangeListener() {

							@Override
							public void onFocusChange(View v, boolean hasFocus) {

								if (hasFocus) {
									
									listView.setSelectionFromTop(position, -(lnrLayoutrOptions.getHeight() - Utils.scaleForDensity(FormBuilderPagesActivity.this, 50)));
								}
							}
						});

						// Checking stores the option's label, or for the last option with an other
						// answer the typed text and shows the box. Unchecking removes the entry
						// and, for that last option, hides the box.
						chkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

								

								if (isChecked) {
									
									if (index == size - 1 && AppState.getInstance().getCurrentData().getControl_list().get(position).isInclude_other()) {
										
										if (!AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().containsKey(optionVo.getIndex())) {

											
											AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().put(optionVo.getIndex(), includeOtherCheckBoxText.getText().toString());
										} else {

											
											AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().remove(optionVo.getIndex());
											
											AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().put(optionVo.getIndex(), includeOtherCheckBoxText.getText().toString());
										}
										includeOtherCheckBoxText.setVisibility(View.VISIBLE);
										
										includeOtherCheckBoxText.setText(AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().get(optionVo.getIndex()));
									}
									// For the other option an entry already exists from the branch
									// above, so its typed text is not replaced by the label.
									if (!AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().containsKey(optionVo.getIndex())) {
										
										AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().put(optionVo.getIndex(), buttonView.getText().toString());
									}
								} else {
									if (AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().containsKey(optionVo.getIndex())) {
										
										AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().remove(optionVo.getIndex());
										if (index == size - 1 && AppState.getInstance().getCurrentData().getControl_list().get(position).isInclude_other()) {
											includeOtherCheckBoxText.setVisibility(View.GONE);
										}
									}
								}
							}
						});

						// Re-displays the stored other text and its box for the last option when
						// an answer exists under its loop position.
						if (index == size - 1 && AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().containsKey(index) && AppState.getInstance().getCurrentData().getControl_list().get(position).isInclude_other()) {
							
							includeOtherCheckBoxText.setText(AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().get(index));
							includeOtherCheckBoxText.setVisibility(View.VISIBLE);
						}
					}
				}
				// Both containers are hidden here; the spinner itself is filled further down.
				if (contentType.equalsIgnoreCase("dropdown")) {
					lnrLayoutrOptions.setVisibility(View.GONE);
					rdoGroup.setVisibility(View.GONE);
				}

				// The upload button starts a system image picker with request code 1999.
				if (contentType.equalsIgnoreCase("attachment")) {
					lnrLayoutrOptions.setVisibility(View.GONE);
					rdoGroup.setVisibility(View.GONE);
					Button uploadButton = (Button) view.findViewById(R.id.upload);
					uploadButton.setVisibility(View.VISIBLE);
					ViewBinder.setOnClickListener(uploadButton, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
							photoPickerIntent.setType("image/*");
							startActivityForResult(photoPickerIntent, 1999);
						}
					});

				}
				// A new EditText is built for every row render. Its text comes from the control's
				// sub-answer and is set before the watcher is attached, so restoring it writes
				// nothing back.
				if (contentType.equalsIgnoreCase("textbox") || contentType.equalsIgnoreCase("textarea")) {
					rdoGroup.setVisibility(View.GONE);
					final EditText answerBox = new EditText(FormBuilderPagesActivity.this);
					answerBox.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					// The control's placeholder is used unless it is empty or the literal text
					// "null"; in those cases the default write-here string is shown.
					if (AppState.getInstance().getCurrentData().getControl_list().get(position).getPlace_holder().equals("") || AppState.getInstance().getCurrentData().getControl_list().get(position).getPlace_holder().equalsIgnoreCase("null")) {
						answerBox.setHint(Html.fromHtml("<small> "+getResources().getString(R.string.write_here)+"</small>"));
					} else {
						answerBox.setHint(Html.fromHtml("<small>" + "<i>" + AppState.getInstance().getCurrentData().getControl_list().get(position).getPlace_holder() + "</i>" + "</small>"));
					}
					answerBox.setHintTextColor(getResources().getColor(R.color.light_gray));

					answerBox.setText(AppState.getInstance().getCurrentData().getControl_list().get(position).getSubAns());

					if (contentType.equalsIgnoreCase("textarea")) {
						answerBox.setSingleLine(false);
						answerBox.setMinLines(3);
						answerBox.setGravity(10);
					} else {
						answerBox.setSingleLine(true);
					}

					answerBox.setBackgroundColor(Color.WHITE);
					int padding = Utils.scaleForDensity(FormBuilderPagesActivity.this, 5);
					padding = Utils.scaleForDensity(FormBuilderPagesActivity.this, 10);
					answerBox.setPadding(padding, padding, padding, padding);
					answerBox.setTypeface(condensedLightTypeface);
					// Each edit rewrites the control's sub-answer, which validation and
					// buildResponseJson read.
					answerBox.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {

						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {

						}

						@Override
						public void afterTextChanged(Editable s) {

							AppState.getInstance().getCurrentData().getControl_list().get(position).setSubAns(s.toString());
						}
					});
					// On focus the row is placed 60 dp below the list's top.
					ViewBinder.bindFocusChange(answerBox, new View.OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {

							if (hasFocus) {

								listView.setSelectionFromTop(position, Utils.scaleForDensity(FormBuilderPagesActivity.this, 60));

							}
						}
					});

					lnrLayoutrOptions.addView(answerBox);
				}

				// The seek bar picks an option by index. Its maximum is the option count minus
				// one, so with 5 options the range is 0 to 4, and progress 2 picks the third
				// option. The first and last option labels are shown at the ends.
				if (contentType.equalsIgnoreCase("slider")) {
					final SeekBar jumlaBranchSeekBar = (SeekBar) view.findViewById(R.id.seekbar);
					final TextView startValueTxt = (TextView) view.findViewById(R.id.txtStart);
					final TextView endValueTxt = (TextView) view.findViewById(R.id.txtEnd);
					final TextView selectedValueTxt = (TextView) view.findViewById(R.id.txtProgress);

					final CheckBox checkBox = (CheckBox) view.findViewById(R.id.chkboxNotApplicable);

					startValueTxt.setTypeface(condensedLightTypeface);
					endValueTxt.setTypeface(condensedLightTypeface);
					selectedValueTxt.setTypeface(condensedLightTypeface);
					checkBox.setTypeface(condensedLightTypeface);
					// Checking not applicable sets the flag, moves the bar to 0 and hides the
					// value label; unchecking clears the flag and shows the label again.
					checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

							if (isChecked) {
								AppState.getInstance().getCurrentData().getControl_list().get(position).setNotApplicable(true);
								jumlaBranchSeekBar.setProgress(0);
								selectedValueTxt.setVisibility(View.INVISIBLE);
							} else {
								AppState.getInstance().getCurrentData().getControl_list().get(position).setNotApplicable(false);
								selectedValueTxt.setVisibility(View.VISIBLE);
							}
						}
					});


					if (AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list().size() > 0) {
						startValueTxt.setText(AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list().get(0).get_O());
						endValueTxt.setText(AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list().get(AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list().size() - 1).get_O());
						jumlaBranchSeekBar.setMax(AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list().size() - 1);
					}
					lnrLayoutrOptions.setVisibility(View.GONE);
					rdoGroup.setVisibility(View.GONE);
					seekBarSection.setVisibility(View.VISIBLE);

					jumlaBranchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {


						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {


						}

						@Override
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
							setSliderValue(position, progress, jumlaBranchSeekBar, selectedValueTxt, startValueTxt, checkBox);
						}
					});
                    try {
                    	// A one-shot preselection makes the queued option the only answer, shows
                    	// its text, clears not applicable and empties the queue. An index outside
                    	// the option list throws, and the exception is only logged.
                    	if (AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().size() > 0) 
                    	{
                    		if (AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().get(0) >= 0) 
                    		{
                    			String optionText =  AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list().get(AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().get(0)).get_O();
                    			AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().clear();
                    			AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().put(AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().get(0), optionText);
                    			selectedValueTxt.setText(optionText);
                    			checkBox.setChecked(false);
                    			AppState.getInstance().getCurrentData().getControl_list().get(position).setNotApplicable(false);
                    			AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().clear();
                    		}

                    	}
                    } catch (Exception e) {
                    	Utils.logException(e, "getView", TAG);
                    }
					
					try {
						// The first stored answer key is an option index, so it becomes the bar's
						// progress, and the progress listener then refreshes the answer and label.
						if (AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().size() > 0) {
							
							
							try 
							{
								jumlaBranchSeekBar.setProgress(Integer.parseInt(AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().keySet().toArray()[0].toString()));
								
							}
							catch (NumberFormatException e) 
							{
								
							}
						}
					} catch (Exception e) {
						return view;
					}

					// The not-applicable box is checked only when the flag is set and no answer is
					// stored; checking it moves the bar to 0.
					if (AppState.getInstance().getCurrentData().getControl_list().get(position).isNotApplicable() && AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().size() == 0) {
						
						checkBox.setChecked(true);
					} else {
						checkBox.setChecked(false);
					}
					// SeekBar does not report a progress that is already set, so a bar left at 0
					// is filled by hand. Example: with not applicable set, the map stays empty and
					// the label shows the first option.
					if (jumlaBranchSeekBar.getProgress() == 0) {
						
						setSliderValue(position, 0, jumlaBranchSeekBar, selectedValueTxt, startValueTxt, checkBox);
					}

				}

				if (contentType.equalsIgnoreCase("section")) {
					ImageView topvertcilline = (ImageView) view.findViewById(R.id.topVertical);
					ImageView middleverticllineFront = (ImageView) view.findViewById(R.id.middleVertical);
					ImageView middleverticllineBack = (ImageView) view.findViewById(R.id.middleVerticalBack);
					ImageView bottomverticlline = (ImageView) view.findViewById(R.id.bottomVertical);

					topvertcilline.setVisibility(View.GONE);
					middleverticllineFront.setVisibility(View.GONE);
					middleverticllineBack.setVisibility(View.GONE);
					bottomverticlline.setVisibility(View.GONE);

					helpText.setBackgroundResource(R.drawable.listborder_form_section);
					int padding = Utils.scaleForDensity(FormBuilderPagesActivity.this, 10);
					helpText.setPadding(padding, padding, padding, padding);
				}

				// Each grid row is a separate inflated layout holding its own RadioGroup of the
				// column options, with dividers between both rows and columns.
				if (contentType.equalsIgnoreCase("grid")) {
					lnrLayoutrOptions.setVisibility(View.VISIBLE);
					rdoGroup.setVisibility(View.GONE);
					final ArrayList<GridRowVO> gridOptions = AppState.getInstance().getCurrentData().getControl_list().get(position).getRow();
					for (int i = 0; i < gridOptions.size(); i++) {
						if (i > 0) {
							View view1 = new View(FormBuilderPagesActivity.this);
							android.widget.RadioGroup.LayoutParams viewParams = new android.widget.RadioGroup.LayoutParams(LayoutParams.MATCH_PARENT,
									Utils.scaleForDensity(FormBuilderPagesActivity.this, 1));
							view1.setLayoutParams(viewParams);
							String colorCode = "#DEDEDE";
							view1.setBackgroundColor(Color.parseColor(colorCode));
							lnrLayoutrOptions.addView(view1);
						}
						View gridView = inflater.inflate(R.layout.form_builder_gridlayout, null);
						final TextView optionText = (TextView) gridView.findViewById(R.id.gridQuestion);
						final RadioGroup gridRadiogroup = (RadioGroup) gridView.findViewById(R.id.gridColumnRadiogroup);
						final int index = i;
						final GridRowVO gridRowVo = gridOptions.get(index);

						optionText.setText(gridRowVo.getValue());
						optionText.setTypeface(condensedBoldTypeface);

						

						final ArrayList<OptionsVO> columnOptions = AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list();
						
						for (int j = 0; j < columnOptions.size(); j++) {
							if (j > 0) {
								View view1 = new View(FormBuilderPagesActivity.this);
								android.widget.RadioGroup.LayoutParams viewParams = new android.widget.RadioGroup.LayoutParams(LayoutParams.MATCH_PARENT,
										Utils.scaleForDensity(FormBuilderPagesActivity.this, 1));
								view1.setLayoutParams(viewParams);
								String colorCode = "#DEDEDE";
								view1.setBackgroundColor(Color.parseColor(colorCode));
								gridRadiogroup.addView(view1);
							}
							final OptionsVO columnOpt = columnOptions.get(j);


							final RadioButton radioButton = new RadioButton(FormBuilderPagesActivity.this);
							radioButton.setTypeface(condensedLightTypeface);
							radioButton.setTextColor(Color.BLACK);
							radioButton.setTextSize(16);
							radioButton.setText(Utils.decodeUnicodeEscapes(columnOpt.get_O()));
							RadioGroup.LayoutParams layoutparams = new RadioGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

							layoutparams.setMargins(Utils.scaleForDensity(FormBuilderPagesActivity.this, 8), 0, 0, 0);

							radioButton.setLayoutParams(layoutparams);
							radioButton.setButtonDrawable(R.drawable.radio_button_selector_quiz);

							// Stores the checked column's displayed, decoded label as the row's
							// answer; that is the same text the check below compares with when
							// restoring.
							radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

									if (isChecked) {
										
										
										AppState.getInstance().getCurrentData().getControl_list().get(position).getRow().get(index).setAnswer(buttonView.getText().toString());

									}
								}
							});

							gridRadiogroup.addView(radioButton);
                              
							// The column whose decoded label equals the stored answer is checked.
							if (gridRowVo.getAnswer().equals(Utils.decodeUnicodeEscapes(columnOpt.get_O()))) {
								gridRadiogroup.check(radioButton.getId());
							}
						}
						lnrLayoutrOptions.addView(gridView);
					}
				}

				// Date answers are plain text in the sub-answer. The row's Calendar starts at the
				// current moment and is handed to the picker on tap.
				if (contentType.equalsIgnoreCase("date")) {
					rdoGroup.setVisibility(View.GONE);
					final TextView dateText = new TextView(FormBuilderPagesActivity.this);
					dateText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					if (AppState.getInstance().getCurrentData().getControl_list().get(position).getPlace_holder().equals("") || AppState.getInstance().getCurrentData().getControl_list().get(position).getPlace_holder().equalsIgnoreCase("null")) {
						dateText.setHint(Html.fromHtml("<small><i>Select date...</i></small>"));
					} else {
						dateText.setHint(Html.fromHtml("<small>" + "<i>" + AppState.getInstance().getCurrentData().getControl_list().get(position).getPlace_holder() + "</i>" + "</small>"));
					}
					dateText.setHintTextColor(getResources().getColor(R.color.light_gray));
					dateText.setSingleLine(true);
					dateText.setBackgroundColor(Color.WHITE);
					int padding = Utils.scaleForDensity(FormBuilderPagesActivity.this, 10);
					dateText.setPadding(padding, padding, padding, padding);
					final Calendar c = Calendar.getInstance();
					if (!AppState.getInstance().getCurrentData().getControl_list().get(position).getSubAns().equals("")) {
						String subAns = AppState.getInstance().getCurrentData().getControl_list().get(position).getSubAns();
						dateText.setText(subAns);

					} else {
						// With no saved answer, the current date is shown. Through setDateText it
						// is also stored as this control's answer.
						controlIndex = position;
						setDateText(dateText, c);
					}
					ViewBinder.setOnClickListener(dateText, new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// Opens dialog id 104 with this row's text view, calendar and position
							// as the pending picker state.
							showPicker(dateText, c, position, 104);
						}
					});

					lnrLayoutrOptions.addView(dateText);
				}

				// Same pattern as dates: a saved sub-answer is shown, otherwise the current time
				// is written and stored through setTimeText, and tapping opens dialog id 105.
				if (contentType.equalsIgnoreCase("time")) {
					rdoGroup.setVisibility(View.GONE);
					final TextView timeText = new TextView(FormBuilderPagesActivity.this);
					timeText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					if (AppState.getInstance().getCurrentData().getControl_list().get(position).getPlace_holder().equals("") || AppState.getInstance().getCurrentData().getControl_list().get(position).getPlace_holder().equalsIgnoreCase("null")) {
						timeText.setHint(Html.fromHtml("<small><i>Select time...</i></small>"));
					} else {
						timeText.setHint(Html.fromHtml("<small>" + "<i>" + AppState.getInstance().getCurrentData().getControl_list().get(position).getPlace_holder() + "</i>" + "</small>"));
					}
					timeText.setHintTextColor(getResources().getColor(R.color.light_gray));
					timeText.setSingleLine(true);
					timeText.setBackgroundColor(Color.WHITE);
					int padding = Utils.scaleForDensity(FormBuilderPagesActivity.this, 10);
					timeText.setPadding(padding, padding, padding, padding);

					final Calendar c = Calendar.getInstance();
					if (!AppState.getInstance().getCurrentData().getControl_list().get(position).getSubAns().equals("")) {
						String subAns = AppState.getInstance().getCurrentData().getControl_list().get(position).getSubAns();
						timeText.setText(subAns);
					} else {
						controlIndex = position;
						setTimeText(timeText, c);
					}
					ViewBinder.setOnClickListener(timeText, new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							showPicker(timeText, c, position, 105);

						}
					});

					lnrLayoutrOptions.addView(timeText);
				}

				// The spinner lists the raw option labels in list order.
				if (contentType.equalsIgnoreCase("dropdown")) {
					final Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
					spinner.setVisibility(View.VISIBLE);
					String[] options;
					options = new String[AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list().size()];
					for (int i = 0; i < AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list().size(); i++) {
						OptionsVO optionsVo = AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list().get(i);
						options[i] = optionsVo.get_O();
					}
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(FormBuilderPagesActivity.this, android.R.layout.simple_spinner_dropdown_item, options);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinner.setAdapter(adapter);

					// A selection that differs from the stored one replaces the whole answer map
					// with that option's index and text. A Spinner can also report its initial
					// selection through this listener, which would store that option.
					spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position1, long id) {

							try {
								OptionsVO optionsVo = AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list().get(position1);

								if (!AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().containsKey(optionsVo.getIndex())) {
									
									AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().clear();
									AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().put(optionsVo.getIndex(), optionsVo.get_O());
								}
							} catch (Exception e) {

							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {


						}
					});

					// With exactly one stored answer, its key is used as the spinner position.
					// Otherwise the first queued preselection is applied once and the queue
					// emptied.
					if (AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().size() == 1) {
						
						int indexToSelect = 0;
						try {
							for (int key : AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().keySet()) {
								indexToSelect = key;
							}
							spinner.setSelection(indexToSelect);
						} catch (Exception e) {
							Utils.logException(e, "getView", TAG);
						}
					}else if (AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().size() > 0) 
                    {
                    	 
                	    if (AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().get(0) >= 0) 
                	    {
                	    	spinner.setSelection(AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().get(0));
                	    	AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().clear();
                	    }
                    }	
				} else if (!contentType.equalsIgnoreCase("radio") && !contentType.equalsIgnoreCase("checkbox") && !contentType.equalsIgnoreCase("attachment") && !contentType.equalsIgnoreCase("textbox") && !contentType.equalsIgnoreCase("textarea") && !contentType.equalsIgnoreCase("slider") && !contentType.equalsIgnoreCase("section") && !contentType.equalsIgnoreCase("grid") && !contentType.equalsIgnoreCase("date") && !contentType.equalsIgnoreCase("time")) {
					// controls of an unsupported type are not shown
					view.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				return view;
			}
			try {
				final RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.topSection);
				// Row buttons mirror the top bar: submit validates and asks with action 102, reset
				// asks with action 103.
				ViewBinder.setOnClickListener(submitButton, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isFormValid()) {
							showConfirmation(getResources().getString(R.string.submit_form_confirmation), 102);
						} else {
							DialogHelper.showDialog(FormBuilderPagesActivity.this, getResources().getString(R.string.systemmessage),
									getResources().getString(R.string.all_fields_are_mandatory), 11, 0, false, "");
						}

					}
				});

				ViewBinder.setOnClickListener(resetButton, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showConfirmation(getResources().getString(R.string.reset_form_confirmation), 103);
					}
				});
				// The row chosen by scrollToPosition gets a fixed highlight colour; the others get
				// the section border drawable.
				if (selectedPosition == position) {
					layout.setBackgroundColor(Color.parseColor("#fadede"));
				} else {
					layout.setBackgroundResource(R.drawable.listborder_form_section);
				}
			} catch (Exception e) {

			}


			return view;
		}

	}// ControlsAdapter


	/**
	 * Gives the content layout 70% of the display width with full height, as on a tablet in
	 * landscape.
	 */
	public final void applyHalfWidthLayout() {
		int contentlayoutwidth = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.70);
		int contentlayoutHeight = LayoutParams.MATCH_PARENT;
		contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(contentlayoutwidth, contentlayoutHeight));
	}

	/**
	 * Builds and posts the form in the background. doInBackground returns "offline" without a
	 * network, the server reply otherwise, and null when any exception occurs. onPostExecute on
	 * the main thread hides the overlay and then moves on, queues, retries or finishes.
	 */
	public class SubmitTask extends AsyncTask<Void, Void, String> {
		public String result, requestBody = "";
		public ApiClient client;
		public Context context;
		public JSONObject formResponse;

		public SubmitTask(Context context) {
			this.context = context;
			client = new ApiClient(context);
		}

		@Override
		public String doInBackground(Void... params) {

			try {
				// Request shape: an object with "type" "formSubmit" and "data" holding uid,
				// channelid, cid, and form_response_bunch, an array holding this form's response.
				JSONObject jsonObject = new JSONObject();
				JSONObject content = new JSONObject();

				jsonObject.put("uid", DownloadDatabase.getInstance().getUserId(AppState.getInstance().getDeviceId(FormBuilderPagesActivity.this)));

				jsonObject.put("channelid", DownloadDatabase.getInstance().getChannelId(AppState.getInstance().getDeviceId(FormBuilderPagesActivity.this), FormBuilderPagesActivity.this));

				jsonObject.put("cid", AppState.getInstance().getCurrentData().getCid());

				JSONArray formResonceBunched = new JSONArray();
				// Kept in a field so that an offline result can append the same response to a
				// request already queued.
				formResponse = buildResponseJson();

				formResonceBunched.put(formResponse);
				jsonObject.put("form_response_bunch", formResonceBunched);

				content.put("data", jsonObject);
				content.put("type", "formSubmit");

				// requestBody is kept so the offline branch can store it unchanged.
				requestBody = content.toString();

				Utils.logMessage("d", "Form Submit Json", requestBody.toString());


				if (!Utils.canUseSeamlessData(context)) {
					return "offline";
				}

				// The POST goes to ContentAccessed.aspx with the numeric code 9088.
				result = client.post(requestBody, "ContentAccessed.aspx", 9088);

			} catch (Exception e) {
			}
			return result;
		}

		@Override
		public void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		public void onPostExecute(String result) {

			super.onPostExecute(result);

			try {
				overlaySubmitting.setVisibility(View.GONE);
				// With forceSubmit, the next content is opened when the task ends, unless the
				// request timed out: then the screen stays with its answers, as without
				// forceSubmit. This screen finishes only if it is still on top and the new
				// current item is not of type "text".
				if (forceSubmit && result != null && !result.equals("timedout")) {
					try {
						// Making the up-next content current before opening it lets openContent
						// and the "text" check below see the new item.
						AppState.getInstance().setCurrentCid(AppState.getInstance().getCurrentData().getUpNextCid());

						SharedPreferences contentPref = getSharedPreferences("cidInfoPref", Context.MODE_PRIVATE);

						Utils.saveYouMightState(FormBuilderPagesActivity.this, contentPref, AppState.getInstance().getCurrentData().getUpNextCid(), "", -1, null);
						if (DownloadDatabase.getInstance().recordExists(AppState.getInstance().getCurrentData().getUpNextCid(), "data", "_cid")) {
							Utils.openContent(null, AppState.getInstance().getCurrentItem(), -1, FormBuilderPagesActivity.this, false);
						} else {
							Utils.logMessage("d", "opening content of ", "else statement");
							Utils.openContent(null, AppState.getInstance().getCurrentItem(), -1, FormBuilderPagesActivity.this, true);
						}
						if (Utils.getTopActivityClassName(FormBuilderPagesActivity.this).equals(FormBuilderPagesActivity.this.getClass().getName())) {
							if (!AppState.getInstance().getCurrentItem().getType().equalsIgnoreCase("text"))
								finish();
						}
					} catch (Exception e) {
						String errorMessage = "Error in youMightBeInterestedSection click SurveyPagesNewActivity :" + e.toString();
						Utils.logError(9087, errorMessage, AppState.getInstance().getDeviceId(FormBuilderPagesActivity.this), FormBuilderPagesActivity.this, e);
					}
				}

				// Offline: the body is queued under the cache key for ContentAccessed.aspx, or
				// this response is appended to the first queued request's bunch. The user is then
				// told it goes later and the screen finishes. A null or timed-out result only
				// shows a timeout message, and the answers stay on screen.
				if (result == null || result.equals("offline") || result.equals("timedout")) {
					if ("offline".equals(result)) {
						if (!requestBody.equalsIgnoreCase("")) {
							ArrayList<String> insertedRows = DownloadDatabase.getInstance().loadRequests(AppState.getInstance().getCacheKey(), "ContentAccessed.aspx");
							if (insertedRows.size() == 0) {
								DownloadDatabase.getInstance().saveRequest(AppState.getInstance().getCacheKey(), "ContentAccessed.aspx", requestBody);
							} else {
								// add this response to the request already queued for later
								try {
									// The queued request must already hold
									// data.form_response_bunch; otherwise nothing is updated.
									JSONObject rowData = new JSONObject(insertedRows.get(0));

									if (rowData.has("data")) {
										JSONObject data = rowData.optJSONObject("data");
										if (data.has("form_response_bunch")) {
											JSONArray formResponseBunch = data.optJSONArray("form_response_bunch");
											if (formResponse != null) {
												formResponseBunch.put(formResponse);
											}
											data.put("form_response_bunch", formResponseBunch);
											DownloadDatabase.getInstance().updateRequest(AppState.getInstance().getCacheKey(), rowData.toString());
										}
									}

								} catch (Exception e) {
									Utils.logException(e, "onPostExecute", TAG);
								}
							}
						}
						DialogHelper.showDialog(context, getResources().getString(R.string.systemmessage), getResources().getString(R.string.answers_will_be_submitted_next_time), 11, 0, false, "");
						finish();
					} else {
						DialogHelper.showDialog(context, getResources().getString(R.string.systemmessage), getResources().getString(R.string.connection_timeout_exception), 11, 0, false, "");
					}
					return;
				}


				// Replies with "success" clear the answers, show the thank-you text, using the
				// content's own title and text unless empty or "null", and finish. Replies with
				// "resp" show a submit-later message and finish. Any other reply leaves the screen
				// open.
				JSONObject rootObject = new JSONObject(result);
				if (rootObject.has("success")) {

					clearAnswers();

					String messageTitle = getResources().getString(R.string.systemmessage);
					String messageBody = getResources().getString(R.string.thankyou_page_text);

					if (!AppState.getInstance().getCurrentData().getThankYouContentVo().getTitle().equals("") && !AppState.getInstance().getCurrentData().getThankYouContentVo().getTitle().equals("null")) {
						messageTitle = Utils.decodeUnicodeEscapes(AppState.getInstance().getCurrentData().getThankYouContentVo().getTitle());
					}

					if (!AppState.getInstance().getCurrentData().getThankYouContentVo().getText().equals("") && !AppState.getInstance().getCurrentData().getThankYouContentVo().getText().equals("null")) {
						messageBody = Utils.decodeUnicodeEscapes(AppState.getInstance().getCurrentData().getThankYouContentVo().getText());

					}

					DialogHelper.showDialog(context, messageTitle, messageBody, 11, 0, false, "");
					finish();

				} else if (rootObject.has("resp")) {
					DialogHelper.showDialog(context, getResources().getString(R.string.systemmessage), getResources().getString(R.string.submit_score_later), 11, 0, false, "");
					finish();
				}
			} catch (Exception e) {
				Utils.logException(e, "onPostExecute", TAG);
			}

		}
	}
	
	/**
	 * buildResponseJson adds one item per non-section control, with control_type, question and
	 * cid. Text, date and time controls add "value"; a dropdown sends its first answer's text. Radio and
	 * checkbox send "selectedOption" with the answer texts, and a slider does the same but sends
	 * an empty array while not applicable. A grid sends row_header/option_selected pairs, and
	 * other types carry no answer field.
	 */
	public final JSONObject buildResponseJson()
	{
		JSONObject jsonObject = new JSONObject();
		JSONArray response = new JSONArray();
		try {
			ArrayList<FormBuilderVO> controls = AppState.getInstance().getCurrentData().getControl_list();

			for (int i = 0; i < controls.size(); i++) {
				// Section controls carry no answer and are not sent.
				if (!controls.get(i).getType().equalsIgnoreCase("section")) {

					JSONObject item = new JSONObject();
					item.put("control_type", controls.get(i).getType());
					item.put("question", controls.get(i).getHeader());
					item.put("cid", controls.get(i).getCid());

					if (controls.get(i).getType().equalsIgnoreCase("textbox") || controls.get(i).getType().equalsIgnoreCase("textarea")
							|| controls.get(i).getType().equalsIgnoreCase("date") || controls.get(i).getType().equalsIgnoreCase("time")) {
						item.put("value", controls.get(i).getSubAns());

					} else if (controls.get(i).getType().equalsIgnoreCase("dropdown")) {
						try {
							if (controls.get(i).getAnswerMap().size() > 0) {
								// Only the first key of the answer map is sent, which is the
								// single answer a dropdown row keeps.
								item.put("value", controls.get(i).getAnswerMap().get(controls.get(i).getAnswerMap().keySet().toArray()[0]));
							} else {
								item.put("value", "");
							}
						} catch (Exception e) {
							item.put("value", "");
						}

					} else if (controls.get(i).getType().equalsIgnoreCase("radio") || controls.get(i).getType().equalsIgnoreCase("checkbox")) {

						JSONArray selectedOption = new JSONArray();

						// Entries follow the answer map's key order; for radio at most one entry
						// is stored.
						for (int key : controls.get(i).getAnswerMap().keySet()) {
							selectedOption.put(controls.get(i).getAnswerMap().get(key));
						}

						item.put("selectedOption", selectedOption);

					} else if (controls.get(i).getType().equalsIgnoreCase("slider")) {

						JSONArray selectedOption = new JSONArray();

						for (int key : controls.get(i).getAnswerMap().keySet()) {
							// While not applicable, the key loop adds nothing, so an empty array
							// is sent even if an answer is stored.
							if (!controls.get(i).isNotApplicable()) {
								selectedOption.put(controls.get(i).getAnswerMap().get(key));
							}
						}

						item.put("selectedOption", selectedOption);

					} else if (controls.get(i).getType().equalsIgnoreCase("grid")) {
						JSONArray gridOptions = new JSONArray();
						try {
							ArrayList<GridRowVO> gridOptionsVo = controls.get(i).getRow();
							for (int j = 0; j < gridOptionsVo.size(); j++) {
								JSONObject gridObj = new JSONObject();
								gridObj.put("row_header", gridOptionsVo.get(j).getValue());
								gridObj.put("option_selected", gridOptionsVo.get(j).getAnswer());
								gridOptions.put(gridObj);
							}
						} catch (Exception e) {
							Utils.logException(e, "putFormBuilderResponse", TAG);
						}
						item.put("grid_options", gridOptions);

					} 
					response.put(item);
				}
			}
			// An exception leaves the object without formbuilder_response, and an empty object is
			// still returned.
			jsonObject.put("formbuilder_response", response);
	
		} catch (Exception e) {

		}
		
		return jsonObject;
	}
	
	
	/**
	 * Calendar.HOUR_OF_DAY is the 24-hour field, as the picker gives it. Values are not padded,
	 * and two spaces follow. Example: 21:05 gives "21:5  ". The text is stored in subAns of the control at
	 * controlIndex.
	 */
	public final void setTimeText(TextView timeText, Calendar c) {

		try {
			int hrs = c.get(Calendar.HOUR_OF_DAY);
			int min = c.get(Calendar.MINUTE);

			String time = hrs + ":" + min + " " + " ";

			timeText.setText(time);

			// The shown text becomes the control's sub-answer, so buildResponseJson sends exactly
			// what is displayed.
			AppState.getInstance().getCurrentData().getControl_list().get(controlIndex).setSubAns(timeText.getText().toString());

		} catch (Exception e) {

		}

	}
	
	/**
	 * Builds a fresh ConfirmDialog sized to the display width and top bar height. Its positive
	 * button runs the given action: 101 finishes, 102 submits and stays on this content, 103
	 * clears all answers.
	 */
	public final void showConfirmation(String message, final int action) // 101 exit, 102 submit, 103 reset
	{
		try {
			dialog = new ConfirmDialog(FormBuilderPagesActivity.this, android.R.style.Theme_Dialog);
			int dialogueWidth = getWindowManager().getDefaultDisplay().getWidth();
			int dialogueHeight = topBarSection.getLayoutParams().height;
			String nextCid = AppState.getInstance().getCurrentData().getUpNextCid();
			// Only a submit with a next content id that is neither empty nor "null" gets the
			// alternative button, which submits and then opens that content.
			if (action == 102 && !AppState.getInstance().getCurrentData().getUpNextCid().equalsIgnoreCase("null") && !AppState.getInstance().getCurrentData().getUpNextCid().equals("")) {
				dialog.configureWithAltButton(getResources().getString(R.string.submit), getResources().getString(R.string.cancel), message, getResources().getString(R.string.confirmation), false, dialogueWidth, dialogueHeight, true);
			} else {
				dialog.setup(getResources().getString(R.string.yes), getResources().getString(R.string.no), message, getResources().getString(R.string.confirmation), false, dialogueWidth, dialogueHeight);
			}

			ViewBinder.setOnClickListener(dialog.getPositiveButton(), new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					switch (action) {
					case 101:

						finishActivity();
						break;
					case 102:
						overlaySubmitting.setVisibility(View.VISIBLE);
						forceSubmit = false;
						// Any submit still running is cancelled so only the newest task reports
						// back.
						if (submitTask != null) {
							submitTask.cancel(true);
						}
						submitTask = new SubmitTask(FormBuilderPagesActivity.this);
						submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						break;
					case 103:
						clearAnswers();
						break;
					}
					dialog.dismiss();
				}
			});
			ViewBinder.setOnClickListener(dialog.getNegativeButton(), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			ViewBinder.setOnClickListener(dialog.getCloseButton(), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			// The alternative button submits with forceSubmit true, so a successful or offline
			// result opens the up-next content.
			ViewBinder.setOnClickListener(dialog.getAltButton(), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					overlaySubmitting.setVisibility(View.VISIBLE);
					forceSubmit = true;
					if (submitTask != null) {
						submitTask.cancel(true);
					}
					submitTask = new SubmitTask(FormBuilderPagesActivity.this);
					submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					dialog.dismiss();

				}
			});

		} catch (Exception e) {
			Utils.logException(e, "showMessageForConfirmation", TAG);
		}
	}


	/**
	 * Loads fonts, finds the views, sizes the layout for the current orientation, applies the
	 * header style, fills the list and installs the touch handlers. Fonts must load first because
	 * the rows built by populateList use them.
	 */
	public void setupViews() {
        ImageLoader imageLoader = new ImageLoader(this);
		robotoLightTypeface = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
		condensedBoldTypeface = Typeface.createFromAsset(getAssets(), "robotocondensedbold.ttf");
		Typeface robotoRegularTypeface = Typeface.createFromAsset(getAssets(), "roboto_regular.ttf");
		condensedLightTypeface = Typeface.createFromAsset(getAssets(), "roboto_condensed_light.ttf");
		backSection = (RelativeLayout) findViewById(R.id.backSection);
		RelativeLayout rlParentLayout = (RelativeLayout) findViewById(R.id.m_fullScreen_outer_lay);
		topBarSection = (RelativeLayout) findViewById(R.id.topBarSection);
		RelativeLayout topBar = (RelativeLayout) findViewById(R.id.topBar);

		viewPagerSection = (RelativeLayout) findViewById(R.id.quizViewpagerSection);
		bottomBarContainer = (LinearLayout) findViewById(R.id.bottomBarButtonContainer);
		submitSection = (RelativeLayout) findViewById(R.id.submitSection);

		contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
		categoryNameView = (TextView) findViewById(R.id.categoryname);
		txtSubmittingYourAns = (TextView) findViewById(R.id.txtSubmittingYourAns);
		txtSubmitting = (TextView) findViewById(R.id.txtSubmitting);
		listView = (ListView) findViewById(R.id.listView);
		topBarLogo = (ImageThumbLayout) findViewById(R.id.topbarlogo);
		moreOptionsView = (ImageView) findViewById(R.id.moreOptions);
		backImage = (ImageView) findViewById(R.id.back);
		progressBar = (GifImageView) findViewById(R.id.progressbar);

		overlaySubmitting = (RelativeLayout) findViewById(R.id.overlaySubmitting);
		moreOptionsView.setVisibility(View.GONE);

		categoryNameView.setTypeface(robotoLightTypeface);
		txtSubmitting.setTypeface(robotoLightTypeface);
		txtSubmittingYourAns.setTypeface(robotoLightTypeface);
		AppState.getInstance().getCurrentData().getControl_list();
		categoryNameView.setText(Utils.decodeUnicodeEscapes(AppState.getInstance().getCurrentData().getTitle()));
		// The back section is made as wide as the top bar is tall.
		topBarHeight = topBarSection.getLayoutParams().height;
		backSection.getLayoutParams().width = topBarHeight;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			applyHalfWidthLayout();
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			int contentlayoutwidth = LayoutParams.MATCH_PARENT;
			int contentlayoutHeight = LayoutParams.MATCH_PARENT;
			contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(contentlayoutwidth, contentlayoutHeight));
		}

		if (!appVO.getHeaderColor().equals("") && !appVO.getHeaderColor().equalsIgnoreCase("null")) {

			appVO.getHeaderColor();
		}
		// A dark header gets the white close icon and white title text.
		if (appVO.getHeaderStyle().equalsIgnoreCase("DARK")) {

			backImage.setImageResource(R.drawable.close_white);
			categoryNameView.setTextColor(getResources().getColor(R.color.white));
		}

		viewPagerSection.setVisibility(View.GONE);

		listView.setVisibility(View.VISIBLE);
		LayoutParams listParams = listView.getLayoutParams();

		// The list is given the full display height.
		listParams.height = getWindowManager().getDefaultDisplay().getHeight();
		// progressBar and listView must already be found, because populateList uses both.
		populateList();
		imageLoader.loadImage(topBarLogo, Utils.getFileNameWithoutExtension(AppState.getInstance().getMetaVO().getApplicationVO().getTopBarIcon()), AppState.getInstance().getMetaVO().getApplicationVO().getTopBarIcon(), 0, 0, 0, 296, false, R.drawable.topbar_logo, false);
		bottomBarContainer.setVisibility(View.GONE);

		listTouchHandler = new ListTouchHandler(this);

		listView.setOnTouchListener(listTouchHandler);
		// the overlay swallows touches while the form is being submitted
		overlaySubmitting.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}
	
	/**
	 * Checks controls in list order and stops at the first failing one, scrolling to it. Types not
	 * listed below, such as date, time or attachment, always pass, and an exception ends the check
	 * as valid.
	 */
	public final boolean isFormValid()
	{
		try {
			ArrayList<FormBuilderVO> controls = AppState.getInstance().getCurrentData().getControl_list();

			for (int i = 0; i < controls.size(); i++) {
				// Sections are skipped; text controls fail only when required and blank after
				// trimming.
				if (controls.get(i).getType().equalsIgnoreCase("section")) {
				} else if (controls.get(i).getType().equalsIgnoreCase("textbox") || controls.get(i).getType().equalsIgnoreCase("textarea")) {
					if (controls.get(i).isRequired()) {
						if (controls.get(i).getSubAns().trim().equals("")) {
							scrollToIncomplete(i);
							return false;
						}
					}
				} else if (controls.get(i).getType().equalsIgnoreCase("dropdown")) {
					if (controls.get(i).isRequired() && controls.get(i).getAnswerMap().size() == 0) {
						scrollToIncomplete(i);
						return false;
					} else if (controls.get(i).isRequired() && controls.get(i).getAnswerMap().size() > 0) {

						ArrayList<Integer> keys = new ArrayList<Integer>(controls.get(i).getAnswerMap().keySet());
						for (int j = 0; j < keys.size(); j++) {
							String optionTxt = controls.get(i).getAnswerMap().get(keys.get(j));
							if (optionTxt.trim().equalsIgnoreCase("")) {
								scrollToIncomplete(i);
								return false;
							}
						}
					}
				} else if (controls.get(i).getType().equalsIgnoreCase("checkbox") || controls.get(i).getType().equalsIgnoreCase("radio")) {

					// A stored checkbox or radio answer with blank text fails even when the
					// control is optional, for example the other option chosen with an empty box.
					ArrayList<Integer> keys = new ArrayList<Integer>(controls.get(i).getAnswerMap().keySet());
					for (int j = 0; j < keys.size(); j++) {
						String optionTxt = controls.get(i).getAnswerMap().get(keys.get(j));
						if (optionTxt.trim().equals("")) {
							scrollToIncomplete(i);
							return false;
						}
					}
					if (controls.get(i).isRequired() && controls.get(i).getAnswerMap().size() == 0) {
						scrollToIncomplete(i);
						return false;
					}
				} else if (controls.get(i).getType().equalsIgnoreCase("slider")) {
					// Slider answers are checked only while not applicable is off; a required
					// slider then needs at least one answer.
					ArrayList<Integer> keys = new ArrayList<Integer>(controls.get(i).getAnswerMap().keySet());
					for (int j = 0; j < keys.size(); j++) {
						String optionTxt = controls.get(i).getAnswerMap().get(keys.get(j));
						if (!(controls.get(i).isNotApplicable()) && optionTxt.trim().equals("")) {
							scrollToIncomplete(i);
							return false;
						}
					}
					if (!(controls.get(i).isNotApplicable()) && controls.get(i).isRequired() && controls.get(i).getAnswerMap().size() == 0) {
						scrollToIncomplete(i);
						return false;
					}
				} else if (controls.get(i).getType().equalsIgnoreCase("grid")) {

					ArrayList<GridRowVO> gridOptions = controls.get(i).getRow();
					for (int j = 0; j < gridOptions.size(); j++) {
						String columnName = gridOptions.get(j).getAnswer();
						// A required grid fails as soon as any row has a blank answer.
						if (controls.get(i).isRequired()) {
							if (columnName.trim().equals("")) {
								scrollToIncomplete(i);
								return false;
							}
						}
					}
				}

			}
		} catch (Exception e) {

		}
		return true;
	}

	/**
	 * Stores the row's view, calendar and index as the pending picker state before the dialog
	 * opens, since the picker listeners read those fields.
	 */
	public void showPicker(final TextView textView, Calendar c, int position, int format) {
		this.pendingTextView = textView;
		this.calendar = c;
		this.controlIndex = position;
		showDialog(format);
	}
	
	/**
	 * Writes the date as month-day-year without padding and with a trailing space, then stores it
	 * as the sub-answer of the control at controlIndex.
	 */
	public final void setDateText(TextView dateText, Calendar c) {

		try {
			int month = c.get(Calendar.MONTH);
			// Calendar.MONTH counts from 0, so 1 is added: MONTH 0 with DAY_OF_MONTH 7 gives text
			// starting "1-7-".
			month = month + 1;
			int day = c.get(Calendar.DAY_OF_MONTH);
			int year = c.get(Calendar.YEAR);
			String date = month + "-" + day + "-" + year + " ";
			dateText.setText(date);

			AppState.getInstance().getCurrentData().getControl_list().get(controlIndex).setSubAns(dateText.getText().toString());

		} catch (Exception e) {

		}

	}
	
	/**
	 * Rebuilds a slider's answer from the bar position and shows that option's text in the value
	 * label. An out-of-range progress throws, and the exception is only logged.
	 */
	public void setSliderValue(int index, int progress, SeekBar slider, TextView RemoteValue, TextView mainValue, CheckBox checkBox) {
		try {
			AppState.getInstance().getCurrentData().getControl_list().get(index).getAnswerMap().clear();

			// With not applicable off, the single answer becomes progress mapped to the option's
			// text.
			if (!AppState.getInstance().getCurrentData().getControl_list().get(index).isNotApplicable()) {
				AppState.getInstance().getCurrentData().getControl_list().get(index).getAnswerMap().put(progress, AppState.getInstance().getCurrentData().getControl_list().get(index).getOption_list().get(progress).get_O());
			} else {
				// While not applicable, position 0 stores nothing. Moving past 0 unchecks the box,
				// whose listener clears the flag, and stores the answer: dragging to 3 gives {3:
				// text of option 3}.
				if (progress > 0) {

					checkBox.setChecked(false);
					AppState.getInstance().getCurrentData().getControl_list().get(index).getAnswerMap().put(progress, AppState.getInstance().getCurrentData().getControl_list().get(index).getOption_list().get(progress).get_O());

				}
			}

			RemoteValue.setText(AppState.getInstance().getCurrentData().getControl_list().get(index).getOption_list().get(progress).get_O());

		} catch (Exception e) {
			Utils.logException(e, "setSliderValue", TAG);
		}
	}
	
}
