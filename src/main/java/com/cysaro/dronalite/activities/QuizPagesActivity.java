/*
 * Presents a quiz or survey as a swipeable pager with one question per page, stores each answer on
 * the question objects held in the shared AppState current data, and posts all answers as JSON.
 * onCreate calls findViews, which builds the pager adapter and the question menu; instantiateItem
 * then builds each page's widgets by question type and attaches listeners that write into each
 * question's answer map or subjective answer. The Next or submit button opens showConfirmation,
 * whose positive button starts ContentAccessTask; that task calls buildSubmitJson in the
 * background and handles the reply in onPostExecute, which may call resetQuiz and finish. A
 * per-second timer runs between onResume and onPause, and onStop or resetQuiz fold its count into
 * the stored watched time through saveProgress. When the "show_ans" extra is set, the pages are
 * read-only and mark each option right or wrong.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.OptionsVO;
import com.cysaro.dronalite.vo.QuizPagesVO;
import com.cysaro.wipro.R;

import dhq__.common.ActivityHelper;
import dhq__.core.AppState;
import dhq__.common.DialogHelper;
import dhq__.data.AppSessionTracker;
import dhq__.data.DownloadDatabase;
import dhq__.dialog.ConfirmDialog;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import dhq__.images.ImageLoader;
import app.net.ApiClient;
import app.ui.ViewBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener: initButtons routes the category, back, submit, previous
 * and next views to onClick, and the inner adapters and task read and change the public fields
 * below.
 */
public class QuizPagesActivity extends AbstractAppPauseActivity implements View.OnClickListener{

	public RelativeLayout categorySection, backSection,topBarSection,submittingOverlay;
	public LinearLayout bottomBarContainer;
	public Button previousButton,nextButton;
	public TextView questionCounter;
	public Typeface lightTypeface, boldTypeface;
	public ViewPager viewPager;
	/**
	 * Assigned in findViews from the current data's quiz list. It is shuffled there in random mode
	 * and sorted by id in buildSubmitJson, and its size drives the question counter and every
	 * last-page check.
	 */
	public ArrayList<QuizPagesVO> quizPages;
	public RelativeLayout submitSection;
	public ListView questionMenuList;
	/**
	 * currentPage changes only in onPageSelected, and onClick derives the next and previous
	 * targets from it. topBarHeight is read once in findViews and also sizes the bottom bar.
	 */
	public int currentPage=0,topBarHeight;
	public AppVO appVo; 
	public ImageThumbLayout topBarLogo; 
	public SharedPreferences pauseResumePrefs;
	public FinishAllReceiver receiver;

