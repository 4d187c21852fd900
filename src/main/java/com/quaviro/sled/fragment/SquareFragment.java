/*
 * Builds a square home screen that fetches one BlogSquareHomePageModel on a worker thread and
 * fills project and topic tiles in either a four-tile or a two-tile layout, depending on list
 * size. initViews looks up every view and attaches one shared click listener. loadSquareData
 * writes the fetched lists into projectModel and topicModel, and that listener later reads them by
 * fixed index. The views must be assigned before the fetched data is applied, because
 * loadSquareData uses them directly. Screens opened with PRIJECT_DETALED_CALLBACK trigger a full
 * reload when they return RESULT_OK; the other screens return without reloading.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.link.business.SquareData;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.model.BlogProjectTopicModel;
import com.quaviro.sled.model.BlogSquareHomePageModel;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.SearchBarView;

import java.util.ArrayList;
import java.util.List;

public class SquareFragment extends CMBaseFragment {
    private SearchBarView searchBarView;
    private ImageView backView;
    private LinearLayout msFocusa;
    private LinearLayout myProject;
    /**
     * The four square_project containers form the four-tile project layout, which shows when more
     * than three projects load. Each one is a click target for myProjectOnClickListener.
     */
    private LinearLayout squareProjectOne;
    private LinearLayout squareProjectTwo;
    private LinearLayout squareProjectThree;
    private LinearLayout squareProjectFour;
    private LinearLayout msHotTopic;
    private LinearLayout squarePopularDynamic;
    private ScrollView microblogScrollView;
    private LinearLayout uploadSquare;
    private TextView textProjectOne;
    private TextView textProjectTwo;
    private TextView textProjectThree;
    private TextView textProjectFour;
    private TextView textInterestOne;
    private TextView textInterestTwo;
    private TextView textInterestThree;
    private TextView textInterestFour;
    /**
     * The two seed_square_project containers form the two-tile project layout, which is used when
     * two or three projects load.
     */
    private LinearLayout seedSquareProjectOne;
    private LinearLayout seedSquareProjectTwo;
    private LinearLayout squareInterestOne;
    private LinearLayout squareInterestTwo;
    private LinearLayout squareInterestThree;
    private LinearLayout squareInterestFour;

    /**
     * Text views inside the two-tile layouts. loadSquareData writes plain titles here, without the
     * '#' wrapping that the four-tile topic text gets.
     */
    private TextView seedSquareTextOne;
    private TextView seedSquareTextTwo;
    private TextView seedSquareInterestTextOne;
    private TextView seedSquareInterestTextTwo;
    private LinearLayout seedSquareInterestOne;
    private LinearLayout seedSquareInterestTwo;
    /**
     * loadSquareData switches the visibility of these containers so that at most one project
     * layout and one topic layout shows at a time.
     */
    private LinearLayout projectTwo;
    private LinearLayout interestTwo;
    private LinearLayout projectQuads;
    private LinearLayout interestQuads;
    private TextView contentView;


    /**
     * Both lists start empty, so the size guards in the click listener make every data tile do
     * nothing before the first load. loadSquareData then replaces them with the model's own lists.
     */
    private List<BlogProjectTopicModel> projectModel = new ArrayList<>();
    private List<BlogProjectTopicModel> topicModel = new ArrayList<>();

    /**
     * Request code for the screens whose OK result should refresh this page. onActivityResult
     * compares against it.
     */
    public static final int PRIJECT_DETALED_CALLBACK = 0x104;
    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout_ attributes on the layout's root element
        // are not resolved against the container.
        return inflater.inflate(R.layout.activity_microblog_square, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fetch starts once the view exists. The Runnable it posts writes into the views
        // looked up in initViews.
        setLoadData();
    }

    private void setLoadData() {
        // Each call starts its own thread, and that includes every reload triggered from
        // onActivityResult.
        new Thread() {
            @Override
            public void run() {
                // The fetch itself runs on the worker thread. Only its result is handed to the
                // Runnable, which is why the variable is final.
                final BlogSquareHomePageModel squareHomePageModel = SquareData.squareHomePage();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result counts as a failed load. The loader is hidden so the
                        // scroll view shows, and a localized load-failed toast appears. The stored
                        // lists and tiles keep whatever the previous load put there.
                        if (squareHomePageModel == null) {
                            hideLoader();
                            Toast.makeText(getActivity(), UITools.getLocaleTextResource(R.string.load_failed), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        System.out.println("squareHomePageModel==" + squareHomePageModel.getProjectModel().size());
                       loadSquareData(squareHomePageModel);
                    }
                });

            }
        }.start();
    }

    /**
     * Fills in the project and topic sections; both lists are also stored for the click handler.
     */
    private void loadSquareData(BlogSquareHomePageModel squareHomePageModel) {
        // The lists are stored by reference, so the click listener always indexes into whatever
        // the latest successful load returned.
        projectModel = squareHomePageModel.getProjectModel();
        topicModel = squareHomePageModel.getTopicModel();
        // Project layout choice: with 6 projects, the first four titles go to the quad text views
        // and only projectQuads shows. With 2 or 3 projects, the first two titles go to the seed
        // texts and only projectTwo shows. With exactly 1 project, both layouts are hidden. With 0
        // projects, nothing is changed.
        if(projectModel.size() != 0) {
            if(projectModel.size() > 3) {
                textProjectOne.setText(projectModel.get(0).getTitle());
                textProjectTwo.setText(projectModel.get(1).getTitle());
                textProjectThree.setText(projectModel.get(2).getTitle());
                textProjectFour.setText(projectModel.get(3).getTitle());
                projectTwo.setVisibility(View.GONE);
                projectQuads.setVisibility(View.VISIBLE);
            }else if(projectModel.size() == 1) {
                projectTwo.setVisibility(View.GONE);
                projectQuads.setVisibility(View.GONE);
            }else {
                seedSquareTextOne.setText(projectModel.get(0).getTitle());
                seedSquareTextTwo.setText(projectModel.get(1).getTitle());
                projectTwo.setVisibility(View.VISIBLE);
                projectQuads.setVisibility(View.GONE);
            }
        }
        // Topics follow the same size rules as projects. In the four-tile layout each title is
        // wrapped in '#', so "cats" shows as "#cats#". The two-tile layout shows the title
        // unchanged.
        if(topicModel.size() != 0) {
            if(topicModel.size() > 3) {
                String valueTitle_1 = "#" + topicModel.get(0).getTitle() + "#";
                String valueTitle_2 = "#" + topicModel.get(1).getTitle() + "#";
                String valueTitle_3 = "#" + topicModel.get(2).getTitle() + "#";
                String valueTitle_4 = "#" + topicModel.get(3).getTitle() + "#";
                textInterestOne.setText(valueTitle_1);
                textInterestTwo.setText(valueTitle_2);
                textInterestThree.setText(valueTitle_3);
                textInterestFour.setText(valueTitle_4);
                interestTwo.setVisibility(View.GONE);
                interestQuads.setVisibility(View.VISIBLE);
            }else if(topicModel.size() == 1) {
                interestTwo.setVisibility(View.GONE);
                interestQuads.setVisibility(View.GONE);
            }else {
                String valueTitle_1 =topicModel.get(0).getTitle();
                String valueTitle_2 =topicModel.get(1).getTitle();
                seedSquareInterestTextOne.setText(valueTitle_1);
                seedSquareInterestTextTwo.setText(valueTitle_2);
                interestTwo.setVisibility(View.VISIBLE);
                interestQuads.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow closes the screen through the base class's finish().
                finish();
            }
        });
        searchBarView.addTextChangedListener(new TextWatcher() {
            String lastWhereValue = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The search box only opens the search screen; it takes no typing here
        EditText et = (EditText) searchBarView.findViewById(R.id.search_bar_textbox_view);
        // TYPE_NULL stops the field from taking typed input, so a tap goes to the click listener
        // below and opens the search screen instead of starting an edit.
        et.setInputType(InputType.TYPE_NULL);
        et.setInputType(InputType.TYPE_NULL);
        et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search opens SquareSearchFragment hosted by NormalFragmentActivity, with no
                // extras.
                Intent sSearchIntent = NormalFragmentActivity.makeIntent(getActivity(), SquareSearchFragment.class);
                startActivity(sSearchIntent);
            }
        });
    }

      /**
       * One listener serves every tile and branches on the view id. Each tile reads a fixed index
       * from projectModel or topicModel; a tile whose index is past the end of its list does
       * nothing.
       */
      private View.OnClickListener myProjectOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // All three intents are built on every click, but at most one is started. Each branch
            // fills in only the extras its own screen reads.
            Intent PDOneIntent = NormalFragmentActivity.makeIntent(getActivity(), ProjectDetailedFragment.class);
            Intent myPIntent = NormalFragmentActivity.makeIntent(getActivity(), MicroblogProjectTopicListFragment.class);
            Intent topicListIntent = NormalFragmentActivity.makeIntent(getActivity(), BlogTopicListFragment.class);

            // "My project" opens the project-topic list with type 0 and a request code, so
            // returning from it with RESULT_OK reloads this page.
            if (v.getId() == R.id.my_project) {
                myPIntent.putExtra("pname", UITools.getLocaleTextResource(R.string.my_project));
                myPIntent.putExtra("type", 0);
                startActivityForResult(myPIntent, PRIJECT_DETALED_CALLBACK);

            }else if(v.getId() == R.id.square_project_one && projectModel.size() > 0) {
                PDOneIntent.putExtra("topicId", projectModel.get(0).getTopicId());
                PDOneIntent.putExtra("accountId", projectModel.get(0).getAccountInstanceId());
                startActivityForResult(PDOneIntent, PRIJECT_DETALED_CALLBACK);
            }else if (v.getId() == R.id.square_project_two && projectModel.size() > 1) {
                PDOneIntent.putExtra("topicId", projectModel.get(1).getTopicId());
                PDOneIntent.putExtra("accountId", projectModel.get(1).getAccountInstanceId());
                startActivityForResult(PDOneIntent, PRIJECT_DETALED_CALLBACK);
            }else if (v.getId() == R.id.square_project_three && projectModel.size() > 2) {
                PDOneIntent.putExtra("topicId", projectModel.get(2).getTopicId());
                PDOneIntent.putExtra("accountId", projectModel.get(2).getAccountInstanceId());
                startActivityForResult(PDOneIntent, PRIJECT_DETALED_CALLBACK);
            }else if (v.getId() == R.id.square_project_four && projectModel.size() > 3) {
                PDOneIntent.putExtra("topicId", projectModel.get(3).getTopicId());
                PDOneIntent.putExtra("accountId", projectModel.get(3).getAccountInstanceId());
                startActivityForResult(PDOneIntent, PRIJECT_DETALED_CALLBACK);

            }else if (v.getId() == R.id.seed_square_project_one && projectModel.size() > 0) {
                PDOneIntent.putExtra("topicId", projectModel.get(0).getTopicId());
                PDOneIntent.putExtra("accountId", projectModel.get(0).getAccountInstanceId());
                startActivityForResult(PDOneIntent, PRIJECT_DETALED_CALLBACK);
            }else if (v.getId() == R.id.seed_square_project_two && projectModel.size() > 1) {
                PDOneIntent.putExtra("topicId", projectModel.get(1).getTopicId());
                PDOneIntent.putExtra("accountId", projectModel.get(1).getAccountInstanceId());
                startActivityForResult(PDOneIntent, PRIJECT_DETALED_CALLBACK);
            }

            else if (v.getId() == R.id.square_interest_one && topicModel.size() > 0) {
                topicListIntent.putExtra("topicTitle",topicModel.get(0).getTitle());
                startActivity(topicListIntent);
            }else if (v.getId() == R.id.square_interest_two && topicModel.size() > 1) {
                topicListIntent.putExtra("topicTitle",topicModel.get(1).getTitle());
                startActivity(topicListIntent);
            }else if (v.getId() == R.id.square_interest_three && topicModel.size() > 2) {
                topicListIntent.putExtra("topicTitle",topicModel.get(2).getTitle());
                startActivity(topicListIntent);
            }else if (v.getId() == R.id.square_interest_four && topicModel.size() > 3) {
                topicListIntent.putExtra("topicTitle",topicModel.get(3).getTitle());
                startActivity(topicListIntent);

            }else if (v.getId() == R.id.seed_square_interest_one && topicModel.size() > 0) {
                topicListIntent.putExtra("topicTitle",topicModel.get(0).getTitle());
                startActivity(topicListIntent);
            }else if (v.getId() == R.id.seed_square_interest_two && topicModel.size() > 1) {
                topicListIntent.putExtra("topicTitle",topicModel.get(1).getTitle());
                startActivity(topicListIntent);
            } else if (v.getId() == R.id.ms_hot_topic) {
                myPIntent.putExtra("pname", UITools.getLocaleTextResource(R.string.str_microblog_hot_topic));
                myPIntent.putExtra("type", 1);
                startActivity(myPIntent);
            } else if (v.getId() == R.id.square_popular_dynamic) {
            }
        }
    };
    @Override
    protected void initViews() {
        super.initViews();
        // rootView comes from the base class. Every tappable tile gets the same listener instance,
        // which tells the tiles apart by view id. Each cast assumes the layout uses that view
        // type; a different type throws ClassCastException here.
        searchBarView = (SearchBarView) rootView.findViewById(R.id.square_search_bar_view);
        backView = (ImageView) rootView.findViewById(R.id.back_view);
        msFocusa = (LinearLayout) rootView.findViewById(R.id.ms_focusa);
        myProject = (LinearLayout) rootView.findViewById(R.id.my_project);
        myProject.setOnClickListener(myProjectOnClickListener);
        squareProjectOne = (LinearLayout) rootView.findViewById(R.id.square_project_one);
        squareProjectOne.setOnClickListener(myProjectOnClickListener);
        squareProjectTwo = (LinearLayout) rootView.findViewById(R.id.square_project_two);
        squareProjectTwo.setOnClickListener(myProjectOnClickListener);
        squareProjectThree = (LinearLayout) rootView.findViewById(R.id.square_project_three);
        squareProjectThree.setOnClickListener(myProjectOnClickListener);
        squareProjectFour = (LinearLayout) rootView.findViewById(R.id.square_project_four);
        squareProjectFour.setOnClickListener(myProjectOnClickListener);
        msHotTopic = (LinearLayout) rootView.findViewById(R.id.ms_hot_topic);
        msHotTopic.setOnClickListener(myProjectOnClickListener);
        squarePopularDynamic = (LinearLayout) rootView.findViewById(R.id.square_popular_dynamic);
        squarePopularDynamic.setOnClickListener(myProjectOnClickListener);
        microblogScrollView = (ScrollView) rootView.findViewById(R.id.microblog_scrollView);
        // uploadSquare is the loading panel. showLoader and hideLoader switch it against
        // microblogScrollView.
        uploadSquare = (LinearLayout) rootView.findViewById(R.id.upload);
        textProjectOne = (TextView) rootView.findViewById(R.id.text_project_one);
        textProjectTwo = (TextView) rootView.findViewById(R.id.text_project_two);
        textProjectThree = (TextView) rootView.findViewById(R.id.text_project_three);
        textProjectFour = (TextView) rootView.findViewById(R.id.text_project_four);
        textInterestOne = (TextView) rootView.findViewById(R.id.text_interest_one);
        textInterestTwo = (TextView) rootView.findViewById(R.id.text_interest_two);
        textInterestThree = (TextView) rootView.findViewById(R.id.text_interest_three);
        textInterestFour = (TextView) rootView.findViewById(R.id.text_interest_four);
        seedSquareProjectOne = (LinearLayout) rootView.findViewById(R.id.seed_square_project_one);
        seedSquareProjectTwo = (LinearLayout) rootView.findViewById(R.id.seed_square_project_two);
        squareInterestOne = (LinearLayout) rootView.findViewById(R.id.square_interest_one);
        squareInterestTwo = (LinearLayout) rootView.findViewById(R.id.square_interest_two);
        squareInterestThree = (LinearLayout) rootView.findViewById(R.id.square_interest_three);
        squareInterestFour = (LinearLayout) rootView.findViewById(R.id.square_interest_four);
        // These four containers make up the four-tile topic layout. Their clicks read topicModel
        // indexes 0 to 3.
        squareInterestOne.setOnClickListener(myProjectOnClickListener);
        squareInterestTwo.setOnClickListener(myProjectOnClickListener);
        squareInterestThree.setOnClickListener(myProjectOnClickListener);
        squareInterestFour.setOnClickListener(myProjectOnClickListener);

        seedSquareInterestOne = (LinearLayout) rootView.findViewById(R.id.seed_square_interest_one);
        seedSquareInterestTwo = (LinearLayout) rootView.findViewById(R.id.seed_square_interest_two);

        seedSquareProjectOne.setOnClickListener(myProjectOnClickListener);
        seedSquareProjectTwo.setOnClickListener(myProjectOnClickListener);
        seedSquareInterestOne.setOnClickListener(myProjectOnClickListener);
        seedSquareInterestTwo.setOnClickListener(myProjectOnClickListener);

        seedSquareTextOne = (TextView) rootView.findViewById(R.id.seed_square_text_one);
        seedSquareTextTwo = (TextView) rootView.findViewById(R.id.seed_square_text_two);
        seedSquareInterestTextOne = (TextView) rootView.findViewById(R.id.seed_square_interest_text_one);
        seedSquareInterestTextTwo = (TextView) rootView.findViewById(R.id.seed_square_interest_text_two);

        // These containers are the ones whose visibility loadSquareData toggles. Their children
        // were looked up above.
        projectTwo = (LinearLayout) rootView.findViewById(R.id.project_two);
        interestTwo = (LinearLayout) rootView.findViewById(R.id.interest_two);
        projectQuads = (LinearLayout) rootView.findViewById(R.id.project_quads);
        interestQuads = (LinearLayout) rootView.findViewById(R.id.interest_quads);
        contentView = (TextView) rootView.findViewById(R.id.content_view);


    }


    /**
     * Shows the loading panel and hides the scrollable content. The two views are always set to
     * opposite visibilities.
     */
    private void showLoader() {
        uploadSquare.setVisibility(View.VISIBLE);
        microblogScrollView.setVisibility(View.GONE);
    }

    /**
     * The reverse of showLoader. setLoadData calls it when the fetch returns null, so the content
     * area becomes visible again.
     */
    private void hideLoader() {
        uploadSquare.setVisibility(View.GONE);
        microblogScrollView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The page reloads only when the result is RESULT_OK and the request code is
        // PRIJECT_DETALED_CALLBACK. A cancelled return, or one from a screen started with
        // startActivity, leaves the page as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == SquareFragment.PRIJECT_DETALED_CALLBACK) {
            setLoadData();
        }
        // The base class handling runs after the reload thread has been started.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
