/*
 * Loads quotes from the app database into shared launcher state and wires up a quote panel whose
 * buttons step through the quotes, copy the current one and share it. buildQuoteLayout creates
 * empty containers, registers them with the QuoteLayout and attaches click handlers. The handlers
 * find their image and text views as the first grandchild of each container, so those containers
 * must be filled before any click. The current position lives only in SharedPreferences under
 * LauncherState.quoteIndexKey, defaulting to 0. Every handler rereads it, so all four agree on the
 * current quote.
 */
package com.alvaria.archightech.launcher.pro.quote;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvaria.archightech.launcher.pro.R;
import com.alvaria.archightech.launcher.pro.database.AppDatabase;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;

import java.util.ArrayList;

public class QuoteScreen {

    /**
     * Used to build views, open the database, reach the clipboard and start the share chooser.
     */
    private Context context;
    /**
     * Holds the persisted quote index that every button handler reads and writes.
     */
    private SharedPreferences preferences;

    public QuoteScreen(Context context, Activity activity, SharedPreferences preferences, String screenResolution, int topbarColor, int dashboardHeadingColor, Typeface typeface) {
        this.context = context;
        this.preferences = preferences;
    }

    /**
     * Picks an author portrait by a case-insensitive match against a fixed list of names, so names
     * that differ only in letter case get the same drawable. Any other spelling, extra spaces or
     * punctuation, and null all fall through to the final else.
     */
    private void setQuoteImage(ImageView imageView, String authorName) {
        if ("A. P. J. Abdul Kalam".equalsIgnoreCase(authorName)) {
            imageView.setImageResource(R.drawable.quote_apj);
        } else if ("William Shakespeare".equalsIgnoreCase(authorName)) {
            imageView.setImageResource(R.drawable.quote_william_shakespeare);
        } else if ("Swami Vivekananda".equalsIgnoreCase(authorName)) {
            imageView.setImageResource(R.drawable.quote_swami_vivekanand);
        } else if ("Abraham Lincoln".equalsIgnoreCase(authorName)) {
            imageView.setImageResource(R.drawable.quote_abraham_lincoln);
        } else if ("Buddha".equalsIgnoreCase(authorName)) {
            imageView.setImageResource(R.drawable.quote_buddha);
        } else if ("Nelson Mandela".equalsIgnoreCase(authorName)) {
            imageView.setImageResource(R.drawable.quote_nelson_mandela);
        } else if ("Albert Einstein".equalsIgnoreCase(authorName)) {
            imageView.setImageResource(R.drawable.quote_albert_einstein);
        } else if ("Aristotle".equalsIgnoreCase(authorName)) {
            imageView.setImageResource(R.drawable.quote_aristotle);
        } else if ("Henry Ford".equalsIgnoreCase(authorName)) {
            imageView.setImageResource(R.drawable.quote_henry_ford);
        } else if ("Plato".equalsIgnoreCase(authorName)) {
            imageView.setImageResource(R.drawable.quote_plato);
        } else if ("Thomas Edison".equalsIgnoreCase(authorName)) {
            imageView.setImageResource(R.drawable.quote_thomas_edison);
        } else if ("Oscar Wilde".equalsIgnoreCase(authorName)) {
            imageView.setImageResource(R.drawable.quote_oscar_wilde);
        } else if ("Martin Luther King Jr".equalsIgnoreCase(authorName)) {
            imageView.setImageResource(R.drawable.quote_martin_luther);
        } else if ("Mahatma Gandhi".equalsIgnoreCase(authorName)) {
            imageView.setImageResource(R.drawable.quote_gandhi);
        } else if ("Mother Teresa".equalsIgnoreCase(authorName)) {
            imageView.setImageResource(R.drawable.quote_mother_teresa);
        } else if ("Walt Whitman".equalsIgnoreCase(authorName)) {
            imageView.setImageResource(R.drawable.quote_walt_whitman);
        } else if ("Stephen King".equalsIgnoreCase(authorName)) {
            imageView.setImageResource(R.drawable.quote_stephen_king);
        } else if ("Napoleon Hill".equalsIgnoreCase(authorName)) {
            imageView.setImageResource(R.drawable.quote_napoleon_hill);
        } else if ("Jim Rohn".equalsIgnoreCase(authorName)) {
            imageView.setImageResource(R.drawable.quote_jim_rohn);
        } else if ("Robert Frost".equalsIgnoreCase(authorName)) {
            imageView.setImageResource(R.drawable.quote_robert_frost);
        } else if ("Steve Jobs".equalsIgnoreCase(authorName)) {
            imageView.setImageResource(R.drawable.quote_steve_jobs);
        } else if ("Benjamin Franklin".equalsIgnoreCase(authorName)) {
            imageView.setImageResource(R.drawable.quote_benjamin_franklin);
        } else if ("Bruce Lee".equalsIgnoreCase(authorName)) {
            imageView.setImageResource(R.drawable.quote_bruce_lee);
        } else if ("Elon Musk".equalsIgnoreCase(authorName)) {
            imageView.setImageResource(R.drawable.quote_elon_musk);
        } else {
            imageView.setImageResource(R.drawable.contacts);
        }
    }

