// Stand-in for android.support.v4.app.FragmentTabHost (support-v4 after r7, not served): a TabHost whose tabs swap
// support fragments in the content container.
package android.support.v4.app;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

    private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();
    private Context context;
    private FragmentManager manager;
    private int containerId;
    private TabInfo lastTab;

    public FragmentTabHost(Context context) {
        super(context, null);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Context context, FragmentManager manager, int containerId) {
        super.setup();
        this.context = context;
        this.manager = manager;
        this.containerId = containerId;
        // If the app calls setOnTabChangedListener, that replaces this listener and tabs stop
        // swapping fragments; the support library's host keeps its own and passes each change on.
        setOnTabChangedListener(this);
    }

    /** The tab's own content is an empty view; its fragment goes into the container given to setup. */
    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        tabSpec.setContent(new TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return new View(context);
            }
        });
        tabs.add(new TabInfo(tabSpec.getTag(), clss, args));
        addTab(tabSpec);
    }

    /** The first tab's fragment comes in once the host is on screen, whichever tab-change call came before. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        onTabChanged(getCurrentTabTag());
    }

    /** Detaches the last tab's fragment and attaches (or first creates) the new tab's one. */
    @Override
    public void onTabChanged(String tabId) {
        TabInfo newTab = null;
        for (TabInfo tab : tabs) {
            if (tab.tag.equals(tabId)) {
                newTab = tab;
            }
        }
        if (newTab == null || newTab == lastTab) {
            return;
        }
        FragmentTransaction ft = manager.beginTransaction();
        if (lastTab != null && lastTab.fragment != null) {
            ft.detach(lastTab.fragment);
        }
        if (newTab.fragment == null) {
            newTab.fragment = Fragment.instantiate(context, newTab.clss.getName(), newTab.args);
            ft.add(containerId, newTab.fragment, newTab.tag);
        } else {
            ft.attach(newTab.fragment);
        }
        lastTab = newTab;
        ft.commit();
    }

    private static final class TabInfo {
        final String tag;
        final Class<?> clss;
        final Bundle args;
        Fragment fragment;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }
}
