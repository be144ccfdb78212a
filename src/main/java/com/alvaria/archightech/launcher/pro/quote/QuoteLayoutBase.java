/*
 * Abstract RelativeLayout that fixes the nine container views a quote panel must expose, so other
 * code can reach the panel's parts through these accessors without knowing how a subclass stores
 * them.
 */
package com.alvaria.archightech.launcher.pro.quote;

import android.content.Context;
import android.widget.RelativeLayout;

public abstract class QuoteLayoutBase extends RelativeLayout {

    public QuoteLayoutBase(Context context) {
        super(context);
    }

    abstract public RelativeLayout getQuotesFullScreenBV();

    abstract public RelativeLayout getShareButtonBV();

    abstract public RelativeLayout getCopyButtonBV();

    abstract public RelativeLayout getQuoteHeadingBV();

    abstract public RelativeLayout getAuthorImageBV();

    abstract public RelativeLayout getQuoteDataBV();

    abstract public RelativeLayout getAuthorNameBV();

    abstract public RelativeLayout getPreviousButtonBV();

    abstract public RelativeLayout getNextButtonBV();

}
