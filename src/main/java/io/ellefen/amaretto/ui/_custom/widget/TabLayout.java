package io.ellefen.amaretto.ui._custom.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The design library's TabLayout under the app's own name, as the layouts refer to it.
 */
public class TabLayout extends android.support.design.widget.TabLayout {

    public TabLayout(Context context) {
        super(context);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
