/*
 * Concrete quote panel that stores the nine container views built elsewhere and hands them back
 * through the accessors its abstract base declares. The containers arrive together in one setViews
 * call. Until that call every accessor returns null, so callers must populate the layout before
 * reading any of them.
 */
package com.alvaria.archightech.launcher.pro.quote;

import android.content.Context;
import android.widget.RelativeLayout;

public class QuoteLayout extends QuoteLayoutBase {
    public QuoteLayout(Context context) {
        super(context);
    }

    /**
     * These package-private references are filled only by setViews, and the layout never adds them
     * as its own children.
     */
    RelativeLayout quotesFullScreen;
    RelativeLayout shareButton;
    RelativeLayout copyButton;
    RelativeLayout quoteHeading;
    RelativeLayout authorImage;
    RelativeLayout quoteData;
    RelativeLayout authorName;
    RelativeLayout previousButton;
    RelativeLayout nextButton;


    /**
     * Share and copy come last here although they are declared earlier among the fields, so
     * callers must pass arguments in this parameter order rather than field order.
     */
    public void setViews(RelativeLayout quotesFullScreen, RelativeLayout quoteHeading,
                         RelativeLayout authorImage, RelativeLayout quoteData, RelativeLayout authorName,
                         RelativeLayout previousButton, RelativeLayout nextButton,
                         RelativeLayout shareButton,
                         RelativeLayout copyButton) {
        this.quotesFullScreen = quotesFullScreen;
        this.quoteHeading = quoteHeading;
        this.authorImage = authorImage;
        this.quoteData = quoteData;
        this.authorName = authorName;
        this.previousButton = previousButton;
        this.nextButton = nextButton;
        this.shareButton = shareButton;
        this.copyButton = copyButton;
    }

    /**
     * Each accessor returns the stored reference as set by setViews, or null if setViews has not
     * run.
     */
    @Override
    public RelativeLayout getQuotesFullScreenBV() {
        return quotesFullScreen;
    }

    @Override
    public RelativeLayout getShareButtonBV() {
        return shareButton;
    }

    @Override
    public RelativeLayout getCopyButtonBV() {
        return copyButton;
    }

    @Override
    public RelativeLayout getQuoteHeadingBV() {
        return quoteHeading;
    }

    @Override
    public RelativeLayout getAuthorImageBV() {
        return authorImage;
    }

    @Override
    public RelativeLayout getQuoteDataBV() {
        return quoteData;
    }

    @Override
    public RelativeLayout getAuthorNameBV() {
        return authorName;
    }

    @Override
    public RelativeLayout getPreviousButtonBV() {
        return previousButton;
    }

    @Override
    public RelativeLayout getNextButtonBV() {
        return nextButton;
    }


}
