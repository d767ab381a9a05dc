package io.ellefen.amaretto.ui._custom.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The support ViewPager under the app's own name, as the layouts refer to it.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
