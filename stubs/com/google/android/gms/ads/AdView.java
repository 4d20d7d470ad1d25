// Plain stand-in for Google Mobile Ads' banner AdView: an empty View usable in layout XML; loadAd
// fetches and draws nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) { super(context); }

    public AdView(Context context, AttributeSet attrs) { super(context, attrs); }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    /**
     * Empty here; the real AdView requests and shows a banner.
     */
    public void loadAd(AdRequest request) { }
}
