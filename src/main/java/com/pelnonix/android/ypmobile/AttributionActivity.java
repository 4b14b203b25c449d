/*
 * Shows attribution text from an asset in a WebView. Task 1 reads attribution.txt and flattens its
 * whitespace, and task 2 linkifies the result, converts it to HTML and loads it. The toolbar gets
 * an inflated bar with its own title and back button, and onResume clears the default title.
 */
package com.pelnonix.android.ypmobile;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelnonix.android.task.OpenAssetTask;
import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.log.LogClickListener;
import com.pelnonix.androidtablet.ypmobile.R;

public class AttributionActivity extends YPContainerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_attribution);
        ViewUtil.addOnClickListeners(getWindow().getDecorView(), LogClickListener.get(this));
        execBG(1);

        setUpToolbar();
    }

    @Override
    public void runTask(int i, Object... args) {
        switch (i) {
            case 1:
                runTaskLoadText(args);
                break;
            case 2:
                runTaskSetText(args);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getActionBarToolbar().setTitle(null);
    }

    private void setUpToolbar() {
        ViewGroup toolbar = getActionBarToolbar();
        View dualToolbarItems = getLayoutInflater().inflate(R.layout.toolbar_actionbar, null);
        enableToolbarSearchBackButton(dualToolbarItems);
        resizeNavigationButton(dualToolbarItems.findViewById(R.id.nav_cancel));
        reformToolbarTitle(getString(R.string.attributions), dualToolbarItems, false);
        toolbar.addView(dualToolbarItems);
    }

    private void runTaskLoadText(Object... args) {
        StringBuilder builder = new StringBuilder();
        try {
            OpenAssetTask task = new OpenAssetTask(this, "attribution.txt");
            byte[] bytes = task.execute();
            String data = new String(bytes);
            builder.append(data).append("\n\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Line breaks become spaces, runs of two or more whitespace collapse to one, and each
        // literal "null" becomes a space; "a\r\n\r\nb" ends as "a b". If the read fails, the text
        // is blank.
        String text = builder.toString().replaceAll("(\r?\n)", " ").replaceAll("[\\s]{2,}", " ").replaceAll("null", " ");
        execUI(2, text);
    }

    private void runTaskSetText(Object... args) {
        String s = (String) args[0];
        SpannableString spannableString = new SpannableString(s);
        Linkify.addLinks(spannableString, Linkify.ALL);
        String html;
        // From API 24 each line becomes its own paragraph tag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            html = Html.toHtml(spannableString, Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE);
        } else {
            html = Html.toHtml(spannableString);
        }
        WebView webView = findViewById(R.id.attribution_body);
        // Empty base URL, with the HTML passed as UTF-8.
        webView.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
