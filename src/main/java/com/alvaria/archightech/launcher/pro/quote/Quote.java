package com.alvaria.archightech.launcher.pro.quote;

/**
 * One quote of the quote page: its text and its author.
 */
public class Quote {

    private final String quoteText;
    private final String authorName;

    public Quote(String quoteText, String authorName) {
        this.quoteText = quoteText;
        this.authorName = authorName;
    }

    public String getQuoteText() {
        return quoteText;
    }

    public String getAuthorName() {
        return authorName;
    }
}
