/*
 * Shows one page of eight speech bubble buttons and returns the tapped bubble's drawable id as the
 * host activity's result. newInstance sets the page layout id, and the saved instance state keeps
 * it across recreation. In onCreateView that id decides which eight button ids get this click
 * handler and the shared margins. A tap maps the button id to the drawable of the same name, puts
 * it in the result intent under "ResourceId" and finishes the activity, so one choice closes the
 * picker.
 */
package com.dratero.cartoonistfree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public final class SpeechBubblePageFragment extends Fragment implements View.OnClickListener {

    /**
     * Layout resource id of this page, one of the four speech_bubble_page layouts. It is both what
     * gets inflated and the key for which buttons are wired.
     */
    private int pageId;

    /**
     * Stores the layout id in a plain field, not in fragment arguments. An instance recreated by
     * the system therefore has pageId 0 until onCreateView reads it back from the saved state.
     */
    public static SpeechBubblePageFragment newInstance(int pageId) {
        SpeechBubblePageFragment f = new SpeechBubblePageFragment();
        f.pageId = pageId;
        return f;
    }

    /**
     * Makes this fragment the click listener and sets all four margins to the static
     * SpeechBubbleActivity.bubbleMargin. The cast needs the button's parent to be a LinearLayout.
     * A missing id gives a null view. Either case throws here.
     */
    private void setupBubble(View v, int id) {
        ImageView button = (ImageView) v.findViewById(id);
        button.setOnClickListener(this);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)button.getLayoutParams();
        params.leftMargin = SpeechBubbleActivity.bubbleMargin;
        params.topMargin = SpeechBubbleActivity.bubbleMargin;
        params.rightMargin = SpeechBubbleActivity.bubbleMargin;
        params.bottomMargin = SpeechBubbleActivity.bubbleMargin;
        // Setting the params back makes the view lay itself out again, so the changed margins take
        // effect.
        button.setLayoutParams(params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On recreation the saved id wins. If the key is absent, the first page is used.
        if (savedInstanceState != null) {
            pageId = savedInstanceState.getInt("PageId", R.layout.speech_bubble_page1);
        }

        // Inflated with no parent view; the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(pageId, null);
        // Each case wires the eight buttons of its page, ids n_1 to n_8 for page n. A layout id
        // outside the four still inflates but leaves every button without a listener, so taps do
        // nothing.
        switch (pageId) {
            case R.layout.speech_bubble_page1:
                setupBubble(v, R.id.speech_bubble_1_1);
                setupBubble(v, R.id.speech_bubble_1_2);
                setupBubble(v, R.id.speech_bubble_1_3);
                setupBubble(v, R.id.speech_bubble_1_4);
                setupBubble(v, R.id.speech_bubble_1_5);
                setupBubble(v, R.id.speech_bubble_1_6);
                setupBubble(v, R.id.speech_bubble_1_7);
                setupBubble(v, R.id.speech_bubble_1_8);
                break;
            case R.layout.speech_bubble_page2:
                setupBubble(v, R.id.speech_bubble_2_1);
                setupBubble(v, R.id.speech_bubble_2_2);
                setupBubble(v, R.id.speech_bubble_2_3);
                setupBubble(v, R.id.speech_bubble_2_4);
                setupBubble(v, R.id.speech_bubble_2_5);
                setupBubble(v, R.id.speech_bubble_2_6);
                setupBubble(v, R.id.speech_bubble_2_7);
                setupBubble(v, R.id.speech_bubble_2_8);
                break;
            case R.layout.speech_bubble_page3:
                setupBubble(v, R.id.speech_bubble_3_1);
                setupBubble(v, R.id.speech_bubble_3_2);
                setupBubble(v, R.id.speech_bubble_3_3);
                setupBubble(v, R.id.speech_bubble_3_4);
                setupBubble(v, R.id.speech_bubble_3_5);
                setupBubble(v, R.id.speech_bubble_3_6);
                setupBubble(v, R.id.speech_bubble_3_7);
                setupBubble(v, R.id.speech_bubble_3_8);
                break;
            case R.layout.speech_bubble_page4:
                setupBubble(v, R.id.speech_bubble_4_1);
                setupBubble(v, R.id.speech_bubble_4_2);
                setupBubble(v, R.id.speech_bubble_4_3);
                setupBubble(v, R.id.speech_bubble_4_4);
                setupBubble(v, R.id.speech_bubble_4_5);
                setupBubble(v, R.id.speech_bubble_4_6);
                setupBubble(v, R.id.speech_bubble_4_7);
                setupBubble(v, R.id.speech_bubble_4_8);
                break;
        }
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read back in onCreateView; both use "PageId".
        outState.putInt("PageId", pageId);
    }

    /**
     * Maps the clicked button to its drawable. An unlisted view id leaves resourceId at 0.
     */
    @Override
    public void onClick(View v) {
        Activity a = getActivity();
        int resourceId = 0;
        // Thirty-two cases, eight per page, each mapping button id n_m to drawable n_m. A new
        // bubble needs both a case here and a setupBubble call in onCreateView.
        switch (v.getId()) {
            case R.id.speech_bubble_1_1:
                resourceId = R.drawable.speech_bubble_1_1;
                break;
            case R.id.speech_bubble_1_2:
                resourceId = R.drawable.speech_bubble_1_2;
                break;
            case R.id.speech_bubble_1_3:
                resourceId = R.drawable.speech_bubble_1_3;
                break;
            case R.id.speech_bubble_1_4:
                resourceId = R.drawable.speech_bubble_1_4;
                break;
            case R.id.speech_bubble_1_5:
                resourceId = R.drawable.speech_bubble_1_5;
                break;
            case R.id.speech_bubble_1_6:
                resourceId = R.drawable.speech_bubble_1_6;
                break;
            case R.id.speech_bubble_1_7:
                resourceId = R.drawable.speech_bubble_1_7;
                break;
            case R.id.speech_bubble_1_8:
                resourceId = R.drawable.speech_bubble_1_8;
                break;
            case R.id.speech_bubble_2_1:
                resourceId = R.drawable.speech_bubble_2_1;
                break;
            case R.id.speech_bubble_2_2:
                resourceId = R.drawable.speech_bubble_2_2;
                break;
            case R.id.speech_bubble_2_3:
                resourceId = R.drawable.speech_bubble_2_3;
                break;
            case R.id.speech_bubble_2_4:
                resourceId = R.drawable.speech_bubble_2_4;
                break;
            case R.id.speech_bubble_2_5:
                resourceId = R.drawable.speech_bubble_2_5;
                break;
            case R.id.speech_bubble_2_6:
                resourceId = R.drawable.speech_bubble_2_6;
                break;
            case R.id.speech_bubble_2_7:
                resourceId = R.drawable.speech_bubble_2_7;
                break;
            case R.id.speech_bubble_2_8:
                resourceId = R.drawable.speech_bubble_2_8;
                break;
            case R.id.speech_bubble_3_1:
                resourceId = R.drawable.speech_bubble_3_1;
                break;
            case R.id.speech_bubble_3_2:
                resourceId = R.drawable.speech_bubble_3_2;
                break;
            case R.id.speech_bubble_3_3:
                resourceId = R.drawable.speech_bubble_3_3;
                break;
            case R.id.speech_bubble_3_4:
                resourceId = R.drawable.speech_bubble_3_4;
                break;
            case R.id.speech_bubble_3_5:
                resourceId = R.drawable.speech_bubble_3_5;
                break;
            case R.id.speech_bubble_3_6:
                resourceId = R.drawable.speech_bubble_3_6;
                break;
            case R.id.speech_bubble_3_7:
                resourceId = R.drawable.speech_bubble_3_7;
                break;
            case R.id.speech_bubble_3_8:
                resourceId = R.drawable.speech_bubble_3_8;
                break;
            case R.id.speech_bubble_4_1:
                resourceId = R.drawable.speech_bubble_4_1;
                break;
            case R.id.speech_bubble_4_2:
                resourceId = R.drawable.speech_bubble_4_2;
                break;
            case R.id.speech_bubble_4_3:
                resourceId = R.drawable.speech_bubble_4_3;
                break;
            case R.id.speech_bubble_4_4:
                resourceId = R.drawable.speech_bubble_4_4;
                break;
            case R.id.speech_bubble_4_5:
                resourceId = R.drawable.speech_bubble_4_5;
                break;
            case R.id.speech_bubble_4_6:
                resourceId = R.drawable.speech_bubble_4_6;
                break;
            case R.id.speech_bubble_4_7:
                resourceId = R.drawable.speech_bubble_4_7;
                break;
            case R.id.speech_bubble_4_8:
                resourceId = R.drawable.speech_bubble_4_8;
                break;
        }

        // Only the drawable id travels back: the caller gets RESULT_OK with the "ResourceId"
        // extra. Finishing right after means the first tap closes the picker.
        Intent intent = new Intent();
        intent.putExtra("ResourceId", resourceId);
        a.setResult(Activity.RESULT_OK, intent);
        a.finish();
    }
}
