package com.dratero.cartoonistfree;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Four tabbed pages of bubbles. Positions 0 to 3 map to pages in the same order in getItem,
 * getPageTitle and getIconResId.
 */
class SpeechBubblePagerAdapter extends android.support.v4.app.FragmentPagerAdapter implements com.viewpagerindicator.IconPagerAdapter {
    final SpeechBubbleActivity activity;

    public SpeechBubblePagerAdapter(SpeechBubbleActivity a, FragmentManager fm) {
        super(fm);
        activity = a;
    }

    /**
     * Any position other than 1 to 3, including 0, gets the first page's layout.
     */
    @Override
    public Fragment getItem(int position) {
        int pageId;
        switch (position) {
            case 1:
                pageId = R.layout.speech_bubble_page2;
                break;
            case 2:
                pageId = R.layout.speech_bubble_page3;
                break;
            case 3:
                pageId = R.layout.speech_bubble_page4;
                break;
            default:
                pageId = R.layout.speech_bubble_page1;
                break;
        }
        return SpeechBubblePageFragment.newInstance(pageId);
    }

    /**
     * This count must match the four positions handled by getItem, getPageTitle and getIconResId.
     */
    @Override
    public int getCount() {
        return 4;
    }

    /**
     * Tab title, using the same position mapping as getItem.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        String title;
        switch (position) {
            case 1:
                title = activity.getString(R.string.applied);
                break;
            case 2:
                title = activity.getString(R.string.extended);
                break;
            case 3:
                title = activity.getString(R.string.decoration);
                break;
            default:
                title = activity.getString(R.string.basic);
                break;
        }
        return title;
    }

    /**
     * Tab icon drawable, using the same position mapping as getItem.
     */
    @Override
    public int getIconResId(int position) {
        int iconId;
        switch (position) {
            case 1:
                iconId = R.drawable.speech_bubble_applied;
                break;
            case 2:
                iconId = R.drawable.speech_bubble_extended;
                break;
            case 3:
                iconId = R.drawable.speech_bubble_decoration;
                break;
            default:
                iconId = R.drawable.speech_bubble_basic;
                break;
        }
        return iconId;
    }
}
