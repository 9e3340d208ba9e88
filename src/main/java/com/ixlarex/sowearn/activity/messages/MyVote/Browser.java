package com.ixlarex.sowearn.activity.messages.MyVote;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixlarex.sowearn.R;

/**
 * Shows the web page of one of the user's votes: extra "url" is the page's full address and
 * "content" the title of the post it was made from (null for a vote made on its own), shown as
 * the screen's title.
 */
public class Browser extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        String content = getIntent().getStringExtra("content");
        if (content != null) {
            setTitle(content);
        }
        WebView webView = (WebView) findViewById(R.id.vote_web);
        // Links open in this view, not in another browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