	public RelativeLayout contentLayout,topBar;
	public ImageView backIcon,moreIcon,submitIcon;
	/**
	 * Read from the "show_ans" intent extra. When true, shuffling is skipped, option widgets are
	 * not clickable, and the last page's button reads "ok" and closes the screen.
	 */
	public boolean showAnswers = false;
	/**
	 * Holds the latest submit task, so a new confirmed submission can cancel the previous one
	 * before starting.
	 */
	public ContentAccessTask contenttask = null;
	public Timer timer;
	public ConfirmDialog confirmDialog;
	/**
	 * Seconds counted by the timer since the last reset. The timer thread increments it, and
	 * saveProgress, buildSubmitJson, onStop and resetQuiz read or zero it.
	 */
	public long timeSpent=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quiz_survey_screen);
		appVo = AppState.getInstance().getMetaVO().getApplicationVO();
		// The receiver is created here but registered only in onResume. findViews must run before
		// initButtons, because initButtons binds the views that findViews assigns.
		ActivityHelper.setup(this);
		//if not a tablet restrict the orientation
		if (!getResources().getBoolean(R.bool.isTablet)) {
			QuizPagesActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		AppSessionTracker.initialize(this);
		receiver = new FinishAllReceiver();

		showAnswers=getIntent().getBooleanExtra("show_ans",false);

		findViews();
		initButtons();
	}
	@Override
	public void onStop() {
		// onPause has already cancelled the timer, but the field stays non-null, so on stop the
		// elapsed seconds are saved and then zeroed. Without the reset, the next saveProgress call
		// would add the same seconds again. Exceptions are ignored.
		try{
			if(timer != null){
				saveProgress();
				timer.cancel();
				timeSpent = 0;
			}
		}catch(Exception e){

		}
		super.onStop();
	}
	//handling the orientation changes.
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The pager is resized to the full display height on every configuration change. In
		// landscape the content is narrowed, and in portrait it is restored to full width.
		viewPager.getLayoutParams().height = getWindowManager().getDefaultDisplay().getHeight();
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			applyLandscapeWidth();
		}
		else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}
	}

	/*
	 * setting the layout width to 70% of the device width
	 */
	public final void applyLandscapeWidth(){
		// The content column takes 70% of the display width; for example, a 1280 px wide display
		// gives int(1280 * 0.70) = 896 px.
		int width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.70);
		contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	/*
	 * finding views from the layout
	 * set the required sizes to views.
	 */
	public void findViews() {
		// Both fonts are loaded once here and reused by the question counter, the buttons, the
		// option widgets and the menu rows.
		lightTypeface = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
		boldTypeface = Typeface.createFromAsset(getAssets(), "robotocondensedbold.ttf");
		
		categorySection = (RelativeLayout) findViewById(R.id.categoryNameSection);
		RelativeLayout categoryListLayout = (RelativeLayout) findViewById(R.id.container_lstv_Categories);
		backSection = (RelativeLayout) findViewById(R.id.backSection);
		topBarSection = (RelativeLayout) findViewById(R.id.topBarSection);
		submittingOverlay = (RelativeLayout) findViewById(R.id.overlaySubmitting);
		
		bottomBarContainer = (LinearLayout) findViewById(R.id.bottomBarButtonContainer);
		previousButton = (Button) findViewById(R.id.btnPrevious);
		nextButton = (Button) findViewById(R.id.btnNext);
		submitSection = (RelativeLayout) findViewById(R.id.submitSection);
		RelativeLayout viewPagerSection = (RelativeLayout) findViewById(R.id.quizViewpagerSection);
		questionCounter = (TextView) findViewById(R.id.categoryname);
		viewPager = (ViewPager) findViewById(R.id.quizViewPager);
		questionMenuList = (ListView) findViewById(R.id.lstv_Categories);
		topBarLogo = (ImageThumbLayout)findViewById(R.id.topbarlogo);
		
		contentLayout = (RelativeLayout)findViewById(R.id.content_layout);
		topBar = (RelativeLayout)findViewById(R.id.topBar);
		
		
		backIcon = (ImageView)findViewById(R.id.back);
		moreIcon = (ImageView)findViewById(R.id.moreOptions);
		submitIcon = (ImageView)findViewById(R.id.submit);
		submitSection.setVisibility(View.VISIBLE);
		//applying font to categoryDecription
		questionCounter.setTypeface(lightTypeface);
		//applying font to previous button and next button
		nextButton.setTypeface(boldTypeface);
		previousButton.setTypeface(boldTypeface);
		
		

		// The header colour is stored without the leading '#'. It is applied only when the value
		// is non-null, non-empty and not the literal text "null".
		if(appVo.getHeaderColor()!=null && appVo.getHeaderColor().equals("")==false && appVo.getHeaderColor().equalsIgnoreCase("null")==false){
			topBar.setBackgroundColor(Color.parseColor("#"+appVo.getHeaderColor()));
		}
		// With the DARK header style, the close, comment and more icons and the counter text
		// switch to their white variants.
		if(appVo.getHeaderStyle().equalsIgnoreCase("DARK")){
			backIcon.setImageResource(R.drawable.close_white);
			questionCounter.setTextColor(getResources().getColor(R.color.white));
			submitIcon.setImageResource(R.drawable.write_comment_white);
			moreIcon.setImageResource(R.drawable.more_category_white);
		}
		//getting quizpages
		quizPages = AppState.getInstance().getCurrentData().getQuizList();
		
		// In question mode "r" the order is shuffled with a nanoTime seed, so each visit gets a
		// new order, but never while answers are being shown.
		if(AppState.getInstance().getCurrentData().getQuestion_mode().equals("r")){
			if(!showAnswers){
			long seed = System.nanoTime();
			Collections.shuffle(quizPages, new Random(seed));
			}
		}
		
		// The counter starts at "1/N", because onPageSelected does not run for the first page
		// shown.
		questionCounter.setText(getResources().getString(R.string.question)+" 1"+"/"+quizPages.size());	
		topBarHeight = topBarSection.getLayoutParams().height;
		
		// The bottom bar takes the top bar's height so the two bars match.
		viewPager.getLayoutParams().height = getWindowManager().getDefaultDisplay().getHeight();
		bottomBarContainer.getLayoutParams().height = topBarHeight;
		
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			applyLandscapeWidth();
		}else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}

		// The offscreen limit is set to the page count, so every page stays created. For example,
		// with 10 questions the limit is 10, and the widgets and their listeners keep their state
		// while the user swipes back and forth.
		QuizPagerAdapter quizPagerAdapter = new QuizPagerAdapter(AppState.getInstance().getCurrentData().getQuizList());

		//with only one question the next button submits (or closes when showing the answers).
		if(AppState.getInstance().getCurrentData().getQuizList().size() == 1){
			if(showAnswers){
				nextButton.setText(getResources().getString(R.string.ok));
			}else{
			nextButton.setText(getResources().getString(R.string.submit));
			}
		}
		
		viewPager.setAdapter(quizPagerAdapter);
		viewPager.setOffscreenPageLimit(quizPagerAdapter.getCount());
		viewPager.setClipChildren(false);

		//setting the touch listener on viewpager so that its parents do not intercept the touch events.
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v,MotionEvent event) {
				// Stops the parent views from taking the swipe gesture. Returning false still lets
				// the ViewPager handle the event itself.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				//triggering when view pager select next page.
				try{
					// On the first page, the previous button is blanked and made unclickable
					// instead of hidden. Other pages restore its label and make it clickable
					// again.
					if(position == 0){
						previousButton.setText("");
						previousButton.setClickable(false);
					}else{
						previousButton.setText(getResources().getString(R.string.previous));
						previousButton.setVisibility(View.VISIBLE);
						previousButton.setClickable(true);
					}

					// onClick decides between submitting, closing and advancing by comparing this
					// label text, so the label set here also selects the button's action.
					if(position == quizPages.size()-1){
						//for the last page the NEXT button should work like a submission.
						if(showAnswers){
							nextButton.setText(getResources().getString(R.string.ok));
						}else{
						nextButton.setText(getResources().getString(R.string.submit));
						}
					}else{
						nextButton.setText(getResources().getString(R.string.next));
					}
					//storing the current page for the next/previous clicks.
					currentPage = position;
					questionCounter.setText(getResources().getString(R.string.question) +" "+ (position + 1) + "/"+ quizPages.size());
				}catch(Exception e){
				}
				
			}

			//triggering when view pager scroll state changed
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			//triggering when view pager scrolled left or right
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
		});

		//loading logo and applying in top bar of screen
		DrawableTypeRequest<String> req = Glide.with(this).load( AppState.getInstance().getMetaVO().getApplicationVO().getTopBarIcon() );
		// Glide loads the top bar icon from the app metadata and shows the bundled logo until the
		// icon arrives.
		req.placeholder(R.drawable.topbar_logo);
		req.into( topBarLogo );

		//initially keep the button empty.
		previousButton.setText("");

		// Builds the question menu after the quiz list is settled, so the menu has one row for
		// each question.
		populateQuestionMenu();
	}
	/*
	 * custom pager adapter to provide quiz pages to view page
	 */
	public class QuizPagerAdapter extends PagerAdapter{

		public ArrayList<QuizPagesVO> quizItems;
		public LayoutInflater inflater;
		public Typeface typeface;
		public int screenWidth;

		public QuizPagerAdapter(ArrayList<QuizPagesVO> catItems){
			quizItems = catItems;
			new ImageLoader(QuizPagesActivity.this);
			typeface = Typeface.createFromAsset(getAssets(), "robotocondensedbold.ttf");
			screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		}


		@Override
		public int getCount() {
			return quizItems.size();
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position){              
			inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			final QuizPagesVO quizPage = AppState.getInstance().getCurrentData().getQuizList().get(position);
			final View layout = inflater.inflate(R.layout.quizpage_d5, container,false);  

			final int height = getWindowManager().getDefaultDisplay().getHeight();
			final int width = getWindowManager().getDefaultDisplay().getWidth();

			//get the question type for determine the layout to be shown.
			String qType = AppState.getInstance().getCurrentData().getQuizList().get(position).getqType();

			final TextView title = (TextView)layout.findViewById(R.id.title);

			final ImageThumbLayout imageIcon = (ImageThumbLayout)layout.findViewById(R.id.imageicon);
			final RelativeLayout imageLayout = (RelativeLayout)layout.findViewById(R.id.imagelayout);
			final ImageView topVertical = (ImageView)layout.findViewById(R.id.topVertical);
			final ImageView middleVertical = (ImageView)layout.findViewById(R.id.middleVertical);
			final ImageView bottomVertical = (ImageView)layout.findViewById(R.id.bottomVertical);
			// Type "s" (survey) and every other type use different colours for the three vertical
			// strips.
			if(AppState.getInstance().getCurrentData().getType().equalsIgnoreCase("s")){
				topVertical.setBackgroundColor(getResources().getColor(R.color.survey_verticle_strip));
				middleVertical.setBackgroundColor(getResources().getColor(R.color.survey_verticle_strip));
				bottomVertical.setBackgroundColor(getResources().getColor(R.color.survey_verticle_strip));
			}else{
				topVertical.setBackgroundColor(getResources().getColor(R.color.quiz_verticle_strip));
				middleVertical.setBackgroundColor(getResources().getColor(R.color.quiz_verticle_strip));
				bottomVertical.setBackgroundColor(getResources().getColor(R.color.quiz_verticle_strip));

			}

			final RadioGroup radioGroup = (RadioGroup) layout.findViewById(R.id.radiogroup);
			final LinearLayout listView = (LinearLayout) layout.findViewById(R.id.listView);
			final RatingBar ratingBar = (RatingBar)layout.findViewById(R.id.ratingbar);
			final ScrollView scrollView = (ScrollView)layout.findViewById(R.id.scroll);
			//set the typeface to title
			title.setTypeface(typeface);

			//loading the image from local storage
			imageIcon.setImagePath(getApplicationContext().getFilesDir()+"/dhq"+"/Images/"+quizPage.getId()+".png");

			///for 16:9 aspect ratio
			final int desiredHeight = width * 9 /16;

			//setting question to title
			String qHeading = quizPage.getQuestion();
			// The question is only decoded and shown when it is non-empty; otherwise the title
			// keeps its layout text.
			if(!qHeading.equals("")){
				qHeading = Utils.decodeUnicodeEscapes(qHeading);
				title.setText(qHeading);
			}

			//setting question type
			String question = quizPage.getqType();
			if(!question.equals("")){
				question = Utils.decodeUnicodeEscapes(question);
			}

			//decide the image layout to be shown or not. for this check the url exist of not.
			if((quizPage.getQnurl().equalsIgnoreCase("NA")==false) && (quizPage.getQnurl().equalsIgnoreCase("")==false)){

				//set the desired height to image icon layout 
				imageLayout.getLayoutParams().width = screenWidth;
				imageLayout.getLayoutParams().height = desiredHeight;

				DrawableTypeRequest<String> req = Glide.with(QuizPagesActivity.this).load(quizPage.getQnurl());
				//setting the place holder for loading image
				req.placeholder(R.drawable.noimage);
				req.into(imageIcon);

			}
			else{
				imageLayout.getLayoutParams().width = 0;
				imageLayout.getLayoutParams().height = 0;
			}

			//enabling adjust view bound for image view. 
			imageIcon.setAdjustViewBounds(true);
			//enabling the scale type of imageicon
			imageIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);

			//get the selected indexes of this position's quizpagevo
			JSONArray selectedOptions = DownloadDatabase.getInstance().getSavedAnswers(quizPage.getId());
			final ArrayList<Integer> selectedOptionsToShow = new ArrayList<Integer>();

			if(selectedOptions != null){
				for(int i=0;i<selectedOptions.length();i++){
					try {
						selectedOptionsToShow.add(Integer.valueOf(selectedOptions.getString(i)));
					} catch (JSONException e) {
						Utils.logException(e,"","");
					}
				}
			}

			//get the correct options list
			final ArrayList<String> correctOptions = new ArrayList<String>();
			for(OptionsVO option : quizPage.getCorrectOptionList()){
				correctOptions.add(option.get_O());
			}

			/////////////multiple choice question type/////////////
			if(qType.equalsIgnoreCase("MCQ")){
				// MCQ hides the check box list. Each option after the first is preceded by a 1 dp
				// grey separator inside the radio group.
				listView.setVisibility(View.GONE);
				int optionsSize =  quizPage.getOptionList().size();
				//adding options to the radio button.

				for(int index =0; index < optionsSize; index++){
					if(index > 0){
						//adding separator
						View seperatorView = new View(QuizPagesActivity.this);
						seperatorView.setLayoutParams(new RadioGroup.LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleForDensity(QuizPagesActivity.this, 1)));
						seperatorView.setBackgroundColor(Color.parseColor("#DEDEDE"));
						radioGroup.addView(seperatorView);
					}

					//create final quiz page to pass the parameter to onclick listener (optionsVO).
					final OptionsVO option = quizPage.getOptionList().get(index);

					final RadioButton radioButton = new RadioButton(QuizPagesActivity.this);
					String qitem = Utils.decodeUnicodeEscapes(option.get_O());

					radioButton.setTypeface(lightTypeface);

					//setting text color to black.
					radioButton.setTextColor(Color.BLACK);
					radioButton.setTextSize(18);
					radioButton.setText(qitem);

					RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(Utils.scaleForDensity(QuizPagesActivity.this, 8), 0, 0, 0);
					radioButton.setLayoutParams(layoutParams);

					// The selector drawable depends on type: "s" gives the survey style and "q"
					// the quiz style. Any other type keeps the default button.
					if(AppState.getInstance().getCurrentData().getType().equalsIgnoreCase("s")){
						radioButton.setButtonDrawable(R.drawable.radio_button_selector_survey);

					} 
					else if(AppState.getInstance().getCurrentData().getType().equalsIgnoreCase("q")){
						radioButton.setButtonDrawable(R.drawable.radio_button_selector_quiz);
					}

					// In show-answers mode, each option is made unclickable, checked if its
					// one-based position was saved, and given a right or wrong icon at its right
					// end. Submitting is disabled.
					if(showAnswers){
						radioButton.setClickable(false);	
						if(selectedOptionsToShow.contains(index+1)){
							radioButton.setChecked(true);
						}
						boolean isCorrectAnswer =false;
						for(String correctOption : correctOptions){
							if(correctOption.equals(option.get_O())){
								isCorrectAnswer = true;
								break;
							}
						}
						//disable submit section so user cant submit after viewing the score.
						submitSection.setEnabled(false);
						//add special drawable at the end of text view.
						Drawable img = (isCorrectAnswer)?getResources().getDrawable(R.mipmap.img_right_answer):getResources().getDrawable(R.mipmap.img_wrong_answer);
						radioButton.setCompoundDrawablesWithIntrinsicBounds(
								null  /*left*/,
								null, /*top*/
								img, /*right*/
								null);/*bottom*/

					}else{
					//setting the listener to get answer option clicked.
					radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							//is button checked, put a selection to this option.
							if(isChecked){
								//since this a multiple choice question type. allow only one answer (clear if there is any existing)
								quizPage.getAnswerMap().clear();
								quizPage.getAnswerMap().put(Integer.valueOf(option.getIndex()),String.valueOf((option.getIndex()+1)));
							}
						}
					});
					}
					//add the radio button to radio group.
					radioGroup.addView(radioButton);

					// A pending preselection in Selected_Index_To_Show is applied once and then
					// cleared. The change listener is already attached, so outside show-answers
					// mode the restored choice also enters the answer map.
					if(quizPage.getSelected_Index_To_Show().size() > 0 && quizPage.getSelected_Index_To_Show().get(0).intValue() >= 0){
						if(quizPage.getSelected_Index_To_Show().get(0).intValue() == option.getIndex()){
							radioGroup.check(radioButton.getId());
							//clearing the array.
							quizPage.getSelected_Index_To_Show().clear();
						}
					}

					// Answers already in the map are checked again when the page is rebuilt.
					if(quizPage.getAnswerMap().containsKey(Integer.valueOf(option.getIndex()))){
						radioGroup.check(radioButton.getId());
					}

				}
			}

			/////MULTIPLE RESPONSE QUESTION/////
			else if(qType.equalsIgnoreCase("MRQ")){
				// MRQ hides the radio group and builds one check box per option inside the linear
				// layout, with the same 1 dp separators.
				radioGroup.setVisibility(View.GONE);
				//get list of options
				ArrayList<OptionsVO> optionsList = (ArrayList<OptionsVO>)quizPage.getOptionList().clone();

				int optionsSize =  quizPage.getOptionList().size();
				for(int i=0;i<optionsSize;i++){

					if(i>0){
						//adding separator
						View seperatorView = new View(QuizPagesActivity.this);
						seperatorView.setLayoutParams(new RadioGroup.LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleForDensity(QuizPagesActivity.this, 1)));
						seperatorView.setBackgroundColor(Color.parseColor("#DEDEDE"));
						listView.addView(seperatorView);
					}
					//create final quiz page to pass the parameter to onclick listener (optionsVO).
					final OptionsVO option = (OptionsVO) quizPage.getOptionList().get(i);

					final CheckBox editText = new CheckBox(QuizPagesActivity.this);


					String qitem = Utils.decodeUnicodeEscapes(option.get_O());
					editText.setTextSize(18);
					editText.setTypeface(lightTypeface);
					editText.setTextColor(Color.BLACK);
					editText.setText(qitem);
					editText.setBackgroundColor(Color.WHITE);
					editText.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					editText.setPadding(
							//left,top,right,bottom
							Utils.scaleForDensity(QuizPagesActivity.this, 46), 0, 0, 0);

					//changing the checkbox tick mark drawable as per the condition (quiz or survey)
					if(AppState.getInstance().getCurrentData().getType().equalsIgnoreCase("s")){
						editText.setButtonDrawable(R.drawable.checkbox_selector_survey);
					} 
					else if(AppState.getInstance().getCurrentData().getType().equalsIgnoreCase("q")){
						editText.setButtonDrawable(R.drawable.checkbox_selector_quiz);
					}
					//if exist the value "option.getindex" in "quizPage.getSelected_Index_To_Show"==> the value exist for it. 
					//so add this index into the answer map and remove it from selected_Index_To_Show array
					if(quizPage.getSelected_Index_To_Show().contains(Integer.valueOf(option.getIndex()))){
						if(!quizPage.getAnswerMap().containsKey(Integer.valueOf(option.getIndex()))){
							quizPage.getAnswerMap().put(Integer.valueOf(option.getIndex()),String.valueOf((option.getIndex()+1)));
						}
						for(int j=0;j< AppState.getInstance().getCurrentData().getQuizList().get(position).getSelected_Index_To_Show().size();j++){
							if(quizPage.getSelected_Index_To_Show().get(j).intValue() == option.getIndex()){
								quizPage.getSelected_Index_To_Show().remove(j);break;
							}
						}
					}

					// The checked state is set before the change listener is attached, so
					// restoring it does not write to the answer map a second time.
					if(quizPage.getAnswerMap().containsKey(Integer.valueOf(option.getIndex()))){
						editText.setChecked(true);
					}
					else{
						editText.setChecked(false);
					}

					listView.addView(editText);
					
					if(showAnswers){
						editText.setClickable(false);	
						// In show-answers mode the saved one-based positions check the boxes, and
						// each option gets a right or wrong icon as in MCQ.
						if(selectedOptionsToShow.contains(i+1)){
							editText.setChecked(true);
						}
						boolean isCorrectAnswer =false;
						for(String correctOption : correctOptions){
							if(correctOption.equals(option.get_O())){
								isCorrectAnswer = true;
								break;
							}
						}
						//add special drawable at the end of text view.
						Drawable img = (isCorrectAnswer)?getResources().getDrawable(R.mipmap.img_right_answer):getResources().getDrawable(R.mipmap.img_wrong_answer);
						editText.setCompoundDrawablesWithIntrinsicBounds(
								null  /*left*/,
								null, /*top*/
								img, /*right*/
								null);/*bottom*/

					}else{
					// Checking adds an index to index+1 entry and unchecking removes it, so the
					// map holds every checked option at the same time.
					editText.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							//is button checked then add the answer to list. or else remove the answer.
							if(isChecked){
								if(!quizPage.getAnswerMap().containsKey(Integer.valueOf(option.getIndex()))){
									quizPage.getAnswerMap().put(Integer.valueOf(option.getIndex()),String.valueOf((option.getIndex()+1)));
								}
							}
							else{
								if(quizPage.getAnswerMap().containsKey(Integer.valueOf(option.getIndex()))){
									quizPage.getAnswerMap().remove(Integer.valueOf(option.getIndex()));
								}
							}
						}
					});
				}
					
				}
			}
			/////// drop down question/////////////
			else if(qType.equalsIgnoreCase("dropdown")){
				//hiding the listview and the radio group for the dropdown question type
				listView.setVisibility(View.GONE);
				// The dropdown hides both option containers and fills the spinner with the raw
				// option texts, which are not passed through the unicode decoding used by the
				// other types.
				radioGroup.setVisibility(View.GONE);
				final Spinner spinner = (Spinner)layout.findViewById(R.id.spinner);
				spinner.setVisibility(View.VISIBLE);

				String[] spinnerArray = new String[quizPage.getOptionList().size()];
				//loop for storing the options to the array to be set to spinner adapter
				for(int i=0;i<quizPage.getOptionList().size();i++){
					spinnerArray[i] = quizPage.getOptionList().get(i).get_O();
				}

				ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(QuizPagesActivity.this, android.R.layout.simple_spinner_dropdown_item, spinnerArray);
				spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(spinnerAdapter);

				//set the listener to the spinner
				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {

						try{
							// Here position is the spinner row, which is also used as the index
							// into the option list.
							final OptionsVO option = quizPage.getOptionList().get(position);
							//first clear the map and then put the selected option.

							if(!quizPage.getAnswerMap().containsKey(Integer.valueOf(option.getIndex()))){
								quizPage.getAnswerMap().clear();
								quizPage.getAnswerMap().put(Integer.valueOf(option.getIndex()),String.valueOf((option.getIndex()+1)));
							}
						}
						catch(Exception ex){
							Utils.logException(ex,"onItemSelected",QuizPagesActivity.class.getSimpleName());
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						//nothing to do by default.
					}
				});

				//setting the previous answered question if current question map size=1, else  get from queivo.
				if(quizPage.getAnswerMap().size()==1){
					try{
						Iterator<Integer> iterator = quizPage.getAnswerMap().keySet().iterator();
						int selectedIndex=0;
						while(iterator.hasNext()){
							selectedIndex = (Integer)iterator.next();
						}
						spinner.setSelection(selectedIndex);
					}
					catch(Exception ex){
						Utils.logException(ex,"instantiateItem",QuizPagesActivity.class.getSimpleName());
					}
				}
				else if(quizPage.getSelected_Index_To_Show().size() > 0 && quizPage.getSelected_Index_To_Show().get(0).intValue() >= 0){
					spinner.setSelection(quizPage.getSelected_Index_To_Show().get(0).intValue());
					//clearing the array.
					quizPage.getSelected_Index_To_Show().clear();
				}
			}

			////////////subjective type question/////////

			else if(qType.equalsIgnoreCase("sub")){

				// Subjective questions hide only the radio group and add a single-line text field
				// to the list container, prefilled with the stored answer.
				radioGroup.setVisibility(View.GONE);
				final EditText editText = new EditText(QuizPagesActivity.this);
				editText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
				editText.setHint(Html.fromHtml("<small><i>Type your response...</i></small>"));
				editText.setHintTextColor(getResources().getColor(R.color.light_gray));
				editText.setText(quizPage.getSubAns());
				editText.setSingleLine(true);
				editText.setBackgroundColor(Color.WHITE);
				final int margin = Utils.scaleForDensity(QuizPagesActivity.this, 5);

				final int padding = Utils.scaleForDensity(QuizPagesActivity.this, 10);

				//giving padding
				editText.setPadding(padding,padding,padding,padding);
				//apply font
				editText.setTypeface(lightTypeface);

				editText.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Every edit overwrites the question's subjective answer, so the latest
						// text is what buildSubmitJson sends.
						quizPage.setSubAns(s.toString());
					}
				});
				listView.addView(editText);

			}
			else if(qType.equalsIgnoreCase("rating")){
				// The rating answer is stored under key 0 as the whole-number rating; for example,
				// 3.5 stars is stored as "3".
				listView.setVisibility(View.GONE);
				radioGroup.setVisibility(View.GONE);
				ratingBar.setVisibility(View.VISIBLE);
				ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar, float rating,
							boolean fromUser) {
						quizPage.getAnswerMap().clear();
						quizPage.getAnswerMap().put(Integer.valueOf(0),String.valueOf((int)rating));
					}
				});
				//if user has already answered the question, setting that rating to ratingbar.
				if(quizPage.getAnswerMap().size() > 0){
					try{
						// Restores the rating from key 0. A value that is not a number is ignored
						// and the bar stays at its default.
						ratingBar.setRating(Integer.parseInt(quizPage.getAnswerMap().get(0)));
					}
					catch(Exception ex){

					}
				}
				
			}

			// The page is added to the container here, and the same view is returned as the page
			// key.
			container.addView(layout);


			return layout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {  
			// With the offscreen limit equal to the count, pages are removed only when the pager
			// drops them.
			container.removeView((View) object);
		}
	}


	/*
	 * getting the submit JSON to submit user quiz/survey data
	 */
	public final String buildSubmitJson(){
		JSONObject jsonToSubmit = new JSONObject();
		JSONObject dataObj = new JSONObject();
		try {
			dataObj.put("uid", DownloadDatabase.getInstance().getUserId(AppState.getInstance().getDeviceId(this)));
			dataObj.put("channelid", DownloadDatabase.getInstance().getChannelId(AppState.getInstance().getDeviceId(QuizPagesActivity.this),QuizPagesActivity.this));
			dataObj.put("cid", AppState.getInstance().getCurrentData().getCid());
			// time_spent is the stored watched time plus the seconds counted in this visit.
			dataObj.put("time_spent", AppState.getInstance().getCurrentData().getSlideWatchedTime() + timeSpent);
			JSONArray optionSelected = new JSONArray();

			//sorting the quiz oages according to the question id
			Collections.sort(quizPages, new Comparator<QuizPagesVO>(){
				@Override
				public int compare(QuizPagesVO quizPage1, QuizPagesVO quizPage2) {
					int id1 = Integer.parseInt(quizPage1.getId().split("_")[1]);
					int id2 = Integer.parseInt(quizPage2.getId().split("_")[1]);
					if(id1 < id2){
						return -1;
					}
					else if(id1 > id2){
						return 1;
					}
					else{
						return 0;
					}
				}});


			for(int index = 0; index < quizPages.size(); index++){
				JSONObject qObj = new JSONObject();
				qObj.put("qtype",quizPages.get(index).getqType());
				JSONArray ansArray = new JSONArray();

				//if it is subjective question then it takes sub Answer from the QuizPagesVO obj.
				if(quizPages.get(index).getqType().equalsIgnoreCase("Sub")){
					ansArray.put(quizPages.get(index).getSubAns());
					qObj.put("o", ansArray);
				}
				else{
					//this is multiChoice selection Question, so getting the selected values whcih are in Map(key - value)
					//~value is passed to server.
					Set<Integer> indexKeySet = quizPages.get(index).getAnswerMap().keySet();
					for(Integer key : indexKeySet){
						ansArray.put(quizPages.get(index).getAnswerMap().get(key));
					}

					qObj.put("o", ansArray);
					//saving the answers to database.
					if(DownloadDatabase.getInstance().getSavedAnswers(quizPages.get(index).getId()).length() == 0){
						DownloadDatabase.getInstance().insertAnswers(quizPages.get(index).getId(), ansArray);
					}
					else{
						DownloadDatabase.getInstance().updateAnswers(quizPages.get(index).getId(), ansArray);
					}

				}
				optionSelected.put(qObj);
			}

			dataObj.put("options_selected", optionSelected);
			if(AppState.getInstance().getCurrentData().getType().equalsIgnoreCase("q")){
				jsonToSubmit.put("type", "quizWatched");
			}
			else{
				jsonToSubmit.put("type", "surveyWatched");
			}

			jsonToSubmit.put("data", dataObj);

		} catch (Exception e) {
			Utils.logException(e, "putQuizSurveyRequestJson", QuizPagesActivity.class.getSimpleName());
		}
		return jsonToSubmit.toString();
	}
	@Override
	public void onBackPressed() {
		//showing confirmation message.do you really want to leave the quiz/survey.
		showConfirmation(false);
	}


	/*
	 * increments once per second and acts as a timer.
	 */
	public final void startTimer(){
		try {
			timer = new Timer();
			timer.scheduleAtFixedRate(new TimerTask() { 
				@Override 
				public void run() { 
					timeSpent++; 
				} 
			}, 0, 1000);
		} catch (Exception e) {
			Utils.logException(e, "setDronaTimer", "QuizPagesActivity");
		}
	}

	/*
	 * stoping the the timer while page paused
	 */
	@Override
	public void onPause() {
		//canceling the timer while pausing the screen
		if (timer != null) {
			timer.cancel();
		}
		Utils.sendAppTimeSpentOnScreenSleep(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		//calling the start timer when resuming.
		startTimer();
		Utils.initAppTimer();
		// A new timer is started on every resume, and the finish receiver is registered again each
		// time.
		pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
		Utils.onAppResumed(this, pauseResumePrefs);
		registerFinishReceiver();

		super.onResume();
	}
	@Override
	public void onDestroy() {
		// The receiver is unregistered only when the activity is destroyed.
		Utils.unregisterReceiverSafely(this, receiver);
		super.onDestroy();
	}
	/*
	 * on click method to handle button clicks
	 */
	@Override
	public void onClick(View v) {

		// btnNext submits only on the last page when its label equals the submit string, finishes
		// when the label equals ok, and otherwise moves to the next page.
		switch(v.getId()){
		case R.id.categoryNameSection:
			toggleQuestionMenu();
			break;
		case R.id.backSection:
			showConfirmation(false);
			break;
		case R.id.btnNext:
			
			
			if(currentPage == quizPages.size()-1 && nextButton.getText().toString().trim().equals(getResources().getString(R.string.submit))){

				// The submit and next buttons are disabled before the dialog opens, so repeated
				// taps cannot open more dialogs. The dialog's negative and close buttons enable
				// them again. With no network, a message is shown and the screen closes.
				if(Utils.isNetworkConnected(QuizPagesActivity.this)){
					submitSection.setEnabled(false);
					nextButton.setEnabled(false);
					showConfirmation(true);
				}
				else{
					DialogHelper.showDialog(QuizPagesActivity.this, getResources().getString(R.string.systemmessage),getResources().getString(R.string.no_connectivity), 11 , 0,false,"");
					QuizPagesActivity.this.finish();
				}
			}
			else if(currentPage == quizPages.size()-1 && nextButton.getText().toString().trim().equals(getResources().getString(R.string.ok))){
				QuizPagesActivity.this.finish();
			}
			else{
				viewPager.setCurrentItem(currentPage+1,true);
			}

			break;
		case R.id.btnPrevious:
			//previous button
			//moving to the previous page only when not on the first page
			if(currentPage > 0) viewPager.setCurrentItem(currentPage-1,true);
			break;

		case R.id.submitSection:

			// The top bar submit section starts the same confirmation from any page, not only the
			// last one.
			if(Utils.isNetworkConnected(QuizPagesActivity.this)){
				submitSection.setEnabled(false);
				nextButton.setEnabled(false);
				showConfirmation(true);
			}
			else{
				DialogHelper.showDialog(QuizPagesActivity.this, getResources().getString(R.string.systemmessage),getResources().getString(R.string.no_connectivity), 11 , 0,false,"");
				QuizPagesActivity.this.finish();
			}
			break;
		}
	}

	/*
	 * initiating the categorySection button to be handled by on click method.
	 */
	public void initButtons() {
		ViewBinder.setOnClickListener(categorySection, this);
		ViewBinder.setOnClickListener(backSection, this);
		ViewBinder.setOnClickListener(submitSection,this);
		ViewBinder.setOnClickListener(previousButton,this);
		ViewBinder.setOnClickListener(nextButton, this);

		// The previous button starts unclickable to match the first page. onPageSelected changes
		// it after that.
		previousButton.setClickable(false);

		categorySection.setBackgroundResource(R.drawable.button_pressed);
		backSection.setBackgroundResource(R.drawable.button_pressed);
		submitSection.setBackgroundResource(R.drawable.button_pressed);

	}

	//toggling the sliding menu
	public final void toggleQuestionMenu(){
		// The menu's visibility decides the direction: a hidden menu slides down into view, and a
		// visible one slides up and is hidden.
		if(questionMenuList.getVisibility() == View.GONE){
			questionMenuList.setAnimation(AnimationUtils.loadAnimation(this,R.anim.slide_top_to_bottom));
			questionMenuList.setVisibility(View.VISIBLE);
		}
		else{
			questionMenuList.setAnimation(AnimationUtils.loadAnimation(this,R.anim.slide_bottom_to_top));
			questionMenuList.setVisibility(View.GONE);
		}

	}

	/*
	 * custom list adpater to display category
	 * in list view
	 */
	public class QuestionMenuAdapter extends BaseAdapter{

		public LayoutInflater inflater;
		public ArrayList<QuizPagesVO> items;

		public QuestionMenuAdapter(ArrayList<QuizPagesVO> questionArray){
			inflater = LayoutInflater.from(QuizPagesActivity.this);
			items = new ArrayList<QuizPagesVO>();
			for(int i=0;i<questionArray.size();i++){
				QuizPagesVO qPage = new QuizPagesVO();
				qPage.setQuestion(getResources().getString(R.string.single_question)+" "+(i+1));
				items.add(qPage);
			}

		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final QuizPagesVO categoryObj = (QuizPagesVO) getItem(position);

			// A new row view is inflated for every call, and the recycled convertView passed in is
			// not reused.
			convertView = inflater.inflate(R.layout.sliding_menu_item, null);

			//display category in the list view.
			TextView menuItemView = (TextView)convertView.findViewById(R.id.menu_description);
			menuItemView.setTypeface(lightTypeface);
			menuItemView.setText(getResources().getString(R.string.single_question)+" "+(position+1));
			//giving padding of 5dp
			int padding = Utils.scaleForDensity(QuizPagesActivity.this, 5);
			menuItemView.setPadding(0, padding, 0, padding);

			ViewBinder.setOnClickListener(convertView, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try{
						viewPager.setCurrentItem(position);
						questionMenuList.setAnimation(AnimationUtils.loadAnimation(QuizPagesActivity.this,R.anim.slide_bottom_to_top));
						questionMenuList.setVisibility(View.GONE);
					}
					catch(Exception e){

					}

				}
			});
			return convertView;
		}

	}

	/*
	 * register receiver for quit application
	 */
	private void registerFinishReceiver() {
		// Listens for the "finish_all_activities_close_app" action at priority 1. Any failure to
		// register is ignored.
		try {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.setPriority(1);
			intentFilter.addAction("finish_all_activities_close_app");
			Utils.registerLocalReceiver(this, intentFilter, receiver);
		} catch (Exception e) { }
	}

	/*
	 * End the activity on receiving broadcast message.
	 */
	public class FinishAllReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Finishes this screen when the shared close-app action arrives.
				if(intent.getAction().equals("finish_all_activities_close_app")){
					QuizPagesActivity.this.finish();
				}
			} catch(Exception e) {

			}
		}
	}

	/**
	 * Adds timeSpent to the stored watched time, saves the current data under its cid, and also
	 * updates the saved-downloads record when one exists. Callers must zero timeSpent afterwards,
	 * as onStop and resetQuiz do, or the same seconds are added again.
	 */
	public final void saveProgress(){
		//update the total time spent by the use in this quiz/survey to AppState and database
		AppState.getInstance().getCurrentData().setSlideWatchedTime(AppState.getInstance().getCurrentData().getSlideWatchedTime() + timeSpent);
		//updating the db also
		DownloadDatabase.getInstance().saveDataVO(AppState.getInstance().getCurrentData().getCid(), AppState.getInstance().getCurrentData());
		if(DownloadDatabase.getInstance().recordExists(AppState.getInstance().getCurrentData().getCid(), "saveToDownloads", "_cid")){
			DownloadDatabase.getInstance().updateDownload(AppState.getInstance().getCurrentData().getCid(), AppState.getInstance().getCurrentData());
		}
	}

	public final void populateQuestionMenu(){
		try {
			//setting width of the menu
			int slidingMenuWidth = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.6);
			questionMenuList.getLayoutParams().width = slidingMenuWidth;
			//creating adapter for menu
			QuestionMenuAdapter quizPageAdapter = new QuestionMenuAdapter(AppState.getInstance().getCurrentData().getQuizList());
			questionMenuList.setAdapter(quizPageAdapter);
		} catch (Exception e) {}

	}

	public final void showConfirmation(final boolean isSubmit){
		try{

			// The dialog gets the full display width and the top bar's height, and the isSubmit
			// flag picks between the submit prompt and the exit prompt.
			confirmDialog = new ConfirmDialog(QuizPagesActivity.this,android.R.style.Theme_Dialog);
			int height = topBarSection.getLayoutParams().height;
			int width = getWindowManager().getDefaultDisplay().getWidth();
			if(isSubmit){
				confirmDialog.setup(getResources().getString(R.string.yes)/*positive*/, getResources().getString(R.string.no)/*negative*/, getResources().getString(R.string.submit_quiz)/*title*/,getResources().getString(R.string.confirmation)/*headerLabel*/,false,width,height);
			}
			else{
				confirmDialog.setup(getResources().getString(R.string.yes)/*positive*/, getResources().getString(R.string.no)/*negative*/, getResources().getString(R.string.exit_quiz)/*title*/,getResources().getString(R.string.confirmation)/*headerLabel*/,false,width,height);
			}
			ViewBinder.setOnClickListener(confirmDialog.getPositiveButton(), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//on click event of positive button
					if(Utils.isNetworkConnected(QuizPagesActivity.this)){
						// When online and submitting, any earlier task is cancelled and a new one
						// runs on the shared thread pool, so the network post stays off the main
						// thread.
						if(isSubmit){
							confirmDialog.dismiss();
							if (contenttask != null) {
								contenttask.cancel(true);
							}
							//submitting to server in background
							contenttask = new ContentAccessTask(QuizPagesActivity.this);
							contenttask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
						else{
							// For the exit prompt, an open question menu is closed instead of
							// leaving the screen.
							closeMenuOrFinish();
						}
					}
					else{
						// When offline, the screen always closes, and the no-connectivity message
						// is shown only for a submission.
						if(isSubmit){
							DialogHelper.showDialog(QuizPagesActivity.this, getResources().getString(R.string.systemmessage),getResources().getString(R.string.no_connectivity), 11 , 0,false,"");
						}
						 QuizPagesActivity.this.finish();
					}

				}
			});
			ViewBinder.setOnClickListener(confirmDialog.getNegativeButton(), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//on click event of negative button
					confirmDialog.dismiss();
					// Declining restores the buttons, but the submit section stays disabled in
					// show-answers mode.
					if(!showAnswers) submitSection.setEnabled(true);
					nextButton.setEnabled(true);
				}
			});
			ViewBinder.setOnClickListener(confirmDialog.getCloseButton(), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//on click event of close button
					confirmDialog.dismiss();
					if(!showAnswers) submitSection.setEnabled(true);
					nextButton.setEnabled(true);
				}
			}); 
		}
		catch(Exception ex){
			Utils.logException(ex,"showMessageForConfirmation", QuizPagesActivity.class.getSimpleName());
		}
	}
	public final void closeMenuOrFinish() {
		// The menu is closed with the same slide-up animation that the toggle uses.
		if(questionMenuList.getVisibility() == View.VISIBLE){
			questionMenuList.setAnimation(AnimationUtils.loadAnimation(QuizPagesActivity.this,R.anim.slide_bottom_to_top));
			questionMenuList.setVisibility(View.GONE);
		}
		else{
			QuizPagesActivity.this.finish();
		}
	}
	/**
	 * Runs the submission. The network is checked again on the worker thread and "offline" is
	 * returned if it is down; otherwise the overlay is shown and buildSubmitJson is posted to
	 * "ContentAccessed.aspx". Any exception leaves the response null, which onPostExecute treats
	 * as a timeout.
	 */
	public class ContentAccessTask extends AsyncTask<Void, Void, String> {
		public Context context;
		public ApiClient api;
		public String response;

		public ContentAccessTask(Context context) {
			this.context = context;
			api = new ApiClient(context);
		}

		@Override
		public String doInBackground(Void... params) {
			try {
				if(!Utils.isNetworkConnected(context)){
					return "offline";
				}
				// publishProgress is used so that onProgressUpdate shows the overlay on the main
				// thread before the blocking post.
				publishProgress();
				response = api.post(buildSubmitJson(),"ContentAccessed.aspx", 9088);

			} catch (Exception e) {	
			}
			return response;
		}

		@Override
		public void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			submittingOverlay.setVisibility(View.VISIBLE);
			submittingOverlay.setEnabled(false);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();	
		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);	
			submittingOverlay.setVisibility(View.GONE);
			try {
				if(result != null && !result.equals("offline") && !result.equals("timedout") ){
					JSONObject jsonObj = new JSONObject(result);
					if(jsonObj.has("success")){
						if(jsonObj.has("result")){
							String resultMessage = jsonObj.optString("result");

							//decrementing channel unviewed count here
							int existingUnviewed = DownloadDatabase.getInstance().getUnviewedCount(AppState.getInstance().getCurrentData().getCid());
							if(existingUnviewed > 0){
								DownloadDatabase.getInstance().setUnviewedCount(AppState.getInstance().getCurrentData().getCid(), existingUnviewed -1);
							}

							//clearing the previous chosen answers.
							resetQuiz();
							//refreshing the viewpager.
							viewPager.getAdapter().notifyDataSetChanged();
							//show dialog to the user about the result.
							if(AppState.getInstance().getCurrentData().getQuiz_mode().equals("p")){
							DialogHelper.showDialog(context, getResources().getString(R.string.systemmessage),resultMessage, 27 , 0,false,"");
							}else{
							DialogHelper.showDialog(context, getResources().getString(R.string.systemmessage),resultMessage, 11 , 0,false,"");

							}
							QuizPagesActivity.this.finish();
						}
						else if(AppState.getInstance().getCurrentData().getType().equalsIgnoreCase("s")){
							//in case of survey, the success response has no result.
							resetQuiz();
							viewPager.getAdapter().notifyDataSetChanged();
							DialogHelper.showDialog(context, getResources().getString(R.string.systemmessage),getResources().getString(R.string.survey_completed), 11 , 0,false,"");
							QuizPagesActivity.this.finish();
						}
					}
					else if(jsonObj.has("resp")){
						//failure response received, the score has to be submitted later.
						DialogHelper.showDialog(context, getResources().getString(R.string.systemmessage),getResources().getString(R.string.submit_score_later), 11 , 0,false,"");
						QuizPagesActivity.this.finish();
					}
				}
				else if("offline".equals(result)){
					DialogHelper.showDialog(context, getResources().getString(R.string.systemmessage),getResources().getString(R.string.no_connectivity), 11 , 0,false,"");
					QuizPagesActivity.this.finish();
				}
				else if(result == null || result.equals("timedout")){
					DialogHelper.showDialog(context, getResources().getString(R.string.systemmessage),getResources().getString(R.string.connection_timeout_exception), 11 , 0,false,"");
					submitSection.setEnabled(true);
					nextButton.setEnabled(true);
				}

			} catch (Exception e) {	}
		}
	}

	//clearing the answers and reletd data after the submission.
	public final void resetQuiz(){
		//loop through each slides.
		//quizpagesVO

		//clear each entry.
		//1. map
		//2. ansArray
		//2. subAns
		try{

			// Clears the answer list, the answer map and the subjective answer of every question.
			// It then stops the timer, zeroes both counters and saves. Because timeSpent is
			// already zero, saveProgress stores a watched time of 0. Exceptions are ignored.
			for(int i=0;i<AppState.getInstance().getCurrentData().getQuizList().size();i++){
				AppState.getInstance().getCurrentData().getQuizList().get(i).getAnslist().clear();
				AppState.getInstance().getCurrentData().getQuizList().get(i).getAnswerMap().clear();
				AppState.getInstance().getCurrentData().getQuizList().get(i).setSubAns("");
			}
			//canceling the timer
			if(timer != null) {
				timer.cancel();
				timeSpent = 0;
			}
			AppState.getInstance().getCurrentData().setSlideWatchedTime(0);
			saveProgress();
		}
		catch(Exception ex){
			
		}
	}

}