    public void buildQuoteLayout(QuoteLayout quoteLayout) {
        // Each build replaces the shared list with a fresh one, so quotes loaded earlier are
        // dropped and the list mirrors the database at this moment.
        LauncherState.quotes = new ArrayList<>();
        AppDatabase db = new AppDatabase(context);
        // The database stays open only around the fill, so the handlers below work from the
        // in-memory list alone.
        db.open();
        db.fillQuotes(LauncherState.quotes);
        db.close();

        quoteLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        quoteLayout.setBackgroundColor(Color.DKGRAY);

        // These are final so the anonymous click listeners below can capture them. Previous and
        // next are never referenced inside a listener and need no modifier.
        final RelativeLayout quotesFullScreen = new RelativeLayout(context);
        final RelativeLayout shareButton = new RelativeLayout(context);
        final RelativeLayout copyButton = new RelativeLayout(context);
        final RelativeLayout quoteHeading = new RelativeLayout(context);
        final RelativeLayout authorImage = new RelativeLayout(context);
        final RelativeLayout quoteData = new RelativeLayout(context);
        final RelativeLayout authorName = new RelativeLayout(context);
        RelativeLayout previousButton = new RelativeLayout(context);
        RelativeLayout nextButton = new RelativeLayout(context);

        // The eight inner containers become children of quotesFullScreen in this order, and later
        // children draw above earlier ones, so share and copy sit on top wherever they overlap.
        // quotesFullScreen itself is not attached to quoteLayout here.
        quotesFullScreen.addView(quoteHeading);
        quotesFullScreen.addView(authorImage);
        quotesFullScreen.addView(quoteData);
        quotesFullScreen.addView(authorName);
        quotesFullScreen.addView(previousButton);
        quotesFullScreen.addView(nextButton);
        quotesFullScreen.addView(shareButton);
        quotesFullScreen.addView(copyButton);

        // Registers the containers so other code can fetch them through the accessors. The
        // arguments follow setViews' parameter order, not the order of the locals above.
        quoteLayout.setViews(quotesFullScreen, quoteHeading, authorImage, quoteData, authorName, previousButton, nextButton, shareButton, copyButton);

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each view must sit at index 0 of its container's first child. A different widget
                // type there makes these casts throw ClassCastException, and an empty container
                // leads to a NullPointerException.
                ImageView imageView = (ImageView) ((RelativeLayout) authorImage.getChildAt(0)).getChildAt(0);
                TextView quoteText = (TextView) ((RelativeLayout) quoteData.getChildAt(0)).getChildAt(0);
                TextView name = (TextView) ((RelativeLayout) authorName.getChildAt(0)).getChildAt(0);
                // The position is read fresh on every click rather than cached, which keeps this
                // handler in step with next, copy and share.
                int quoteIndex = preferences.getInt(LauncherState.quoteIndexKey, 0);

                // wrap around to the last quote
                if (quoteIndex <= 0) {
                    // With five quotes, index 0 becomes 4. This relies on the list holding at
                    // least one quote, because an empty list yields -1, which get rejects with
                    // IndexOutOfBoundsException.
                    quoteIndex = LauncherState.quotes.size() - 1;
                    setQuoteImage(imageView, LauncherState.quotes.get(quoteIndex).getAuthorName());
                    quoteText.setText(LauncherState.quotes.get(quoteIndex).getQuoteText());
                    name.setText(LauncherState.quotes.get(quoteIndex).getAuthorName());
                    // apply writes to disk asynchronously, but the in-memory preferences change at
                    // once, so a quick second click already reads the new index.
                    preferences.edit().putInt(LauncherState.quoteIndexKey, quoteIndex).apply();
                } else {
                    quoteIndex = quoteIndex - 1;
                    setQuoteImage(imageView, LauncherState.quotes.get(quoteIndex).getAuthorName());
                    quoteText.setText(LauncherState.quotes.get(quoteIndex).getQuoteText());
                    name.setText(LauncherState.quotes.get(quoteIndex).getAuthorName());
                    preferences.edit().putInt(LauncherState.quoteIndexKey, quoteIndex).apply();
                }

            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ImageView imageView = (ImageView) ((RelativeLayout) authorImage.getChildAt(0)).getChildAt(0);
                TextView quoteText = (TextView) ((RelativeLayout) quoteData.getChildAt(0)).getChildAt(0);
                TextView name = (TextView) ((RelativeLayout) authorName.getChildAt(0)).getChildAt(0);
                int quoteIndex = preferences.getInt(LauncherState.quoteIndexKey, 0);

                // wrap around to the first quote
                if (quoteIndex >= LauncherState.quotes.size() - 1) {
                    quoteIndex = 0;
                    setQuoteImage(imageView, LauncherState.quotes.get(quoteIndex).getAuthorName());
                    quoteText.setText(LauncherState.quotes.get(quoteIndex).getQuoteText());
                    name.setText(LauncherState.quotes.get(quoteIndex).getAuthorName());
                    preferences.edit().putInt(LauncherState.quoteIndexKey, quoteIndex).apply();
                } else {
                    quoteIndex = quoteIndex + 1;
                    setQuoteImage(imageView, LauncherState.quotes.get(quoteIndex).getAuthorName());
                    quoteText.setText(LauncherState.quotes.get(quoteIndex).getQuoteText());
                    name.setText(LauncherState.quotes.get(quoteIndex).getAuthorName());
                    preferences.edit().putInt(LauncherState.quoteIndexKey, quoteIndex).apply();
                }

            }
        });

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The copy uses the quote at the stored index, not the text view's contents, so it
                // matches the screen only while navigation keeps both in step.
                int quoteIndex = preferences.getInt(LauncherState.quoteIndexKey, 0);
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // "message" is only the clip's label, and the copied text is the quote without its
                // author. The empty-string prefix turns a null quote text into the text "null".
                ClipData clip = ClipData.newPlainText("message", "" + LauncherState.quotes.get(quoteIndex).getQuoteText());
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                }
                // The confirmation toast appears even when no clipboard service was available and
                // nothing was copied.
                Toast.makeText(context, context.getResources().getString(R.string.copied), Toast.LENGTH_SHORT).show();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int quoteIndex = preferences.getInt(LauncherState.quoteIndexKey, 0);

                // Sends "quote - author" as plain text through the system chooser, so the user can
                // pick any app that accepts ACTION_SEND.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, LauncherState.quotes.get(quoteIndex).getQuoteText() + " - " + LauncherState.quotes.get(quoteIndex).getAuthorName());
                context.startActivity(Intent.createChooser(shareIntent, "Share via"));
                // After the chooser is launched, the layout held in launcher state is hidden. This
                // step is skipped when that layout has not been set.
                RelativeLayout shareLayout = LauncherState.shareLayout;
                if (shareLayout != null) {
                    shareLayout.setVisibility(View.GONE);
                }

            }
        });

    }
}
