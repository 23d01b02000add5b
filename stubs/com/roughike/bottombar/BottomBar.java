// Stand-in for roughike BottomBar (com.roughike:bottom-bar), because it is not served; only the
// members the app calls. A row of tabs read from the XML resource named by the layout attribute
// app:bb_tabXmlResource: <tabs><tab id="@+id/..." title="@string/..."/>...</tabs>. Each tab view
// carries its tab id, so a click on that view selects the tab.
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class BottomBar extends LinearLayout {

    private static final int INACTIVE_COLOR = 0xFF757575;

    private final List<BottomBarTab> mTabs = new ArrayList<>();
    private int mCurrentPosition;
    private OnTabSelectListener mOnTabSelectListener;
    private int mActiveColor;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        mActiveColor = resolveActiveColor(context);

        // Only bb_tabXmlResource is read from the layout, so other bar attributes such as
        // bb_activeTabColor are ignored in this stub, unlike the real bar.
        int tabXmlResource = 0;
        if (attrs != null) {
            // Looked up by name, so the stand-in needs neither the app's R nor a fixed namespace.
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("bb_tabXmlResource".equals(attrs.getAttributeName(i))) {
                    tabXmlResource = attrs.getAttributeResourceValue(i, 0);
                }
            }
        }
        if (tabXmlResource != 0) {
            readTabs(tabXmlResource);
        }
        updateTabs();
    }

    private static int resolveActiveColor(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorPrimary, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return 0xFF3F51B5;
    }

    private void readTabs(int xmlRes) {
        XmlResourceParser parser = getResources().getXml(xmlRes);
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "tab".equals(parser.getName())) {
                    addTab(parser);
                }
                event = parser.next();
            }
        } catch (Exception e) {
            Timber.e(e, "could not read the bottom bar tabs");
        } finally {
            parser.close();
        }
    }

    private void addTab(XmlResourceParser parser) {
        int id = NO_ID;
        String title = "";
        // Only id and title are read, so a tab's icon and its other attributes are ignored in this
        // stub, while the real bar draws icons.
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String name = parser.getAttributeName(i);
            if ("id".equals(name)) {
                id = parser.getAttributeResourceValue(i, NO_ID);
            } else if ("title".equals(name)) {
                int titleRes = parser.getAttributeResourceValue(i, 0);
                title = titleRes != 0 ? getResources().getString(titleRes) : parser.getAttributeValue(i);
            }
        }
        final int position = mTabs.size();
        BottomBarTab tab = new BottomBarTab(getContext(), id, title);
        tab.setOnClickListener(v -> selectTabAtPosition(position));
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
        params.gravity = Gravity.CENTER;
        addView(tab, params);
        mTabs.add(tab);
    }

    /** Like the real bar, the listener hears the current tab at once, then every change. */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mOnTabSelectListener = listener;
        if (listener != null && !mTabs.isEmpty()) {
            listener.onTabSelected(mTabs.get(mCurrentPosition).getId());
        }
    }

    /** Selects the tab; the listener fires only when the selection changes. */
    public void selectTabAtPosition(int position) {
        if (position < 0 || position >= mTabs.size()) {
            throw new IndexOutOfBoundsException("Can't select tab at position " + position
                    + ". This BottomBar has no items at that position.");
        }
        boolean changed = position != mCurrentPosition;
        mCurrentPosition = position;
        updateTabs();
        if (changed && mOnTabSelectListener != null) {
            mOnTabSelectListener.onTabSelected(mTabs.get(position).getId());
        }
    }

    public void selectTabWithId(int tabId) {
        // An unknown id gives indexOf(null) = -1, so this throws IndexOutOfBoundsException, where
        // the real bar fails on the null tab instead.
        selectTabAtPosition(mTabs.indexOf(getTabWithId(tabId)));
    }

    public BottomBarTab getTabWithId(int tabId) {
        for (BottomBarTab tab : mTabs) {
            if (tab.getId() == tabId) {
                return tab;
            }
        }
        return null;
    }

    private void updateTabs() {
        for (int i = 0; i < mTabs.size(); i++) {
            mTabs.get(i).setActive(i == mCurrentPosition, mActiveColor, INACTIVE_COLOR);
        }
    }
}
